/*
 * Lists the members passed in the activity intent under "buyer_data" in a vertical RecyclerView.
 * Tapping a member opens MyPersonalFragment for that member in a generic host activity. The
 * activity title is set to a fixed string on creation.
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

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.BuyerAdapter;
import com.selvabex.app.dinner.model.MemberDto;

import java.util.List;

public class BuyerFragment extends Fragment {
    private RecyclerView mRecycleView;
    private BuyerAdapter adapter;
    private List<MemberDto> data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("参加酒局的人");
        // Unchecked cast from the intent extra. The list is read once per fragment creation.
        data = (List<MemberDto>) getActivity().getIntent().getSerializableExtra("buyer_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        mRecycleView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new BuyerAdapter(this, data);
        mRecycleView.setAdapter(adapter);
        // The position reported by the adapter is used directly as an index into data, so the
        // adapter's item order must match data.
        adapter.setOnItemClickListener(new BuyerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                Bundle b = new Bundle();
                // Only the member's id is passed, under the key "member_id", inside the bundle
                // given to the profile fragment.
                b.putInt("member_id", data.get(position).member_id);
                UiHelper.startGenericActivity(getContext(), MyPersonalFragment.class, b);
            }
        });
        return view;
    }
}
