/*
 * Shows a paged vertical list of dinners in category cat126001 for Constant.AREA_ID, fetched
 * PAGE_SIZE rows at a time through Net.dinner_List. onViewCreated loads page 1 or reattaches the
 * kept adapter. It then registers a refresh hook with the IndexNewFragment given to newInstance
 * and adds a scroll listener that asks for the next page when scrolling stops on the last row.
 * Each response appends rows to listResult and their favorite states to isFavorites, and clicks
 * index both lists by adapter position. Tapping a row opens WineDetailFragment; tapping its image
 * toggles the favorite on the server, and the lists and icon change only on success.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.IndexNewAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetPage;
import com.selvabex.app.dinner.config.Constant;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListDataByIndex;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 首页网红模块
 */

public class IndexRedNetFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return "网红";
    }

    /**
     * Sent as page_size with every request; a short page is not treated specially, and only an
     * empty page rolls PAGE_INDEX back.
     */
    public static final int PAGE_SIZE = 8;             //每页查询列表数量

    /**
     * Static, so it holds the parent from the latest newInstance call for every instance of this
     * class; Update casts it to IndexNewFragment.
     */
    private static Fragment fra;

    /**
     * 分类id
     */
    private static long cat126001 = 12600103;

    /**
     * 第几页
     */
    private int PAGE_INDEX = 1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;

    /**
     * Static, so one value is shared by all instances; the first scroll load sets it true and
     * nothing here sets it back, so from then on setAdapter reuses an existing adapter.
     */
    public static boolean flag = false;

    /**
     * Must be called with an IndexNewFragment before this fragment's view is created, because
     * onViewCreated passes through Update, which casts fra.
     */
    public static IndexRedNetFragment newInstance(Fragment fragment) {
        fra = fragment;
        IndexRedNetFragment mFragment = new IndexRedNetFragment();
        Bundle args = new Bundle();
        mFragment.setArguments(args);
        return mFragment;
    }


    /**
     * Null until the first page arrives; as a field it outlives the view, so onViewCreated can
     * reattach it instead of asking again.
     */
    private IndexNewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Handed to IndexNewAdapter as the same list object, so rows appended or cleared here show up
     * after notifyDataSetChanged.
     */
    private List<DinnerListData> listResult = new ArrayList<>();
    /**
     * Parallel to listResult: both are appended by the same response and cleared by the same
     * refresh, so index i in one matches index i in the other.
     */
    private List<Boolean> isFavorites = new ArrayList<>();
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // Found here and used in onViewCreated, which assumes this layout holds a RecyclerView
        // with this id.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept as a field because the scroll listener reads the last visible position from it.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The divider between rows is drawn with this paint's colorDivider color and its 20.0
        // stroke width.
        Paint paint = new Paint();
        paint.setStrokeWidth(20.0f);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).paint(paint).build());

        // The first page is requested before the refresh callback and the scroll listener are
        // registered.
        // A tab that comes back shows the rows it holds; only a new one asks for its first page.
        if (adapter == null) {
            sendRequestList(Constant.AREA_ID);
        } else {
            mRecyclerView.setAdapter(adapter);
        }
        // Runs on every view creation, so the parent gets a callback bound to this instance each
        // time.
        Update();
        setScrListener();
    }


    /**
     * 列表请求
     *
     * @param area_id : 所在城市id
     */
    public void sendRequestList(long area_id) {
        // The request carries the city, the fixed category, the current PAGE_INDEX and PAGE_SIZE.
        DinnerListDataByIndex p = new DinnerListDataByIndex();
        p.area_id = area_id;
        p.cat126001 = cat126001;
        p.page_index = PAGE_INDEX;
        p.page_size = PAGE_SIZE;
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                // When the request fails or returns no data, nothing is appended.
                if (result != null && result.d != null) {
                    // Rows and their favorited flags are appended together, keeping the two lists
                    // the same length.
                    listResult.addAll(result.d.list);
                    int len = result.d.list.size();
                    for (int i = 0; i < len; i++) {
                        isFavorites.add(result.d.list.get(i).favorited);
                    }
                    // Page 1 on a fresh tab sees flag false and builds a new adapter; after any
                    // scroll load flag is true and the existing adapter is only notified.
                    setAdapter(flag);
                    // Listeners are set again after every response with data, on whichever adapter
                    // setAdapter left in place.
                    adapter.setOnItemClickListener(new IndexNewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // The position indexes listResult, which is the adapter's own list.
                            bundle.putInt("dinner_id", listResult.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);
                        }
                    });
                    adapter.setOnImageClickListener(new IndexNewAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view, int position) {
                            // The stored flag, not the icon, decides whether the tap adds or
                            // removes the favorite.
                            if (!isFavorites.get(position)) {
                                favoritedAdd(listResult, view, position);
                            } else {
                                favoritedDelete(listResult, view, position);
                            }
                        }
                    });
                }
                // A page that brought no rows is asked again at the next stop at the bottom.
                if ((result == null || result.d == null || result.d.list.isEmpty()) && PAGE_INDEX > 1) {
                    // Example: at page 3 a stop at the bottom raises PAGE_INDEX to 4; if page 4
                    // fails or is empty it goes back to 3, so the next stop asks for 4 again.
                    PAGE_INDEX--;
                }
                // Cleared on every completion, failed or not, so the next stop at the bottom can
                // load again.
                loading = false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 添加收藏特色菜品
     *
     * @param listResult ： 数据源
     */
    private void favoritedAdd(final List<DinnerListData> listResult, final View view, final int position) {
        // The dinner_id is read at tap time; the callback later updates the same position.
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                // A screen already gone has no views or context left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    // Both the flag list and the row model are updated so a rebound row keeps the
                    // filled icon.
                    isFavorites.set(position, true);
                    listResult.get(position).favorited = true;
                    // The clicked view is cast to ImageView, so the adapter must report the image
                    // view itself.
                    imageStatus((ImageView) view, true);
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    /**
     * 取消收藏特色菜品
     *
     * @param listResult ： 数据源
     */

    private void favoritedDelete(List<DinnerListData> listResult, final View view, final int position) {
        // Mirror of favoritedAdd: on success the flag, the model and the icon all turn to
        // not-favorited.
        Net.favorite_Delete(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                // A screen already gone has no views or context left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "取消收藏");
                    isFavorites.set(position, false);
                    listResult.get(position).favorited = false;
                    imageStatus((ImageView) view, false);
                } else {
                    UiHelper.toast(getContext(), "取消失败");
                }
            }
        });
    }

    /**
     * 图标状态更新
     */
    private void imageStatus(ImageView view, boolean is) {
        // true shows the favorited drawable, false the plain one.
        if (is) {
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_yes));
        } else {
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_no));
        }
    }

    /**
     * 数据刷新
     */
    private void Update() {
        // The parent keeps this callback and calls callBack when it wants the list reloaded.
        IndexNewFragment mIndex = (IndexNewFragment) fra;
        mIndex.setUpdateRed(new IndexNewFragment.IndexUpdateRed() {
            @Override
            public void callBack() {
                // Paging restarts at 1, and both lists are emptied together so they stay parallel.
                PAGE_INDEX = 1;
                if (listResult != null && listResult.size() > 0) {
                    listResult.clear();
                }
                if (isFavorites != null && isFavorites.size() > 0) {
                    isFavorites.clear();
                }
                // The rows shown go with the lists, until page 1 comes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Page 1 then goes through setAdapter, which notifies the kept adapter if flag is
                // true and otherwise builds a new one.
                sendRequestList(Constant.AREA_ID);
            }
        });
    }

    /**
     * 设置适配器
     *
     * @param flag : true ：不是第一次加载
     *             false: 第一次加载
     */
    private void setAdapter(boolean flag) {
        // Notifying needs both a past scroll load and an adapter; any other case wraps listResult
        // in a new adapter and attaches it.
        if (flag && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new IndexNewAdapter(this, listResult);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * 列表滚动监听
     */
    public void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling stops.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 8 rows and row 7 the last visible, 7 + 1 == 8, so an idle stop
                // loads the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && !loading
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // The page advances before the request, once per idle stop at the bottom
                    // while no page is on its way.
                    PAGE_INDEX++;
                    // From here on, responses refresh the existing adapter instead of replacing
                    // it.
                    flag = true;
                    loading = true;
                    sendRequestList(Constant.AREA_ID);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A linear layout's last visible position, by adapter index.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

}
