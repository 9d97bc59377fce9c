/*
 * One tab of the index screen. It lists dinners of a single category page by page, in a vertical
 * list with a thick divider. sendRequestList asks for a page for the current area, appends its
 * rows to listResult and their favorite flags to isFavorites, and then either refreshes the
 * adapter or builds a new one depending on the static flag. The scroll listener asks for the next
 * page when the list stops at its last row, while the parent IndexNewFragment triggers Update's
 * callback to clear both lists and reload page 1. A tap on a row opens its dinner detail; a tap on
 * its image adds or removes a favorite and, on success, updates both lists and the icon.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Paint;
import android.os.Bundle;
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

public class IndexCultureFragment extends BaseFragment {
    /**
     * Static, so every instance shares it and each newInstance call replaces it; Update casts it
     * to IndexNewFragment.
     */
    private static Fragment parentFragment;
    /**
     * This tab's category, sent as cat126001 (文化).
     */
    private static long categoryId = 12600102;

    private IndexNewAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Parallel lists: the row at index i of listResult has its favorite state at index i of
     * isFavorites, so the two are appended and cleared together.
     */
    private List<DinnerListData> listResult = new ArrayList<>();
    private List<Boolean> isFavorites = new ArrayList<>();

    /**
     * 1-based page number of this tab; incremented on load-more and reset to 1 on update.
     */
    private int PAGE_INDEX = 1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;
    /**
     * Number of rows asked for in each page.
     */
    public static final int PAGE_SIZE = 8;
    /**
     * Static and public; it is set true on the first load-more and never reset in this class, so
     * after that each page only refreshes an existing adapter.
     */
    public static boolean flag = false;

    RecyclerView mRecyclerView;

    public static IndexCultureFragment newInstance(Fragment fragment) {
        // The parent goes into a static field; the arguments stay an empty bundle.
        parentFragment = fragment;
        IndexCultureFragment fragment1 = new IndexCultureFragment();
        Bundle args = new Bundle();
        fragment1.setArguments(args);
        return fragment1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new layout manager is made with each view; the scroll listener reads it to find the
        // last visible row.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        Paint paint = new Paint();

        // A 20-pixel stroke gives a thicker divider than the comment list uses.
        paint.setStrokeWidth(20);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getContext())
                .paint(paint)
                .build());
        // A tab that comes back shows the rows it holds; only a new one asks for its first page.
        if (adapter == null) {
            sendRequestList(Constant.AREA_ID);
        } else {
            mRecyclerView.setAdapter(adapter);
        }
        // Registers the reload callback with the parent on every view creation, and adds a scroll
        // listener to the newly inflated list.
        Update();
        setScrListener();
    }


    public void sendRequestList(long areaId) {
        final DinnerListDataByIndex p = new DinnerListDataByIndex();
        // The request names the area, this tab's category and the page; for example, PAGE_INDEX 3
        // with PAGE_SIZE 8 asks for the third block of eight rows.
        p.area_id = areaId;
        p.cat126001 = categoryId;
        p.page_index = PAGE_INDEX;
        p.page_size = PAGE_SIZE;
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                if (result != null && result.d != null) {
                    // Rows are appended and never replaced; page 1 after an Update lands in lists
                    // that callBack has just emptied.
                    listResult.addAll(result.d.list);
                    int len = result.d.list.size();
                    for (int i = 0; i < len; i++) {
                        isFavorites.add(result.d.list.get(i).favorited);
                    }
                    // With flag false, a new adapter is built over the same listResult; with flag
                    // true and an adapter present, only a refresh is sent.
                    setAdapter(flag);
                    // The listeners are set again after each page, on whichever adapter setAdapter
                    // left in place.
                    adapter.setOnItemClickListener(new IndexNewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("dinner_id", listResult.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);
                        }
                    });
                    adapter.setOnImageClickListener(new IndexNewAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(View v, int position) {
                            // The stored flag, not the icon, decides whether to add or delete.
                            if (!isFavorites.get(position)) {
                                favoritedAdd(listResult, v, position);
                            } else {
                                favoritedDelete(listResult, v, position);
                            }
                        }
                    });

                }
                // A page that brought no rows is asked again at the next stop at the bottom.
                if ((result == null || result.d == null || result.d.list.isEmpty()) && PAGE_INDEX > 1) {
                    PAGE_INDEX--;
                }
                // Cleared after any answer, success or not, so the next stop at the bottom can ask
                // again.
                loading = false;
            }
        });
    }

    @Override
    public String getTitle() {
        return "文化";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //收藏
    private void favoritedAdd(List<DinnerListData> listResult, final View v, final int position) {
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                // A screen already gone has no views or context left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    // Both lists are updated, so the next tap and the row data agree on the new
                    // state.
                    isFavorites.set(position, true);
                    listResult.get(position).favorited = true;
                    imageStatus((ImageView) v, true);
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    //取消收藏
    private void favoritedDelete(List<DinnerListData> listResult, final View v, final int position) {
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
                    imageStatus((ImageView) v, false);
                } else {
                    UiHelper.toast(getContext(), "取消失败");
                }
            }
        });
    }

    /**
     * Picks one of two icons by the favorite state.
     */
    private void imageStatus(ImageView v, boolean is) {
        if (is) {
            v.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_yes));
        } else {
            v.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_no));
        }
    }

    private void Update() {
        ((IndexNewFragment) parentFragment).setUpdateCul(new IndexNewFragment.IndexUpdateCul() {
            @Override
            public void callBack() {
                // Page 1 again, since the lists are emptied and rebuilt from the start.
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
                sendRequestList(Constant.AREA_ID);
            }
        });
    }

    private void setAdapter(boolean flag) {
        if (flag && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new IndexNewAdapter(this,listResult);
            mRecyclerView.setAdapter(adapter);
        }
    }

    //滑到底部时加载下一页
    public void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll by onScrolled and read when scrolling stops.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped, no page is on its way and the last row is
                // visible; with 16 rows loaded, lastVisibleItem 15 gives 15 + 1 == 16, and
                // PAGE_INDEX goes from 2 to 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && !loading
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    ++PAGE_INDEX;
                    // From here on, setAdapter refreshes the existing adapter instead of replacing
                    // it, so the list keeps its scroll position.
                    flag = true;
                    loading = true;
                    sendRequestList(Constant.AREA_ID);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }
}
