/*
 * Builds a home screen inside a pull-to-refresh frame: a banner pager of focus items, a horizontal
 * strip of famous members, and five tab pages of dinner lists under a sticky tab strip. The view
 * is built once. Building it creates the tab fragments, sizes the banner, and sends the header
 * request, whose reply fills the banner and the strip. The setters store one callback per tab. A
 * pull, or a city chosen on the city page, runs Work, which calls only the callback of the tab in
 * mPosition and then closes the refresh header. The city choice arrives as a broadcast, caught by
 * a receiver that is registered when the city view is clicked.
 */
package com.selvabex.app.dinner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovo.PagerSlidingTabStrip;
import com.alrovo.library.StickyNavLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.MainActivity;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.FragmentsViewPagerAdapter;
import com.selvabex.app.dinner.adapter.GalleryAdapter;
import com.selvabex.app.dinner.adapter.IndexNewAdapter;
import com.selvabex.app.dinner.adapter.ViewPagerAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetPage;
import com.selvabex.app.dinner.config.Constant;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListDataByIndex;
import com.selvabex.app.dinner.model.DinnerListExt;
import com.selvabex.app.dinner.model.DinnerListExtFo;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.widget.view.UCIndexView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class IndexNewFragment extends Fragment {
    private PtrClassicFrameLayout mPtrFrame;

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager mViewPager;
    private StickyNavLayout stickyNavLayout;
    public static final int PAGE_SIZE = 8;
    /**
     * Static, so the last city received is shared by every instance of this fragment.
     */
    private static String CITY_NAME = "全国";
    private RecyclerView recyclerView_v;
    private RecyclerView recyclerView_h;
    private RecyclerView recyclerView_title;
    private LinearLayoutManager linear_v;
    private LinearLayoutManager linear_h;
    private LinearLayoutManager linear_title;
    private View view;
    /**
     * Start page of the banner pager, set when the header reply arrives.
     */
    public int index;
    private ViewPager viewPager;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * One callback per tab, for tab positions 0 to 4; any of them may stay null, and Work skips a
     * null one.
     */
    private IndexUpdate mUpdate;
    private IndexUpdatePop mUpdatePop;
    private IndexUpdateCul mUpdateCul;
    private IndexUpdateRed mUpdateRed;
    private IndexUpdateSel mUpdateSel;
    private UCIndexView mUCIndexView;

    public void setUpdate(IndexUpdate mUpdate) {
        this.mUpdate = mUpdate;
    }

    public void setUpdatePop(IndexUpdatePop mUpdatePop) {
        this.mUpdatePop = mUpdatePop;
    }

    public void setUpdateCul(IndexUpdateCul mUpdateCul) {
        this.mUpdateCul = mUpdateCul;
    }

    public void setUpdateRed(IndexUpdateRed mUpdateRed) {
        this.mUpdateRed = mUpdateRed;
    }

    public void setUpdateSel(IndexUpdateSel mUpdateSel) {
        this.mUpdateSel = mUpdateSel;
    }

    public static interface IndexUpdate {
        public void callBack();
    }

    public static interface IndexUpdatePop {
        public void callBack();
    }

    public static interface IndexUpdateCul {
        public void callBack();
    }

    public static interface IndexUpdateRed {
        public void callBack();
    }

    public static interface IndexUpdateSel {
        public void callBack();
    }

    private List<DinnerListExtFo> focus = new ArrayList<>();
    private List<MemberDto> famous = new ArrayList<>();
    private List<DinnerListData> listResult = new ArrayList<>();
    private int page_index = 1;
    public static boolean isTop = true;
    private String[] str = {"全部", "人气", "文化", "网红", "精选"};
    // currently selected tab, decides which page gets refreshed
    private int mPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("成都");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call, so the city listener, the tab
        // fragments and the header request are set up once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_index, container, false);

            setCityListener();

            mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
            pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_stickynavlayout_indicator);
            mViewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
            stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.id_stick);

            // This order fixes tab positions 0 to 4, which Work matches to mUpdate, mUpdatePop,
            // mUpdateCul, mUpdateRed and mUpdateSel; each page receives this fragment through
            // newInstance.
            ArrayList<BaseFragment> fragments = new ArrayList<>();
            fragments.add(IndexRecycleViewFragment.newInstance(this));
            fragments.add(IndexPopularityFragment.newInstance(this));
            fragments.add(IndexCultureFragment.newInstance(this));
            fragments.add(IndexRedNetFragment.newInstance(this));
            fragments.add(IndexSelectFragment.newInstance(this));

            FragmentsViewPagerAdapter adapter = new FragmentsViewPagerAdapter(getChildFragmentManager(), fragments);
            mViewPager.setAdapter(adapter);

            // The page-change listener is given to the strip, so tab switches reach
            // mPageChangeListener through it.
            pagerSlidingTabStrip.setViewPager(mViewPager);
            pagerSlidingTabStrip.setOnPageChangeListener(mPageChangeListener);

            mPtrFrame.setLastUpdateTimeRelateObject(this);
            mPtrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A released pull starts Work, which refreshes only the selected tab.
                    new Work().execute();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull is accepted only while the sticky layout is scrolled to its top.
                    return stickyNavLayout.getScrollY() == 0;
                }
            });
            // With resistance 1.7 the header moves slower than the finger, and a refresh needs a
            // pull to 1.2 times the header height; after release the header settles in 200 ms, and
            // it closes in 1000 ms once refreshComplete is called.
            mPtrFrame.setResistance(1.7f);
            mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            mPtrFrame.setDurationToClose(200);
            mPtrFrame.setDurationToCloseHeader(1000);
            // The refresh starts on release rather than as soon as the pull passes the threshold,
            // and the header stays open while refreshing.
            mPtrFrame.setPullToRefresh(false);
            mPtrFrame.setKeepHeaderWhenRefresh(true);

            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            viewPager = (ViewPager) view.findViewById(R.id.home_page_ad_column_pager);
            radioGroup = (RadioGroup) view.findViewById(R.id.home_page_radioGroup);
            radioButton = (RadioButton) view.findViewById(R.id.home_page_radio);
            recyclerView_h = (RecyclerView) view.findViewById(R.id.hRecyclerView);
            // Example: a display 1080 px wide gives both banner containers a height of 1080 * 7 /
            // 16 = 472 px, because integer division drops the .5.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 7 / 16));
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 7 / 16));
            // The header request runs only here, with the view; a pull or a city change does not
            // send it again.
            sendRequestListExt();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Only onPageSelected does anything beyond the super class; the other two overrides just pass
     * the call on.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Each tab sends its own category; AREA_ID stays the city picked.
            mPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };


    private void sendRequestListExt() {
        Net.dinner_ListExt(getActivity(), new FutureCallback<Ret<DinnerListExt>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerListExt> result) {
                // An error reply has no data, and a page already gone (turned, say) has no views.
                if (result != null && result.d != null && getActivity() != null) {
                    // Header data is appended to the kept lists, and the banner and the strip are
                    // built from them.
                    famous.addAll(result.d.famous);
                    focus.addAll(result.d.focus);
                    // One button fewer than there are focus items is added; with 5 items, 4
                    // buttons with ids 10000 to 10003.
                    for (int i = 0; i < focus.size() - 1; i++) {
                        radioGroup.addView(newRadioButton(i));
                    }
                    // The banner opens at a page that is a multiple of the item count; with 5
                    // items, that is page 500.
                    index = focus.size() * 100;
                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(IndexNewFragment.this, viewPager, focus);
                    viewPager.setAdapter(viewPagerAdapter);
                    viewPager.setCurrentItem(index);

                    linear_h = new LinearLayoutManager(getActivity());
                    linear_h.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView_h.setLayoutManager(linear_h);
                    GalleryAdapter mAdapter = new GalleryAdapter(IndexNewFragment.this, famous);
                    recyclerView_h.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The clicked position indexes famous, and that member's member_id
                            // opens the profile.
                            MemberDto m = famous.get(position);
                            UiHelper.personInfo(getContext(), m.member_id);
                        }
                    });
                }
            }
        });
    }

    private void sendRequestList() {
        DinnerListDataByIndex p = new DinnerListDataByIndex();
        p.area_id = 0;
        p.cat126001 = 0;
        p.page_index = page_index;
        p.page_size = PAGE_SIZE;
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {

            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                UiHelper.indicator(getActivity(), false);
                if (result != null && result.d != null) {
                    listResult.addAll(result.d.list);
                    IndexNewAdapter mAdapter = new IndexNewAdapter(IndexNewFragment.this, listResult);
                    recyclerView_v.setAdapter(mAdapter);



                }

            }
        });

    }


    private RadioButton newRadioButton(int i) {
        RadioButton radioButton = new RadioButton(getActivity());
        // The id is the item index plus 10000; the button cannot be clicked, and its look comes
        // from the selector drawable.
        radioButton.setId(i + 10000);
        radioButton.setClickable(false);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(15, 0, 0, 0);
        radioButton.setLayoutParams(lp);
        radioButton.setButtonDrawable(R.drawable.selector_radiobutton);
        return radioButton;
    }

    /**
     * Receiver for the city broadcast; a new one is made on each city click, and the previous one
     * is unregistered first and again in onDestroy.
     */
    private BroadcastReceiver cityReceiver;

    @Override
    public void onDestroy() {
        // Only a receiver that was actually made is unregistered; a fragment whose city view was
        // never clicked has none.
        if (cityReceiver != null) {
            getActivity().unregisterReceiver(cityReceiver);
        }
        super.onDestroy();
    }

    /*
    * 从此处传入当前选中的城市
    * */
    private void setCityListener() {
        // The city click hook exists only on MainActivity; under any other activity no receiver is
        // ever registered.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setmOnCityListener(new MainActivity.OnCityListener() {
                @Override
                public void onClick(final View view) {
                    // Each click registers a receiver before opening the city page, so that a
                    // broadcast sent while that page is open is received here; the one of an
                    // earlier click goes first.
                    IntentFilter filter = new IntentFilter("tjkx.cityfragment.action");
                    if (cityReceiver != null) {
                        getActivity().unregisterReceiver(cityReceiver);
                    }
                    cityReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {

                            // A city name updates both the clicked view, which is cast to
                            // TextView, and the static CITY_NAME.
                            if (intent.getExtras().getString("city") != null) {
                                CITY_NAME = intent.getExtras().getString("city");
                                ((TextView) view).setText(CITY_NAME);
                            }
                            // Bundle.getInt returns 0 when area_id is absent, so only an explicit
                            // -1 skips this step; any other value becomes Constant.AREA_ID and
                            // refreshes the selected tab through Work.
                            if (intent.getExtras().getInt("area_id") != -1) {
                                Constant.AREA_ID = intent.getExtras().getInt("area_id");
                                Log.i("tag", "id = " + Constant.AREA_ID);
                                new Work().execute();
                            }
                        }
                    };
                    getActivity().registerReceiver(cityReceiver, filter);
                    UiHelper.startGenericActivity(getContext(), CityFragment.class);
                }

            });

        }

    }

    /**
     * This runs the selected tab's callback on the UI thread, as the tab's list belongs to its
     * adapter, then closes the refresh header in onPostExecute.
     */
    private class Work extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Positions follow the tab order set in onCreateView; for example, mPosition 2 runs
            // only mUpdateCul, and nothing runs when that callback is null.
            if (mUpdate != null && mPosition == 0)
                mUpdate.callBack();
            if (mUpdatePop != null && mPosition == 1)
                mUpdatePop.callBack();
            if (mUpdateCul != null && mPosition == 2)
                mUpdateCul.callBack();
            if (mUpdateRed != null && mPosition == 3)
                mUpdateRed.callBack();
            if (mUpdateSel != null && mPosition == 4)
                mUpdateSel.callBack();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No work is done here, so onPostExecute follows at once and the header closes right
            // after the tab's callback returns, whatever that callback has started.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPtrFrame.refreshComplete();

        }
    }

}
