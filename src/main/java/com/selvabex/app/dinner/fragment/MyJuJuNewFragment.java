/*
 * Loads a list of dinners through Net.dinner_MyDinner and shows them in a vertical list with a
 * divider between rows, or shows an empty-message label when the list is empty. onCreateView
 * builds the list and starts the request at once. The callback installs the adapter and three
 * click listeners: open a dinner, open its owner's profile, or toggle its favorite flag. Every
 * listener and both favorite helpers index into the same result list by position. The helpers
 * change an entry's favorited flag only after the server confirms, then redraw that one row.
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
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.MyJuJuNewAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerDto;
import com.selvabex.app.dinner.model.MemberDto;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * Opened from MyNewFragment through UiHelper.startGenericActivity with no arguments, so everything
 * it shows comes from the network call.
 */
public class MyJuJuNewFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private TextView tv;
    /**
     * Assigned only when a non-empty result arrives. The favorite helpers call notifyItemChanged
     * on it, and they are reached only through this adapter's image listener, so it is set
     * whenever they run.
     */
    private MyJuJuNewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置Titlebar标题
        getActivity().setTitle("我发起的酒局");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_volume, container, false);

        // This label stays hidden until an empty result swaps it in for the list.
        tv = (TextView) view.findViewById(R.id.tv);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // The divider decoration draws with this paint, so its color and stroke width decide how
        // each line between rows looks.
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).paint(paint).build());

        // Runs on every view creation, so returning to a recreated view fetches the list again.
        sendRequest(view);
        return view;
    }

    /**
     * 加载我发起的酒局，没有数据时显示暂无聚局卷
     */
    private void sendRequest(final View view) {

        // The callback hides the indicator first thing, whatever the outcome.
        UiHelper.indicator(getContext(), true);

        Net.dinner_MyDinner(getContext(), new FutureCallback<RetList<DinnerDto>>() {
            @Override
            public void onCompleted(Exception e, final RetList<DinnerDto> result) {
                UiHelper.indicator(getActivity(),false);

                // A failed request gives a null result and the exception is not read, so on
                // failure the screen keeps its initial state: an empty list and a hidden label.
                if (result != null && result.d!= null) {
                    if (result.d.size()==0) {
                        //这里控制暂无聚局卷时隐藏RecyclerView，显示暂无聚局卷
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("暂无聚局卷");
                    }else{
                        adapter = new MyJuJuNewAdapter(MyJuJuNewFragment.this,result.d);
                        mRecyclerView.setAdapter(adapter);
                        adapter.setOnDetailClickListener(new MyJuJuNewAdapter.OnDetailClickListener() {
                            @Override
                            public void OnDetailClick(View view, int position) {
                                Bundle bundle = new Bundle();
                                // The position reported by the adapter is used directly as an
                                // index into result.d, so rows must keep the same order as that
                                // list.
                                bundle.putInt("dinner_id", result.d.get(position).dinner_id);
                                UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class,bundle);
                            }
                        });
                        adapter.setOnItemClickListener(new MyJuJuNewAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Assumes every dinner carries a non-null owner.
                                MemberDto m = result.d.get(position).owner;
                                Bundle bundle = new Bundle();
                                bundle.putInt("member_id",m.member_id);
                                UiHelper.startGenericActivity(getContext(),MyPersonalFragment.class,bundle);
                            }
                        });
                        adapter.setmOnImageClickListener(new MyJuJuNewAdapter.OnImageClickListener() {
                            @Override
                            public void onImageClick(MyJuJuNewAdapter.IndexViewHolder holder, int position) {

                                // The current flag picks the request: an unfavorited dinner gets
                                // favoritedAdd, a favorited one gets favoritedDelete.
                                if (!result.d.get(position).favorited) {
                                    favoritedAdd(result.d,position);
                                }else{
                                    favoritedDelete(result.d,position);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Sends the add request for the dinner at position. On success it sets that entry's flag to
     * true and redraws only that row. On a null or failed result it only shows a toast and leaves
     * the flag unchanged.
     */
    private void favoritedAdd(final List<DinnerDto> listResult, final int position){

        UiHelper.indicator(getContext(),true);

        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(),false);

                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(),"收藏成功");

                    // The local model is updated instead of reloading the list, so the row's
                    // redraw reads the new flag.
                    listResult.get(position).favorited = true;
                    adapter.notifyItemChanged(position);
                }else{
                    UiHelper.toast(getContext(),"收藏失败");
                }
            }
        });
    }

    /**
     * Mirror of favoritedAdd. On success it clears the flag and redraws the row; on failure only a
     * toast is shown.
     */
    private void favoritedDelete(final List<DinnerDto> listResult, final int position){

        UiHelper.indicator(getContext(),true);

        Net.favorite_Delete(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(),false);

                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(),"取消收藏");

                    listResult.get(position).favorited = false;
                    adapter.notifyItemChanged(position);
                }else{
                    UiHelper.toast(getContext(),"取消失败");
                }
            }
        });
    }

}
