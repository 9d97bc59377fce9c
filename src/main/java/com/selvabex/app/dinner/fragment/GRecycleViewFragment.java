/*
 * Shows a two-column grid of member albums handed in through newInstance, or a centered text line
 * when that list is null or empty. The list is kept in a plain field rather than in the arguments,
 * and onViewCreated uses it to choose between the two displays.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.adapter.GridAdapter;
import com.selvabex.app.dinner.model.MemberShowAlbums;

import java.util.List;

public class GRecycleViewFragment extends BaseFragment {


    RecyclerView mRecycleView;
    List<MemberShowAlbums> data;
    private GridAdapter adapter;
    private TextView textView;

    public static GRecycleViewFragment newInstance(List<MemberShowAlbums> data) {
        GRecycleViewFragment fragment = new GRecycleViewFragment();
        // Stored as a field rather than in the arguments bundle, so the data exists only on this
        // instance.
        fragment.data = data;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        mRecycleView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list and an empty list are handled alike: the grid gets no layout manager or
        // adapter, and a text view is added to the frame layout instead.
        if (data == null || data.size() == 0) {
            textView = new TextView(getContext());
            textView.setText("暂无相册");
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameLayout.addView(textView);
        } else {
            // Two items per row.
            mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new GridAdapter(this, data);
            mRecycleView.setAdapter(adapter);
        }


    }

    @Override
    public String getTitle() {
        return "聚局相册";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
