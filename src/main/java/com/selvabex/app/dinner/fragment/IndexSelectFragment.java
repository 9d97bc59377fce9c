/*
 * Shows a paged, vertical list of dinners in category cat126001 for Constant.AREA_ID, asking
 * Net.dinner_List for PAGE_SIZE rows per page. When the view is created, page 1 is requested or
 * the retained adapter is reattached. A refresh callback is handed to the parent IndexNewFragment,
 * and a scroll listener fetches the next page whenever scrolling halts on the last row. Every
 * response adds rows to listResult and favorite flags to isFavorites, which clicks read by the
 * same position. A row tap opens WineDetailFragment, and an image tap adds or removes a server
 * favorite, changing stored state and icon only after a successful reply.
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
 * @description: 首页精选模块
 */

public class IndexSelectFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return "精选";
    }

    /**
     * Goes out as page_size on each request; fewer rows back than this is not handled apart, only
     * an empty page steps PAGE_INDEX back.
     */
    public static final int PAGE_SIZE = 8;             //每页查询列表数量
    /**
     * Being static, this keeps the parent from the most recent newInstance call for all instances;
     * Update casts it to IndexNewFragment.
     */
    private static Fragment fra;

    /**
     * 分类id
     */
    private static long cat126001 = 12600104;

    /**
     * 第几页
     */
    private int PAGE_INDEX = 1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;

    /**
     * Static and therefore common to all instances; it turns true on the first scroll load and
     * this class never resets it, so setAdapter then keeps any existing adapter.
     */
    public static boolean flag = false;

    /**
     * Has to be given an IndexNewFragment before this fragment's view exists, since onViewCreated
     * calls Update, which casts the stored parent.
     */
    public static IndexSelectFragment newInstance(Fragment fragment) {
        fra = fragment;
        IndexSelectFragment mFragment = new IndexSelectFragment();
        Bundle args = new Bundle();
        mFragment.setArguments(args);
        return mFragment;
    }


    /**
     * Stays null until a page arrives; being a field, it survives view recreation so onViewCreated
     * can reattach it.
     */
    private IndexNewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * IndexNewAdapter receives this very list, so additions or clears here appear once the adapter
     * is notified.
     */
    private List<DinnerListData> listResult = new ArrayList<>();
    /**
     * Runs alongside listResult: one response fills both and one refresh empties both, so the same
     * index refers to the same dinner.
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
        // Looked up here for onViewCreated, which expects the layout to contain a RecyclerView
        // under this id.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored because the scroll listener asks it for the last visible position.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // Rows are separated by dividers painted in colorDivider with this paint's 20.0 stroke
        // width.
        Paint paint = new Paint();
        paint.setStrokeWidth(20.0f);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).paint(paint).build());

        // The first page is requested before the refresh hook and the scroll listener are
        // installed.
        // A tab that comes back shows the rows it holds; only a new one asks for its first page.
        if (adapter == null) {
            sendRequestList(Constant.AREA_ID);
        } else {
            mRecyclerView.setAdapter(adapter);
        }
        // Called each time the view is created, giving the parent a fresh callback tied to this
        // instance.
        Update();
        setScrListener();
    }

    /**
     * 列表请求
     *
     * @param area_id : 所在城市id
     */
    public void sendRequestList(long area_id) {
        // Sends the city id, the fixed category, the current PAGE_INDEX and PAGE_SIZE.
        DinnerListDataByIndex p = new DinnerListDataByIndex();
        p.area_id = area_id;
        p.cat126001 = cat126001;
        p.page_index = PAGE_INDEX;
        p.page_size = PAGE_SIZE;

        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                // A failed or empty response appends nothing.
                if (result != null && result.d != null) {
                    // Rows and their favorited values go in by the same loop count, so the lists
                    // grow in step.
                    listResult.addAll(result.d.list);
                    int len = result.d.list.size();
                    for (int i = 0; i < len; i++) {
                        isFavorites.add(result.d.list.get(i).favorited);
                    }
                    // On a new tab flag is false and a new adapter is built for page 1; once a
                    // scroll load has happened flag is true and the present adapter is just
                    // notified.
                    setAdapter(flag);
                    // Click handlers are installed anew after each response carrying data, on the
                    // adapter setAdapter left.
                    adapter.setOnItemClickListener(new IndexNewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // Position is an index into listResult, the list the adapter shows.
                            bundle.putInt("dinner_id", listResult.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);
                        }
                    });
                    adapter.setOnImageClickListener(new IndexNewAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view, int position) {
                            // The stored flag, not what the icon shows, picks between adding and
                            // removing.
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
                    // Example: a stop at the bottom on page 5 moves PAGE_INDEX to 6; if page 6
                    // fails or comes back empty it returns to 5, and the next stop retries 6.
                    PAGE_INDEX--;
                }
                // Reset after each completion, successful or not, so another stop at the bottom
                // may load.
                loading = false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 添加收藏
     *
     * @param listResult ： 数据源
     * @param view       : 点击的收藏图标
     * @param position   ： 位置获取
     */
    private void favoritedAdd(final List<DinnerListData> listResult, final View view, final int position) {
        // The dinner_id comes from the row at tap time; the reply is applied to that same
        // position.
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                // A screen already gone has no views or context left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    // Flag list and row model are both set so the row shows the favorited icon if
                    // it is bound again.
                    isFavorites.set(position, true);
                    listResult.get(position).favorited = true;

                    // The tapped view is cast to ImageView, so the adapter must pass the image
                    // view itself.
                    imageStatus((ImageView) view, true);
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    /**
     * 取消特色菜品收藏
     *
     * @param listResult ： 数据源
     * @param view       : 点击的收藏图标
     * @param position   ： 位置获取
     */
    private void favoritedDelete(List<DinnerListData> listResult, final View view, final int position) {
        // Same path as favoritedAdd with the opposite result: on success the flag, the model and
        // the icon go to not-favorited.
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
     * 更新图标状态
     *
     * @param view: view视图
     * @param is    : 状态：true 为 已收藏
     */
    private void imageStatus(ImageView view, boolean is) {
        // A true state picks the favorited drawable; false picks the plain one.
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
        // The parent stores this callback and invokes callBack to have the list reloaded from the
        // start.
        IndexNewFragment mIndex = (IndexNewFragment) fra;
        mIndex.setUpdateSel(new IndexNewFragment.IndexUpdateSel() {
            @Override
            public void callBack() {
                // Paging goes back to 1 and both lists empty at once, keeping them aligned.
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
                // Page 1 then reaches setAdapter, which notifies the kept adapter when flag is
                // true and otherwise creates one.
                sendRequestList(Constant.AREA_ID);
            }
        });
    }

    /**
     * 设置适配器
     *
     * @param flag : true ： 不是第一次加载
     *             false: 第一次加载
     */
    private void setAdapter(boolean flag) {
        // Only a past scroll load together with an existing adapter leads to a notify; otherwise
        // listResult is wrapped in a new adapter and attached.
        if (flag && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new IndexNewAdapter(this, listResult);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * 监听列表滚动
     */
    public void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written in onScrolled and checked once scrolling stops.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: 16 rows with row 15 last visible gives 15 + 1 == 16, so stopping there
                // fetches the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && !loading
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Incremented before sending, once for every idle stop at the bottom while no
                    // page is on its way.
                    PAGE_INDEX++;
                    // Later responses will refresh the present adapter rather than swap in a new
                    // one.
                    flag = true;
                    loading = true;
                    sendRequestList(Constant.AREA_ID);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adapter index of the last row the linear layout shows.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

}
