/*
 * Shows the user's dinners that Net.dinner_MyDinner returns, page by page, in a RecyclerView with
 * pull-to-refresh and load-more on scroll. The fields list, page_index and flag are shared by the
 * request callback, the refresh listener and the scroll listener. Each response is appended to
 * list. The first non-empty page builds the adapter, and later pages only notify it. Refresh
 * resets to page 1 and clears the rows. Stopping at the last row requests the next page.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.MyJuJuAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的局局
 */
public class MyJuJuFragment extends Fragment {

    private PullRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ImageView iv_return;
    private RecyclerView mRecyclerView;
    private TextView tv_title;
    private MyJuJuAdapter myJuJuAdapter;
    private TextView tv;

    /**
     * Holds every loaded page in order; the adapter and the row click listener read it by
     * position, and refresh clears it.
     */
    private List<DinnerDto> list = new ArrayList<>();

    /**
     * Next page to request, starting at 1; refresh sets it back to 1 and reaching the bottom
     * increments it before the request.
     */
    private int page_index = 1;
    /**
     * Stays false until a refresh or load-more, so setAdapter builds the adapter for the first
     * data and afterwards only calls notifyDataSetChanged.
     */
    private boolean flag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("我的酒局");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_juju, container, false);
        initViews(view);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        initSwipeRefresh();
        setScrListener();
        // A view made again shows the rows the list holds; only a new page asks for them.
        if (myJuJuAdapter == null) {
            sendRequest();
        } else {
            mRecyclerView.setAdapter(myJuJuAdapter);
        }
        return view;
    }

    private void initViews(View v) {
        tv = (TextView) v.findViewById(R.id.tv);
        refreshLayout = (PullRefreshLayout) v.findViewById(R.id.swipeRefresh);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

    }

    private void setAdapter(boolean flag) {
        if (!flag) {
            myJuJuAdapter = new MyJuJuAdapter(getActivity(), list);
            mRecyclerView.setAdapter(myJuJuAdapter);
            myJuJuAdapter.setOnItemClickListener(new MyJuJuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    //点击列表项进入酒局详情
                    Bundle bundle = new Bundle();
                    // Positions index the whole accumulated list, so rows from later pages open
                    // the right dinner_id.
                    bundle.putInt("dinner_id", list.get(position).dinner_id);
                    UiHelper.startGenericActivity(getContext(), WineDetailFragment.class, bundle);
                }
            });
        } else {
            myJuJuAdapter.notifyDataSetChanged();
        }

    }


    private void sendRequest() {

        UiHelper.indicator(getActivity(), true);
        Net.dinner_MyDinner(getActivity(), page_index, new FutureCallback<RetList<DinnerDto>>() {
            @Override
            public void onCompleted(Exception e, RetList<DinnerDto> result) {
                UiHelper.indicator(getActivity(), false);
                if (result == null || result.d == null) {
                    return;
                }
                //暂无聚局
                if (result.d.size() < 1) {
                    // An empty page shows the notice only when nothing is loaded yet; an empty
                    // later page clears the text and keeps the rows.
                    tv.setText(list.isEmpty() ? "暂无聚局" : "");
                } else {
                    tv.setText("");
                    // Pages are appended, e.g. two pages of 10 give 20 rows.
                    list.addAll(result.d);
                    setAdapter(flag);
                }
            }
        });


    }

    private void initSwipeRefresh() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                page_index = 1;
                flag = true;
                // Clearing before the request makes page 1 replace the rows; setRefreshing(false)
                // follows straight after sending, so the spinner hides without waiting for the
                // response.
                list.clear();
                sendRequest();
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * 上拉刷新
     */
    private void setScrListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Example: with 20 items and lastVisibleItem 19, stopping scrolling gives 19 + 1
                // == 20, so the next page is requested.
                super.onScrollStateChanged(recyclerView, newState);
                //0代表是停止滑动
                if (newState == 0 && lastVisibleItem + 1 == myJuJuAdapter.getItemCount()) {
                    //停止滑动时，判断最后一个item是不是显示出来了，如果是就去加载数据
                    page_index++;
                    flag = true;
                    sendRequest();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check compares the current last visible
                // position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }
}
