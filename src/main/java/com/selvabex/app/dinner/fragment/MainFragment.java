/*
 * Builds a home screen with a sliding panel over a banner pager and a horizontal strip of members,
 * and a paged dinner list inside the panel that can be filtered by area and category. onCreateView
 * sizes the banner and strip from the screen width, and sets the panel's collapsed height to the
 * space left below them. It then starts two requests: Net.dinner_List fills the list a page at a
 * time, and Net.dinner_ListExt fills the banner and strip and starts a self-reposting Runnable
 * that turns the banner. The chosen area, city label, category and page number are static, so they
 * outlive this instance and apply again when the view is rebuilt. The city picker and the detail
 * screen send their results back through onActivityResult.
 */
package com.selvabex.app.dinner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.MainActivity;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.GalleryAdapter;
import com.selvabex.app.dinner.adapter.MainAdapter;
import com.selvabex.app.dinner.adapter.OnPageChangeOfAdColumn;
import com.selvabex.app.dinner.adapter.ViewPagerAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetPage;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListDataByIndex;
import com.selvabex.app.dinner.model.DinnerListExt;
import com.selvabex.app.dinner.model.DinnerListExtFo;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.widget.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds view references, shared lists and the request state that the adapters and callbacks below
 * all read and change.
 */
public class MainFragment extends Fragment{
	/**
	 * Current banner page, shared by the page-change setup and the Timer. It starts at
	 * focus.size()*100, so 4 banner items start it at 400 and the pager can scroll backward as
	 * well as forward.
	 */
	public int index;

	/**
	 * Category tabs inflated into the list's header view.
	 */
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;

	/**
	 * Second row of the same five tabs, found in the fragment's own layout; textStatus keeps both
	 * rows highlighted alike.
	 */
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	TextView tv_4;
	TextView tv_5;

