/*
 * Fills the "全部" home tab with dinners loaded in pages of PAGE_SIZE rows. Each row opens
 * WineDetailFragment by its dinner_id, and its icon adds or removes a favorite. When the view is
 * made, page 1 is fetched only if no adapter exists yet. A refresh callback is registered with the
 * parent from newInstance, and a scroll listener fetches one more page whenever scrolling settles
 * on the final row. Replies append to listResult and isFavorites, two lists kept aligned with
 * adapter positions that the click handlers index.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 *  首页页面的  viewPage
 */
public class IndexRecycleViewFragment extends BaseFragment {

    RecyclerView mRecyclerView;

    /**
     * Holds every row loaded since the last refresh, and the adapter is built on this very list.
     * isFavorites mirrors it one flag per row at the same index, so both are appended and cleared
     * together.
     */
    private List<DinnerListData> listResult = new ArrayList<>();
    private List<Boolean> isFavorites = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and holds the parent from the most recent
     * newInstance call. Update needs it to be an IndexNewFragment.
     */
    private static Fragment fra;
    private static long cat126001 = 0;
    /**
     * Example: 8 rows per request, so after two pages the list holds up to 16 rows.
     */
    public static final int PAGE_SIZE = 8;
    /**
     * This tab's page counter. It goes up by one when the list is scrolled to the end and back to
     * 1 when the parent triggers a refresh.
     */
    private int PAGE_INDEX = 1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;
    /**
     * Shared by every instance because it is static. When false, setAdapter creates a new adapter;
     * when true, it notifies the existing one. Only the scroll listener sets it, and always to
     * true.
     */
    public static boolean flag = false;

    private IndexNewAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static IndexRecycleViewFragment newInstance(Fragment fragment) {
        fra = fragment;
        IndexRecycleViewFragment mFragment = new IndexRecycleViewFragment();
        Bundle args = new Bundle();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
     * PAGE_INDEX is read while the request is built, so it must already hold the wanted page. Each
     * reply adds to the end of the lists, so only a prior clear gives a fresh list.
     */
    public void sendRequestList(long areaId) {
        DinnerListDataByIndex p = new DinnerListDataByIndex();

        p.area_id = areaId;
        p.cat126001 = cat126001;
        p.page_index = PAGE_INDEX;
        p.page_size = PAGE_SIZE;
        Log.i("tag", "id = " + areaId);
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {
            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                // Without a reply or a body nothing is added, and the adapter stays as it was. The
                // exception argument is not inspected.
                if (result != null && result.d != null) {

                    listResult.addAll(result.d.list);
                    int len = result.d.list.size();
                    for (int i = 0; i < len; i++) {
                        // Flags are added in the same order as the rows, which keeps index i of
                        // both lists on the same dinner.
                        isFavorites.add(result.d.list.get(i).favorited);
                    }
                    // Both listeners are attached again on each reply because setAdapter may have
                    // swapped in a new adapter.
                    setAdapter(flag);
                    adapter.setOnItemClickListener(new IndexNewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("dinner_id",listResult.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(),WineDetailFragment.class,bundle);
                        }
                    });

                    adapter.setOnImageClickListener(new IndexNewAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view, int position) {
                            // The stored flag chooses the request: add when not favorited, delete
                            // when already favorited.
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
                    // Example: with 8 rows shown the list moves to page 2, and if page 2 comes
                    // back empty the counter returns to 1, so the next stop asks for page 2 again.
                    // It never goes below 1.
                    PAGE_INDEX--;
                }
                // Reset after any reply, successful or not, so a later stop at the bottom may
                // fetch again.
                loading = false;
            }
        });
    }


    @Override
    public String getTitle() {
        return "全部";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Works on the tapped position and view. Success sets the flag in both lists and shows the
     * filled icon; failure shows a message and changes nothing. The view must be the ImageView
     * itself, since it is cast.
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

    /**
     * Same shape as favoritedAdd, but success clears the flag and shows the empty icon.
     */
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
     * The callback, registered through setUpdate, returns this tab to page 1 with both lists
     * emptied. The shared flag is untouched, so once a page was loaded by scrolling, the refill
     * reuses the existing adapter.
     */
    private void Update() {
        ((IndexNewFragment) fra).setUpdate(new IndexNewFragment.IndexUpdate() {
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
     * The flag parameter hides the static field of the same name, and callers pass that field in.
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
     * Example: with 8 rows loaded and the last visible position 7, 7 + 1 equals the item count 8
     * when scrolling stops, so page 2 is fetched.
     */
    public void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step, so the idle check sees the last row reached.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && !loading
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // The counter rises before sendRequestList reads it, and loading goes up first
                    // so another stop waits for this reply.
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
