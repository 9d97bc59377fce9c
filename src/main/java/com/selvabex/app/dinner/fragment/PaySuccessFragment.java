/*
 * Payment confirmation screen for one dinner. onCreate reads the dinner id from the intent extras,
 * and onCreateView builds the views and then asks the server for that dinner's details. When they
 * arrive they are kept in data and the QR code is drawn with Glide. The four buttons then share
 * the dinner through WeChat (called with 1 or 0) or QQ, or copy its show-page URL to the
 * clipboard; until data arrives they do nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.util.ShareUtil;

public class PaySuccessFragment extends Fragment implements View.OnClickListener {

    private ImageView iv_code;
    private LinearLayout share_friend, share_weixin, share_qq, copy_path;
    /**
     * Stays null until dinner_Info returns data. Every click handler reads fields from it, so a
     * tap does nothing until then.
     */
    private DinnerDtoId data = null;
    /**
     * Read with getInt, so a missing "id" extra gives 0.
     */
    private int id;
    private ClipboardManager clipboard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("支付成功");
        id = getActivity().getIntent().getExtras().getInt("id");
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_success, container, false);
        initViews(view);
        // Called after initViews so iv_code exists when the callback draws into it.
        sendRequest();
        return view;
    }

    private void initViews(View v) {
        iv_code = (ImageView) v.findViewById(R.id.iv_code);
        share_friend = (LinearLayout) v.findViewById(R.id.layout_share_friend);
        share_weixin = (LinearLayout) v.findViewById(R.id.layout_share_weixin);
        share_qq = (LinearLayout) v.findViewById(R.id.layout_share_qq);
        copy_path = (LinearLayout) v.findViewById(R.id.layout_copy_path);
        share_friend.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        copy_path.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (data == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_share_friend:
                // The two WeChat buttons differ only in the int passed: 1 here, 0 below; title,
                // place, picture and id are the same.
                ShareUtil.weiXinShare(getActivity(), getResources(), 1, data.dinner_id, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_weixin:
                ShareUtil.weiXinShare(getActivity(), getResources(), 0, data.dinner_id, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_qq:
                ShareUtil.qqShare(getActivity(), getResources(), data.dinner_id, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_copy_path:
                // Built from the API base for "Dinner/Show/" with the dinner id appended, e.g. id
                // 42 ends the URL with "Dinner/Show/42".
                String url = Net.getApiUrl("Dinner/Show/") + data.dinner_id;
                clipboard.setText(url);
                UiHelper.toast(getContext(),"复制成功");
                break;
        }
    }

    private void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Info(getContext(), id, new FutureCallback<Ret<DinnerDtoId>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerDtoId> result) {
                // The indicator is hidden in every case, but a failed request shows no message and
                // leaves data null.
                UiHelper.indicator(getContext(), false);
                if (result != null && result.d != null) {
                    data = result.d;
                    Glide.with(getContext()).load(data.qr_code).into(iv_code);
                }

            }
        });
    }
}
