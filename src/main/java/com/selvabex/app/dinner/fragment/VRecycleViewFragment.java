/*
 * Shows a vertical list of dinners passed in through newInstance. The user can open a dinner's
 * detail, open its owner's profile or toggle a favorite. The data list is handed by reference to
 * VRecycleViewAdapter. The favorite callbacks change the favorited flag on those same objects and
 * then call notifyDataSetChanged, so the adapter redraws from the updated list. When data is null
 * or empty, a centered text is added to the layout's FrameLayout instead, and no layout manager,
 * adapter or listener is set up.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.VRecycleViewAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.MemberShowDinners;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class VRecycleViewFragment extends BaseFragment {

    RecyclerView mRecycleView;

    private VRecycleViewAdapter adapter;
    List<MemberShowDinners> data;
    private TextView textView;

    /**
     * data is stored in a field, not in the arguments Bundle. It is only present on instances made
     * here: an instance created by the system through the no-argument constructor has data null
     * and takes the empty branch.
     */
    public static VRecycleViewFragment newInstance(List<MemberShowDinners> data) {
        VRecycleViewFragment fragment = new VRecycleViewFragment();
        fragment.data = data;
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // The RecyclerView is only looked up here; it is configured in onViewCreated, after the
        // empty check.
        mRecycleView = (RecyclerView)view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list and an empty list are treated the same: the text is shown and the method
        // returns before any adapter exists.
        if (data == null || data.size() == 0) {
            //弹出提示：暂无数据
            textView = new TextView(getContext());
            textView.setText("暂无聚局");
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameLayout.addView(textView);
            return;
        }

        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        Paint paint = new Paint();
        // The divider decoration draws with this paint, so its 10 px stroke width and divider
        // color give each line its thickness and color.
        paint.setStrokeWidth(10.0f);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        //水平布局RecycleView间距
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .paint(paint)
                .build();
        mRecycleView.addItemDecoration(decoration);

        adapter = new VRecycleViewAdapter(this, data);
        mRecycleView.setAdapter(adapter);
        adapter.setOnDetailClickListener(new VRecycleViewAdapter.OnDetailClickListener() {
            @Override
            public void OnDetailClick(View view, int position) {
                //跳转到聚局详细界面
                Bundle bundle = new Bundle();
                // position indexes data directly, which works because the adapter was built from
                // this same list.
                bundle.putInt("dinner_id", data.get(position).dinner_id);
                UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);
            }
        });

        adapter.setOnItemClickListener(new VRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转到该用户详细界面
                MemberDto m = data.get(position).owner;
                UiHelper.personInfo(getContext(), m.member_id);
            }
        });
        adapter.setmOnImageClickListener(new VRecycleViewAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(VRecycleViewAdapter.IndexViewHolder holder, int position) {
                // The item's current flag picks the request: false sends favorite_Add, true sends
                // favorite_Delete. A second tap before the reply arrives sees the old flag and
                // sends the same request again.
                if (!data.get(position).favorited) {
                    favoritedAdd(data, holder, position);
                } else {
                    favoritedDelete(data, holder, position);
                }
            }
        });
    }

    /**
     * The flag is set to true only after the server confirms. On failure, or on a null result, it
     * keeps its old value and only a failure toast is shown.
     */
    private void favoritedAdd(final List<MemberShowDinners> listResult, VRecycleViewAdapter.IndexViewHolder view , final int position) {
        UiHelper.indicator(getContext(), true);
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    listResult.get(position).favorited = true;
                    // notifyDataSetChanged rebinds every visible row, not just the tapped one, so
                    // the row at position picks up the new flag.
                    adapter.notifyDataSetChanged();
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    /**
     * Mirrors favoritedAdd: the flag is set to false only on a successful reply, and otherwise it
     * stays true.
     */
    private void favoritedDelete(final List<MemberShowDinners> listResult, VRecycleViewAdapter.IndexViewHolder view , final int position) {
        UiHelper.indicator(getContext(), true);
        Net.favorite_Delete(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "取消收藏");
                    listResult.get(position).favorited = false;
                    adapter.notifyDataSetChanged();
                } else {
                    UiHelper.toast(getContext(), "取消失败");
                }
            }
        });
    }


    @Override
    public String getTitle() {
        return "近期聚局";
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
