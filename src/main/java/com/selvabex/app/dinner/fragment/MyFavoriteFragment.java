/*
 * Shows the favorite dinners that Net.favorite_List returns in a vertical RecyclerView, requested
 * once each time the view is built, or a text notice when that list comes back empty. The returned
 * list, result.d, is passed to the adapter, read by position in the three click listeners, and
 * shrunk in place by favoritedDelete. Tapping a row's detail opens WineDetailFragment with that
 * entry's dinner_id. Tapping the row opens its owner's profile. Tapping its image removes the
 * favorite on the server and then from the list and the adapter.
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
import com.selvabex.app.dinner.adapter.FavoriteAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerListFavorite;
import com.selvabex.app.dinner.model.MemberDto;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * 我的收藏聚局卷
 */
public class MyFavoriteFragment extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Set only when a non-empty list arrives; favoritedDelete relies on it, and that method is
     * reached only through this adapter's image listener.
     */
    private FavoriteAdapter adapter;
    private TextView tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("我的收藏");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_my_volume, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv = (TextView) view.findViewById(R.id.tv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Row dividers are drawn with this paint: stroke width 10 in the colorDivider colour,
        // handed to the divider decoration builder.
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).paint(paint).build());
        // The busy indicator is turned off first thing in the callback, so it clears for data, an
        // empty list and a failed request alike.
        UiHelper.indicator(getContext(), true);
        Net.favorite_List(getContext(), new FutureCallback<RetList<DinnerListFavorite>>() {
            @Override
            public void onCompleted(Exception e, final RetList<DinnerListFavorite> result) {
                UiHelper.indicator(getContext(), false);
                // The exception argument is not read; a null result or payload leaves the screen
                // as inflated, with no message.
                if (result == null || result.d == null) {
                    return;
                }
                //暂无聚局卷
                if (result.d.size() == 0) {
                    // INVISIBLE keeps the list's layout space while the notice text is shown in
                    // its place.
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("暂无聚局卷");
                } else {
                    // The adapter gets result.d itself, so the listeners below can index it with
                    // the adapter position they are given.
                    adapter = new FavoriteAdapter(MyFavoriteFragment.this, result.d);
                    mRecyclerView.setAdapter(adapter);
                    //在这里实现点击详情查看详情
                    adapter.setOnDetailClickListener(new FavoriteAdapter.OnDetailClickListener() {
                        @Override
                        public void OnDetailClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("dinner_id", result.d.get(position).dinner_id);
                            UiHelper.startGenericActivity(getActivity(), WineDetailFragment.class, bundle);
                        }
                    });

                    //查看举办人信息
                    adapter.setOnItemClickListener(new FavoriteAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            MemberDto m = result.d.get(position).owner;
                            UiHelper.personInfo(getContext(), m.member_id);
                        }
                    });

                    //接口实现取消收藏
                    adapter.setmOnImageClickListener(new FavoriteAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(FavoriteAdapter.IndexViewHolder holder, int position) {
                            // Passing result.d lets a removal change the same list that the other
                            // two listeners index into.
                            favoritedDelete(result.d, holder, position);

                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Sends the add request for the entry's dinner_id; on success it sets only that model's
     * favorited flag, without notifying the adapter.
     */
    private void favoritedAdd(final List<DinnerListFavorite> listResult, final FavoriteAdapter.IndexViewHolder holder, final int position) {
        Net.favorite_Add(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    listResult.get(position).favorited = true;
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    /**
     * dinner_id is read when the call is made, but position is used again after the response to
     * remove the entry and notify the adapter.
     */
    private void favoritedDelete(final List<DinnerListFavorite> listResult, final FavoriteAdapter.IndexViewHolder holder, final int position) {
        UiHelper.indicator(getContext(), true);
        Net.favorite_Delete(getContext(), listResult.get(position).dinner_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "取消收藏");
                    listResult.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Example: with 5 rows, removing position 2 leaves size 4, so rows 2 and 3 are
                    // rebound to their new positions; removing position 4 leaves size 4 equal to
                    // position, with no rows below to rebind.
                    if (position != listResult.size()) {
                        adapter.notifyItemRangeChanged(position, listResult.size() - position);
                    }
                } else {
                    UiHelper.toast(getContext(), "取消失败");
                }
            }
        });
    }
}
