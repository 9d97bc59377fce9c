/*
 * Shows the page after a successful tip and offers ways to share the dinner. On creation it reads
 * the dinner id passed as id, fetches the dinner with dinner_Info and keeps it in data, which
 * every action in onClick reads. The two weiXinShare options differ only in the int they pass, the
 * QQ option calls ShareUtil.qqShare, and the copy option puts the dinner's show link on the
 * clipboard.
 */
package com.selvabex.app.dinner.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.util.ShareUtil;

public class RewardSuccessFragment extends Fragment implements View.OnClickListener {
    private LinearLayout share_friend, share_weixin, share_qq, copy_path;
    private DinnerDtoId data;
    private int id;
    /**
     * Obtained once in onCreate and reused by the copy action.
     */
    private ClipboardManager clipboard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("支付成功");
        // Expects the activity intent to carry the dinner id under id; getInt gives 0 when it is
        // absent.
        id = getActivity().getIntent().getExtras().getInt("id");
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_success, container, false);

        initViews(view);

        // The fetch starts once the views exist; onClick ignores taps that come before it
        // succeeds.
        sendRequest();

        return view;
    }

    private void initViews(View v) {
        share_friend = (LinearLayout) v.findViewById(R.id.layout_share_friend);
        share_weixin = (LinearLayout) v.findViewById(R.id.layout_share_weixin);
        share_qq = (LinearLayout) v.findViewById(R.id.layout_share_qq);
        copy_path = (LinearLayout) v.findViewById(R.id.layout_copy_path);

        share_friend.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        copy_path.setOnClickListener(this);
    }

    /**
     * Every action reads data, which is set only after dinner_Info succeeds; until then a tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (data == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_share_friend:
                ShareUtil.weiXinShare(getActivity(), getResources(), 1, data.dinner_id,
                        data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_weixin:
                ShareUtil.weiXinShare(getActivity(), getResources(), 0, data.dinner_id,
                        data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_qq:
                ShareUtil.qqShare(getActivity(), getResources(), data.dinner_id,
                        data.title, data.place_title, data.picture);
                break;
            case R.id.layout_copy_path:
                // The link is the API URL for Dinner/Show/ followed by the id; for example, id 42
                // gives that URL with 42 appended.
                String uri = Net.getApiUrl("Dinner/Show/") + data.dinner_id;
                // setText replaces whatever the clipboard held before.
                clipboard.setText(uri);
                UiHelper.toast(getContext(), "复制成功");
                break;
            default:
                break;
        }
    }

    private void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Info(getContext(), id, new FutureCallback<Ret<DinnerDtoId>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerDtoId> result) {
                UiHelper.indicator(getContext(), false);
                // A failed fetch leaves data null, so every share action stays inert.
                if (result != null && result.d != null) {
                    data = result.d;
                }
            }
        });
    }
}