	private MainAdapter mainAdapter;
	private ListView listView;
	private LinearLayout mainTV;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton radioButton;
	/**
	 * Heights derived from the screen width in onCreateView: a 1080 px wide screen gives a 324 px
	 * banner and a 360 px strip.
	 */
	private int viewHeight;
	private int viewPagerHeight;
	private int hRecyclerViewHeight;
	private RecyclerView recyclerView_h;
	private LinearLayoutManager linear_h;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout;
	/**
	 * Measured in setListHeader and subtracted when sizing the collapsed panel.
	 */
	private int headerHeight;
	private int dividerHeight;
	/**
	 * The Handler posts the Timer; both are created on the first banner response and reused after
	 * that.
	 */
	private Handler handler;
	private Timer timer;
	private List<DinnerListExtFo> focus =new ArrayList<DinnerListExtFo>();
	private List<MemberDto> famous =new ArrayList<MemberDto>();
	/**
	 * The same list instance is handed to MainAdapter, so it must only be changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<DinnerListData> mListResult=new ArrayList<DinnerListData>();
	private SlidingUpPanelLayout slidingUpPanelLayout;
	private LinearLayout layout_2;
	/**
	 * Static: the chosen area survives the fragment being re-created and is sent with every list
	 * request.
	 */
	private static long area_Id=0l;//area id
	private static String CITY_NAME="全国";
	/**
	 * Static: the selected category, which textStatus also uses to pick the highlighted tab.
	 */
	private static long cat126001=0l;//category id
	private PullToRefreshLayout ptrl;
	/**
	 * Static page counter, reset to 1 on a fresh query and advanced on load-more.
	 */
	private static int PAGE_INDEX=1;//page number
	public static final int PAGE_SIZE=10;//items per page
	/**
	 * True only while a load-more request is outstanding; it makes sendRequestList append and
	 * advance the page instead of replacing and resetting.
	 */
	private boolean isLoad=false;
	PullToRefreshLayout mPullToRefreshLayout;
	public static final int CITYID_CODE=1;
	private TextView tv_city;
	/**
	 * Row opened for detail, kept so the DETAIL_FAVORITE result can update that same row.
	 */
	private int mPosition;  //position tapped
	public static final int DETAIL_FAVORITE=2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
	  @Nullable Bundle savedInstanceState) {
    	// Inflates the layout, sizes the header areas from the screen metrics, wires all list and
    	// panel listeners, and starts both requests.
    	View v =inflater.inflate(R.layout.fragment_main_new,container,false);
		slidingUpPanelLayout = (SlidingUpPanelLayout) v
				.findViewById(R.id.sliding_layout);
		ptrl = ((PullToRefreshLayout) v.findViewById(R.id.refresh_view));
        listView = ((ListView)v.findViewById(R.id.content_view));
        mainTV = (LinearLayout)v.findViewById(R.id.tv_main);
		relativeLayout = (RelativeLayout)v.findViewById(R.id.relativeLayout);
		linearLayout = (LinearLayout)v.findViewById(R.id.linearLayout);

		viewPager = (ViewPager)v.findViewById(R.id.home_page_ad_column_pager);
		radioGroup = (RadioGroup) v.findViewById(R.id.home_page_radioGroup);
		radioButton = (RadioButton) v.findViewById(R.id.home_page_radio);

		recyclerView_h =(RecyclerView)v.findViewById(R.id.hRecyclerView);

		layout_2 = (LinearLayout)v.findViewById(R.id.linearLayout_head2);


		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display size, which sets the banner height, the strip height and the panel
		// height.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before the panel height is set, because it fills headerHeight and
		// dividerHeight. It also adds the list header before setAdapter below, which older
		// ListView versions require.
		setListHeader(v);
		viewPagerHeight = dm.widthPixels *3/10;
		hRecyclerViewHeight = dm.widthPixels *3/9;

		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, viewPagerHeight));

		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, hRecyclerViewHeight));

		//设置滑动面板折叠时露出的高度
	    slidingUpPanelLayout.setPanelHeight(dm.heightPixels-viewPagerHeight-hRecyclerViewHeight
				-headerHeight-dividerHeight*5-MainActivity.actionBarHeight);

		// Binds the adapter to mListResult, so later additions show up after notifyDataSetChanged.
		mainAdapter=new MainAdapter(getContext(),mListResult);
		listView.setAdapter(mainAdapter);
		// Tapping the favourite image asks a logged-out user to log in; otherwise it adds or
		// removes the favourite depending on the row's current flag.
		mainAdapter.setOnImageClickListener(new MainAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(View view, int position) {
				if (!App.isLogin()) {
					UiHelper.login(getContext());
				} else {
					if (!mListResult.get(position).favorited) {
						favoritedAdd(mListResult,view,position);
					} else {
						favoritedDelete(mListResult,view,position);
					}
				}
			}
		});

		// Opens the row owner's personal page, passing member_id; this also requires login.
		mainAdapter.setOnUserClickListener(new MainAdapter.OnUserClickListener() {
			@Override
			public void OnUserClick(View view, int position) {
				if (!App.isLogin()) {
					UiHelper.login(getContext());
				} else {
					MemberDto m = mListResult.get(position).owner;
					Bundle bundle = new Bundle();
					bundle.putInt("member_id",m.member_id);
					UiHelper.startGenericActivity(getContext(),MyPersonalFragment.class,bundle);
				}
			}
		});

		// Opening detail records mPosition so the favourite state returned under DETAIL_FAVORITE
		// lands on that row.
		mainAdapter.setOnDetailClickListener(new MainAdapter.OnDetailClickListener() {
			@Override
			public void OnDetailClick(View view, int position) {
				Bundle bundle = new Bundle();
				bundle.putInt("dinner_id",mListResult.get(position).dinner_id);
				mPosition = position;
				UiHelper.startGenericActivityForResult(MainFragment.this,DETAIL_FAVORITE,WineDetailFragment.class,bundle);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first visible item is past position 0, layout_2 is shown; scrolling
				// back to the top hides it again.
				if(firstVisibleItem>=1){
					layout_2.setVisibility(View.VISIBLE);
				}else{
					layout_2.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The city label sits in the activity's layout, not in this fragment's view, so it is
		// looked up through getActivity().
		tv_city = (TextView)getActivity().findViewById(R.id.tv_city);
		// The chosen city outlives the activity, whose label starts as 全国.
		tv_city.setText(CITY_NAME);
		// Opens the city picker with the current name; its choice returns under CITYID_CODE.
		tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("curr_city",CITY_NAME	);
				UiHelper.startGenericActivityForResult(MainFragment.this,CITYID_CODE,CityFragment.class,bundle);
			}
		});
		// isLoad is false here, so the list starts at page 1; the banner and strip load in
		// parallel.
		sendRequestList(area_Id);
		sendRequestListExt();

		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pulling down does not reload the data; it collapses the panel and reports
				// success at once.
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Keeps the layout so the request callback can finish the load-more animation.
				mPullToRefreshLayout = pullToRefreshLayout;
				isLoad = true;
				sendRequestList(area_Id);
			}
		});

		slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Scale goes from 1.0 when collapsed to 0.7 when expanded. At offset 0.5 it is 1 -
				// 0.5 + 0.35 = 0.85.
				mainTV.setScaleX(1.0f - slideOffset + 0.7f * slideOffset);
				mainTV.setScaleY(1.0f - slideOffset + 0.7f * slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				// Only two stable states are kept. When expanded, the list scrolls and the panel
				// ignores touch; when collapsed, the reverse. An anchored panel is forced back to
				// collapsed.
				if (newState == SlidingUpPanelLayout.PanelState.EXPANDED){
					slidingUpPanelLayout.setTouchEnabled(false);
					listView.setEnabled(true);

				}else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
					slidingUpPanelLayout.setTouchEnabled(true);
					listView.setEnabled(false);

				}
				else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED){
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					listView.setEnabled(false);

				}
			}
		});

    	return v;
    }


	/**
	 * Inflates the list header, measures its height for the panel calculation, collects both tab
	 * rows and gives all ten tabs one shared click listener.
	 */
	private void setListHeader(View parentView){
		View headView =LayoutInflater.from(getContext()).inflate(R.layout.page_head_view_layout,null);
		headView.measure(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The height comes from measure() on a view with no parent yet; it feeds the panel height
		// in onCreateView.
		headerHeight = headView.getMeasuredHeight();
		listView.addHeaderView(headView);
		dividerHeight = listView.getDividerHeight();
		Log.i("tag","h = "+headerHeight);
		Log.i("tag","h = "+dividerHeight);

		tv1 = (TextView)headView.findViewById(R.id.tv1);
		tv2 = (TextView)headView.findViewById(R.id.tv2);
		tv3 = (TextView)headView.findViewById(R.id.tv3);
		tv4 = (TextView)headView.findViewById(R.id.tv4);
		tv5 = (TextView)headView.findViewById(R.id.tv5);

		tv_1 = (TextView)parentView.findViewById(R.id.tv_1);
		tv_2 = (TextView)parentView.findViewById(R.id.tv_2);
		tv_3 = (TextView)parentView.findViewById(R.id.tv_3);
		tv_4 = (TextView)parentView.findViewById(R.id.tv_4);
		tv_5 = (TextView)parentView.findViewById(R.id.tv_5);


		OnListHeaderListener headerListener = new OnListHeaderListener();

		tv1.setOnClickListener(headerListener);
		tv2.setOnClickListener(headerListener);
		tv3.setOnClickListener(headerListener);
		tv4.setOnClickListener(headerListener);
		tv5.setOnClickListener(headerListener);

		tv_1.setOnClickListener(headerListener);
		tv_2.setOnClickListener(headerListener);
		tv_3.setOnClickListener(headerListener);
		tv_4.setOnClickListener(headerListener);
		tv_5.setOnClickListener(headerListener);
		// Restores the highlight for the static category, so a rebuilt view shows the tab chosen
		// earlier.
		textStatus(cat126001);
	}



	/**
	 * Highlights the chosen tab in both title rows
	 * @param id category id
	 */
	private void textStatus(long id) {

		// The category ids fit in an int, so the cast keeps them. The matching tab in both rows
		// gets size 18 and main_nav; every other tab gets 13 and main_nav_default. An id with no
		// case leaves the styles unchanged.
		switch ((int) id) {
			case 0:

				tv1.setTextSize(18);
				tv1.setTextColor(getResources().getColor(R.color.main_nav));
				tv2.setTextSize(13);
				tv2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv3.setTextSize(13);
				tv3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv4.setTextSize(13);
				tv4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv5.setTextSize(13);
				tv5.setTextColor(getResources().getColor(R.color.main_nav_default));


				tv_1.setTextSize(18);
				tv_1.setTextColor(getResources().getColor(R.color.main_nav));
				tv_2.setTextSize(13);
				tv_2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_3.setTextSize(13);
				tv_3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_4.setTextSize(13);
				tv_4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_5.setTextSize(13);
				tv_5.setTextColor(getResources().getColor(R.color.main_nav_default));
				break;

			case 12600101:
				tv1.setTextSize(13);
				tv1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv2.setTextSize(18);
				tv2.setTextColor(getResources().getColor(R.color.main_nav));
				tv3.setTextSize(13);
				tv3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv4.setTextSize(13);
				tv4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv5.setTextSize(13);
				tv5.setTextColor(getResources().getColor(R.color.main_nav_default));

				tv_1.setTextSize(13);
				tv_1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_2.setTextSize(18);
				tv_2.setTextColor(getResources().getColor(R.color.main_nav));
				tv_3.setTextSize(13);
				tv_3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_4.setTextSize(13);
				tv_4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_5.setTextSize(13);
				tv_5.setTextColor(getResources().getColor(R.color.main_nav_default));
				break;

			case 12600102:
				tv1.setTextSize(13);
				tv1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv2.setTextSize(13);
				tv2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv3.setTextSize(18);
				tv3.setTextColor(getResources().getColor(R.color.main_nav));
				tv4.setTextSize(13);
				tv4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv5.setTextSize(13);
				tv5.setTextColor(getResources().getColor(R.color.main_nav_default));

				tv_1.setTextSize(13);
				tv_1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_2.setTextSize(13);
				tv_2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_3.setTextSize(18);
				tv_3.setTextColor(getResources().getColor(R.color.main_nav));
				tv_4.setTextSize(13);
				tv_4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_5.setTextSize(13);
				tv_5.setTextColor(getResources().getColor(R.color.main_nav_default));
				break;

			case 12600103:
				tv1.setTextSize(13);
				tv1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv2.setTextSize(13);
				tv2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv3.setTextSize(13);
				tv3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv4.setTextSize(18);
				tv4.setTextColor(getResources().getColor(R.color.main_nav));
				tv5.setTextSize(13);
				tv5.setTextColor(getResources().getColor(R.color.main_nav_default));

				tv_1.setTextSize(13);
				tv_1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_2.setTextSize(13);
				tv_2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_3.setTextSize(13);
				tv_3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_4.setTextSize(18);
				tv_4.setTextColor(getResources().getColor(R.color.main_nav));
				tv_5.setTextSize(13);
				tv_5.setTextColor(getResources().getColor(R.color.main_nav_default));
				break;

			case 12600104:
				tv1.setTextSize(13);
				tv1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv2.setTextSize(13);
				tv2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv3.setTextSize(13);
				tv3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv4.setTextSize(13);
				tv4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv5.setTextSize(18);
				tv5.setTextColor(getResources().getColor(R.color.main_nav));

				tv_1.setTextSize(13);
				tv_1.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_2.setTextSize(13);
				tv_2.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_3.setTextSize(13);
				tv_3.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_4.setTextSize(13);
				tv_4.setTextColor(getResources().getColor(R.color.main_nav_default));
				tv_5.setTextSize(18);
				tv_5.setTextColor(getResources().getColor(R.color.main_nav));
				break;
		}
	}

	/**
	 * Queries the list
	 * @param id area
	 */
	private void sendRequestList(long id){
		// Load-more moves to the next page; any other call starts again at page 1. For example,
		// two load-mores reach page 3, and a category click then goes back to page 1.
		if (isLoad) {
			PAGE_INDEX = PAGE_INDEX + 1;
		} else {
			PAGE_INDEX = 1;
		}
		// The request takes the given area, the static category, the page and the fixed page size
		// of 10.
		DinnerListDataByIndex p = new DinnerListDataByIndex();
		p.area_id = id;
		p.cat126001 = cat126001;
		p.page_index = PAGE_INDEX;
		p.page_size = PAGE_SIZE;
		UiHelper.indicator(getContext(), true);
		Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
			@Override
			public void onCompleted(Exception e, RetPage<DinnerListData> result) {
				// The indicator is switched off on every reply, including a null one.
				UiHelper.indicator(getActivity(), false);
				// A load-more that brought nothing back is given up, and its page asked again.
				if ((null == result || null == result.d) && isLoad) {
					PAGE_INDEX = PAGE_INDEX - 1;
					mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					isLoad = false;
				}
				// A null result after a plain query changes nothing.
				if (null != result) {
					// With no payload, the list is left untouched.
					if (null == result.d) {
						return;
					}
					// A fresh query replaces the rows; a load-more keeps them and appends.
					if (!isLoad) {
						mListResult.clear();
					}
					mListResult.addAll(result.d.list);
					mainAdapter.notifyDataSetChanged();
					if (isLoad) {
						// An empty next page ends the load-more as FAIL, so the user sees there is
						// nothing more; isLoad is then cleared for the next call.
						if (result.d.list.size() > 0) {
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						} else {
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						}
						isLoad = false;
					} else {
						// An empty first page shows a toast and leaves the list empty.
						if (result.d.list.size()<=0) {
							UiHelper.toast(getContext(), "暂无数据");
						}
					}
				}
			}
		});
	}

	/**
	 * Adds to favourites
	 * @param view
	 * @param position
	 */
	private void favoritedAdd(final List<DinnerListData> listResult, View view,final int position) {
		// Sends the add request for the row's dinner_id. Only a successful reply sets the flag and
		// redraws; a failed or null reply leaves the flag as it was and shows a toast.
		UiHelper.indicator(getContext(), true);
		Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
			@Override
			public void onCompleted(Exception e, Ret result) {
				UiHelper.indicator(getContext(), false);
				if (null != result && result.isSuccess()) {
					UiHelper.toast(getContext(), "收藏成功");
					listResult.get(position).favorited = true;
					mainAdapter.notifyDataSetChanged();
				} else {
					UiHelper.toast(getContext(), "收藏失败");
				}

			}
		});
	}


	/*
	Removes from favourites
	@param view
	@param position
	 */
	private void favoritedDelete(final List<DinnerListData> listResult, View view,final int position) {
		// Mirror of favoritedAdd: only a successful reply clears the row's flag; otherwise the row
		// stays favourited.
		UiHelper.indicator(getContext(), true);
		Net.favorite_Delete(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
			@Override
			public void onCompleted(Exception e, Ret result) {
				UiHelper.indicator(getContext(), false);
				if (null != result && result.isSuccess()) {
					UiHelper.toast(getContext(), "取消收藏");
					listResult.get(position).favorited = false;
					mainAdapter.notifyDataSetChanged();
				} else {
					UiHelper.toast(getContext(), "取消失败");
				}
			}
		});
	}


	/**
	 * Gets the focus list and the famous members
	 */
	private void sendRequestListExt(){
		// Empties both lists and unchecks the indicators first, so a repeated call starts from a
		// clean state before the reply arrives.
		if (famous!=null&&famous.size()>0) {
			famous.clear();
		}
		if (focus!=null&&focus.size()>0) {
			focus.clear();
		}
		if (radioGroup!=null) {
			radioGroup.clearCheck();
		}
		UiHelper.indicator(getContext(), true);
		Net.dinner_ListExt(getActivity(), new FutureCallback<Ret<DinnerListExt>>() {
			@Override
			public void onCompleted(Exception e, Ret<DinnerListExt> result) {
				UiHelper.indicator(getActivity(), false);
				// Nothing is shown if the reply or its payload is null.
				if (null!= result && null != result.d) {
					famous.addAll(result.d.famous);
					focus.addAll(result.d.focus);
					// Adds focus.size()-1 generated indicators. For example, 4 items give 3
					// buttons with ids 10000 to 10002; the page-change listener also receives
					// radioButton from the layout.
					for (int i = 0; i < focus.size()-1; i++) {
						radioGroup.addView(newRadioButton(i));
					}
					// Starting far from 0 lets the user swipe backward. With no focus items, index
					// stays at 0.
					index=focus.size()*100;
					ViewPagerAdapter viewPagerAdapter =new ViewPagerAdapter(MainFragment.this,viewPager,focus);//为ViewPager添加适配器
					viewPager.setAdapter(viewPagerAdapter);
					//为ViewPager添加监听器
					viewPager.addOnPageChangeListener(new OnPageChangeOfAdColumn(MainFragment.this,null,radioButton,focus.size(),radioGroup));
					//设置ViewPager初始显示位置，以便可以向两侧循环滑动
					viewPager.setCurrentItem(index);
					// A response with no runnable running creates the auto-advance runnable. It
					// first fires after 4.5 s, then every 3 s. Other responses only point it at the
					// pager again.
					if (timer==null) {
						timer =new Timer();
						handler =new Handler();
						timer.setViewPager(viewPager);
						handler.postDelayed(timer, 4500);
					}else {
						timer.setViewPager(viewPager);
					}
					// Lays out the famous members in a horizontal strip. Tapping one opens their
					// personal page, with no login check here.
					linear_h = new LinearLayoutManager(getActivity());
					linear_h.setOrientation(LinearLayoutManager.HORIZONTAL);
					recyclerView_h.setLayoutManager(linear_h);
					GalleryAdapter mAdapter = new GalleryAdapter(MainFragment.this,famous);
					recyclerView_h.setAdapter(mAdapter);
					mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							MemberDto m = famous.get(position);
							Bundle bundle = new Bundle();
							bundle.putInt("member_id",m.member_id);
							UiHelper.startGenericActivity(getContext(),MyPersonalFragment.class,bundle);
						}
					});
				}
			}
		});
	}

	/**
	 * Creates a page indicator button and sets its background
	 * @return the new indicator button
	 */
	private RadioButton newRadioButton(int i) {
		// Ids start at 10000 plus the item number so RadioGroup can check them. They are not
		// clickable, so only the pager changes the selection. The 15 px left margin spaces them
		// apart.
		RadioButton radioButton =new RadioButton(getActivity());
		radioButton.setId(10000+i);
		radioButton.setClickable(false);
		RadioGroup.LayoutParams lp = new  RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 0, 0, 0);
		radioButton.setLayoutParams(lp);
		radioButton.setButtonDrawable(R.drawable.selector_radiobutton);
		return radioButton;
	}
    //Handles clicks on the list titles
	private class OnListHeaderListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both tab rows map to the same five category ids. Each click stores the category,
			// restyles both rows and queries the list again for the current area.
			switch (v.getId()) {

				case R.id.tv1:
					cat126001= 0l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv2:
					cat126001= 12600101l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv3:
					cat126001= 12600102l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv4:
					cat126001= 12600103l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv5:
					cat126001= 12600104l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;

				case R.id.tv_1:
					cat126001= 0l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv_2:
					cat126001= 12600101l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv_3:
					cat126001= 12600102l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv_4:
					cat126001= 12600103l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				case R.id.tv_5:
					cat126001= 12600104l;
					textStatus(cat126001);
					sendRequestList(area_Id);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Turns the ViewPager to its next page by itself
	 */
	private class Timer implements Runnable {
		private ViewPager viewPager;

		public ViewPager getViewPager() {
			return viewPager;
		}

		/**
		 * Re-pointed on each later banner reply, so a rebuilt view's pager is the one that turns.
		 */
		public void setViewPager(ViewPager viewPager) {
			this.viewPager = viewPager;
		}

		@Override
		public void run() {
			// The banner stops with its screen; the banner reply of a view made again starts a new one.
			if (!isAdded()) {
				timer = null;
				return;
			}
			// Advances through the shared index and schedules the next step 3 s later.
			viewPager.setCurrentItem(++index);
			handler.postDelayed(this, 3000);
		}
	}

    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; others are dropped.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CITYID_CODE:
					// Stores the picked city and area in the statics, so they survive re-creation.
					// The area arrives as an int and is widened to long, and the list then reloads
					// from page 1.
					CITY_NAME =data.getExtras().getString("city");
					area_Id = data.getExtras().getInt("area_id");
					tv_city.setText(CITY_NAME);
					sendRequestList(area_Id);
					break;
				case DETAIL_FAVORITE:
					// Writes the favourite flag from the detail screen onto the row recorded in
					// mPosition.
					mListResult.get(mPosition).favorited = data.getExtras().getBoolean("isFavorited");
					mainAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
