/*
 * Shows member videos in a two-column grid built from the list passed to newInstance. Tapping an
 * item passes that item's mp4s list to UiHelper.showVideoPlayer. When data is null or empty, a
 * centered text is added to the layout's FrameLayout instead, and no layout manager, adapter or
 * listener is set up.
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
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.GridVideoAdapter;
import com.selvabex.app.dinner.model.MemberShowVideos;

import java.util.List;

public class VideoRecycleViewFragment extends BaseFragment {

    RecyclerView mRecycleView;
    private GridVideoAdapter adapter;
    List<MemberShowVideos> data;
    private TextView textView;

    /**
     * The list is kept in a field rather than in the arguments Bundle. An instance created by the
     * system through the no-argument constructor starts with data null and takes the empty branch.
     */
    public static VideoRecycleViewFragment newInstance(List<MemberShowVideos> data) {
        VideoRecycleViewFragment fragment = new VideoRecycleViewFragment();
        fragment.data = data;
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        mRecycleView = (RecyclerView)view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty case returns early, so adapter stays null and no click handling exists for
        // this view.
        if (data == null || data.size() == 0) {
            //弹出提示：暂无数据
            textView = new TextView(getContext());
            textView.setText("暂无视频");
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameLayout.addView(textView);
            return;
        }

        // With a span count of 2 and one span per item, items fill rows left to right: position 3
        // lands in row 1, column 1, counting from zero.
        mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new GridVideoAdapter(this, data);

        mRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridVideoAdapter.OnItemClickListener() {

            @Override
            public void onClickListener(View view, int position) {
                //点击视频播放
                UiHelper.showVideoPlayer(getContext(), data.get(position).mp4s);

            }
        });
    }

    @Override
    public String getTitle() {
        return "聚局视频";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
