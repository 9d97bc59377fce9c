/*
 * Shows a paged list of dinners in a RecyclerView under header data of focus items and famous
 * members, with pull-to-refresh. The view is built once, and building it sends the header request;
 * a successful header reply sends the request for page 1, and later pages are asked for when
 * scrolling stops on the last row. Replies are appended to famous, focus and listResult, which are
 * handed to one IndexAdapter. page_index, loading and the static flag decide which page is asked
 * for and whether the adapter is recreated or only notified. A pull empties the lists and starts
 * the chain again from page 1.
 */
package com.selvabex.app.dinner.fragment;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.IndexAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetPage;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListDataByIndex;
import com.selvabex.app.dinner.model.DinnerListExt;
import com.selvabex.app.dinner.model.DinnerListExtFo;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private View view;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItem; //最后显示的item的position
    private IndexAdapter myIndexAdapter;
    private MyProgressDialog mDialog;
    private List<DinnerListExtFo> focus = new ArrayList<>();
    private List<MemberDto> famous=new ArrayList<>();
    private List<DinnerListData> listResult=new ArrayList<>();
    /**
     * Next page to ask for, starting at 1; it is raised before each bottom load and lowered again
     * when that page brings no rows.
     */
    private int page_index=1;
    /**
     * Set while a next page is on its way, so a second stop at the bottom asks for nothing.
     */
    private boolean loading;
    private PullRefreshLayout refreshLayout;
    private Ret<DinnerListExt> extResult;
    public static final int PAGE_SIZE=8;
    /**
     * Static, so one value is shared by every instance and outlives this fragment; false makes
     * setAdapter build a new adapter, and true makes it only notify an existing one.
     */
    public static boolean flag=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls reuse it, so the
        // requests in this block are sent once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @TargetApi(16)
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every row except the one at position 0 gets 30 px of space above it.
                    if (parent.getChildPosition(view) != 0)
                        outRect.top = 30;
                }
            });
            setScrListener();
            initSwipeRefresh(view);
            sendRequestListExt();
        }
        // A reused view may still be attached to its old container, and a View can have only one
        // parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    private void setItemClickListener(){
        myIndexAdapter.setOnItemClickListener(new IndexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The clicked position is used directly as an index into listResult, and that
                // row's dinner_id goes to the detail page in the bundle.
                bundle.putInt("dinner_id", listResult.get(position).dinner_id);
                UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);

            }
        });
    }
    private void setViewClickListener(){
        myIndexAdapter.setOnViewClickListener(new IndexAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                // The owner of the row at the clicked position supplies the member_id of the
                // profile that opens.
                MemberDto m = listResult.get(position).owner;
                UiHelper.personInfo(getContext(), m.member_id);

            }
        });
    }
    public void setScrListener(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A next page is asked for only when scrolling has come to rest, the adapter
                // exists, no page is loading, and the last visible position is the adapter's last
                // one; with 10 items, that is position 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && myIndexAdapter != null && !loading
                        && lastVisibleItem + 1 == myIndexAdapter.getItemCount()) {
                    page_index++;
                    flag=true;
                    loading=true;
                    sendRequestList();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll, so the idle check above sees the last row actually
                // shown.
                lastVisibleItem=layoutManager.findLastVisibleItemPosition();
            }
        });
    }
    /**
     * The list request is chained after the header request succeeds. If the header result is null
     * or has no data, the indicator is hidden and no list is requested.
     */
    private void sendRequestListExt() {
        UiHelper.indicator(getActivity(), true);
        Net.dinner_ListExt(getActivity(),new FutureCallback<Ret<DinnerListExt>>() {
            @Override public void onCompleted(Exception e, Ret<DinnerListExt> result) {
                    if (result==null||result.d==null){
                        UiHelper.indicator(getActivity(), false);
                    }else {
                        // Header data is appended, not replaced; a refresh empties these lists
                        // before calling this method.
                        famous.addAll(result.d.famous);
                        focus.addAll(result.d.focus);
                        sendRequestList();
                    }
            }
        });
    }
    private void sendRequestList(){
        DinnerListDataByIndex p=new DinnerListDataByIndex();
        // page_index and PAGE_SIZE (8) together select which rows the server returns.
        p.page_index=page_index;
        p.page_size= PAGE_SIZE;
        Net.dinner_List(getActivity(), p, new FutureCallback<RetPage<DinnerListData>>() {

            @Override
            public void onCompleted(Exception e, RetPage<DinnerListData> result) {
                UiHelper.indicator(getActivity(), false);
                if (result!=null&&result.d!=null){
                    // Rows are appended, so earlier pages stay in the list; on the first load
                    // setAdapter builds the adapter, and with flag true it only notifies it.
                    listResult.addAll(result.d.list);
                    setAdapter(flag);
                }
                // A page that brought no rows is asked again at the next stop at the bottom.
                if ((result==null||result.d==null||result.d.list.isEmpty())&&page_index>1){
                    // Example: a bottom stop raised page_index to 3 and the reply was empty, so it
                    // drops back to 2 and the next stop asks for 3 again; page 1 is never lowered.
                    page_index--;
                }
                // Cleared on every reply, good or bad, so the next stop at the bottom can load
                // again.
                loading=false;

            }
        });

    }
    private void setAdapter(boolean flag) {
        if (flag && myIndexAdapter != null) {
                myIndexAdapter.notifyDataSetChanged();
        }else {
            // A new adapter needs both click listeners set again, because they are set on the
            // adapter object.
            myIndexAdapter = new IndexAdapter(this, focus, famous, listResult);
            mRecyclerView.setAdapter(myIndexAdapter);
            setItemClickListener();
            setViewClickListener();
        }
    }
    private void initSwipeRefresh(View v) {
            refreshLayout= (PullRefreshLayout) v.findViewById(R.id.swipeRefresh);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                            // Page 1 with flag true keeps the existing adapter, which is only
                            // notified when the new rows arrive.
                            page_index=1;
                            flag=true;
                            if (famous.size()>0) {
                                        famous.clear();
                                    }
                                if (focus.size()>0){
                                        focus.clear();
                                    }
                                if (listResult.size()>0){
                                        listResult.clear();
                                    }
                            // The rows shown go with the lists, until the new ones come.
                            if (myIndexAdapter!=null){
                                myIndexAdapter.notifyDataSetChanged();
                            }
                            sendRequestListExt();
                            // The spinner is hidden right after the request is sent, not in its
                            // callback; the indicator shown by sendRequestListExt marks the wait.
                            refreshLayout.setRefreshing(false);
                        }
                });
        }
}
