/*
 * Lists the member's dinner tickets. Each time the view is created it shows the indicator and asks
 * the server for the tickets. A failed or empty reply hides the list and shows placeholder text;
 * otherwise a MyVolumAdapter is built from the reply. Tapping an item opens MyVolumeDetailFragment
 * with that ticket in a bundle under "result".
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
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.MyVolumAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerDtoTicket;

/**
 * 功    能:我的页面的“聚局卷”
 */

public class MyVolumeFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private MyVolumAdapter myVolumAdapter;
    private TextView tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("聚局卷");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_volume, container, false);
        tv=(TextView)view.findViewById(R.id.tv);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on every view creation, so returning to this fragment reloads the list from the
        // server.
        sendRequest();

        return view;
    }

    private void sendRequest() {
        UiHelper.indicator(getActivity(), true);
        Net.dinner_MyTicket(getActivity(), new FutureCallback<RetList<DinnerDtoTicket>>() {
            @Override
            public void onCompleted(Exception e, final RetList<DinnerDtoTicket> result) {
                UiHelper.indicator(getActivity(), false);
                // A null reply, a null list and an empty list all show the same placeholder; the
                // exception is not checked separately.
                if (result == null || result.d == null || result.d.size()<1)
                {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("暂无聚局卷");
                }else{
                    // The adapter gets the whole reply; item positions index the same result.d
                    // list.
                    myVolumAdapter = new MyVolumAdapter(getActivity(), result);
                    mRecyclerView.setAdapter(myVolumAdapter);
                    myVolumAdapter.setOnItemClickListener(new MyVolumAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // result is final so the listener can capture it; the detail screen
                            // reads this ticket back under the same key.
                            bundle.putSerializable("result",result.d.get(position));
                            UiHelper.startGenericActivity(getContext(), MyVolumeDetailFragment.class, bundle);
                        }
                    });
                }


            }
        });
    }
}
