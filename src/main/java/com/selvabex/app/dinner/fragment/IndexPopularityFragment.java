/*
 * Shows one home-screen tab as a vertical list of dinners fetched page by page, PAGE_SIZE rows at
 * a time. Tapping a row opens WineDetailFragment with its dinner_id, and tapping its icon toggles
 * the favorite. onViewCreated asks for page 1 only when no adapter exists yet, registers a refresh
 * callback with the parent given to newInstance, and adds a scroll listener that requests the next
 * page when scrolling stops on the last row. Each reply appends to listResult and isFavorites,
 * which stay index-aligned with the adapter positions used by the click handlers.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
 *  首页--人气页面
 */
public class IndexPopularityFragment extends BaseFragment {

    RecyclerView mRecyclerView;

    /**
     * Rows received so far, in arrival order, and the same list the adapter reads. isFavorites
     * holds the favorite flag of row i at index i, and both lists grow and are cleared together.
     */
    private List<DinnerListData> listResult = new ArrayList<>();
    private List<Boolean> isFavorites = new ArrayList<>();

    public static final int PAGE_SIZE = 2;
    /**
     * Static, so every instance of this class shares the parent from the latest newInstance call.
     * Update casts it to IndexNewFragment.
     */
    private static Fragment fra;
    private static long cat126001 = 12600101;
    /**
     * This tab's page counter. Reaching the end of the list adds one, and a refresh from the
     * parent sets it back to 1.
     */
    private int PAGE_INDEX = 1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;
    /**
     * Static and shared by every instance. While false, setAdapter builds a fresh adapter; once
     * true, it only notifies the current one. A scroll-triggered page sets it true, and no shown
     * code sets it back.
     */
    public static boolean flag = false;

    private IndexNewAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static IndexPopularityFragment newInstance(Fragment frag) {
        fra = frag;
        IndexPopularityFragment fragment = new IndexPopularityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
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

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        Paint paint = new Paint();
        paint.setStrokeWidth(20);
        paint.setColor(getResources().getColor(R.color.colorDivider));

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).paint(paint).build());
        // A tab that comes back shows the rows it holds; only a new one asks for its first page.
        if (adapter == null) {
            sendRequestList(Constant.AREA_ID);
        } else {
            mRecyclerView.setAdapter(adapter);
        }
        Update();
        setScrListener();
    }

    /**
     * The request reads PAGE_INDEX when it is built, so callers set the page first. Replies are
     * appended and never replace earlier pages, so a refresh must clear the lists before asking
     * for page 1.
     */
    public void sendRequestList(long areaId) {
        DinnerListDataByIndex p = new DinnerListDataByIndex();

        p.area_id = areaId;
        p.cat126001 = cat126001;
        p.page_index = PAGE_INDEX;
        p.page_size = PAGE_SIZE;
        Log.i("tag", "id2 = " + areaId);
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                // A null reply or body counts as a failed fetch: nothing is appended, the adapter
                // is left alone, and the exception is not looked at.
                if (result != null && result.d != null) {

                    listResult.addAll(result.d.list);
                    int len = result.d.list.size();
                    for (int i = 0; i < len; i++) {
                        isFavorites.add(result.d.list.get(i).favorited);
                    }
                    // setAdapter may have just replaced the adapter, which is why both listeners
                    // below are attached again after every reply.
                    setAdapter(flag);
                    adapter.setOnItemClickListener(new IndexNewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // The adapter was given this list, so its positions index listResult
                            // directly.
                            bundle.putInt("dinner_id",listResult.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(),WineDetailFragment.class,bundle);
                        }
                    });

                    adapter.setOnImageClickListener(new IndexNewAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view, int position) {
                            // The stored flag picks the call: a row not yet favorited is added,
                            // and one already favorited is removed.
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
                    // Example: a stop at the bottom moves to page 3, the reply is empty, and the
                    // counter drops back to 2, so the next stop asks for 3 again. Page 1 is never
                    // lowered.
                    PAGE_INDEX--;
                }
                // Cleared on every reply, failed ones included, so the next stop at the bottom can
                // ask again.
                loading = false;
            }
        });
    }

    @Override
    public String getTitle() {
        return "人气";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Uses the position and view from the tap. On success the flag in both lists and the icon
     * change together; on failure only a message shows. The view is cast to ImageView, so the
     * adapter must pass the icon itself.
     */
    private void favoritedAdd(final List<DinnerListData> listResult, final View view,final int position) {
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                // A screen already gone has no views or context left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    isFavorites.set(position, true);
                    listResult.get(position).favorited = true;
                    imageStatus((ImageView) view, true);
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    private void favoritedDelete(final List<DinnerListData> listResult, final View view,final int position) {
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

    private void imageStatus(ImageView v, boolean is) {
        if (is) {
            v.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_yes));
        } else {
            v.setImageDrawable(getResources().getDrawable(R.drawable.ic_attention_no));
        }
    }

    /**
     * The callback, registered through setUpdatePop, restarts this tab from page 1 with empty
     * lists. It leaves the shared flag as it is, so after any scroll-loaded page the refill reuses
     * the current adapter.
     */
    private void Update() {
        ((IndexNewFragment) fra).setUpdatePop(new IndexNewFragment.IndexUpdatePop() {
            @Override
            public void callBack() {
                PAGE_INDEX = 1;
                if (listResult != null && listResult.size() > 0)
                    listResult.clear();
                if (isFavorites != null && isFavorites.size() > 0)
                    isFavorites.clear();
                // The rows shown go with the lists, until page 1 comes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                sendRequestList(Constant.AREA_ID);
            }
        });
    }

    /**
     * The parameter shadows the static field, and callers pass that field.
     */
    private void setAdapter(boolean flag) {
        if (flag && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new IndexNewAdapter(this, listResult);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Example: with 2 rows loaded the last visible position is 1, and 1 + 1 equals the item count
     * 2, so page 2 is requested.
     */
    public void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on each scroll step from the layout manager, so the idle check uses the
            // position seen last.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && !loading
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // The page goes up before the request reads it. loading is set before the
                    // call, so a later stop waits for the reply.
                    PAGE_INDEX += 1;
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
