/*
 * Success screen shown after a dinner is created, keyed by dinner_id from the activity's intent.
 * On view creation it fetches the dinner's details into data, which the three share buttons need.
 * The wine, menu and dynamic buttons open their publishing screens with the same id and register
 * broadcastReceiver for that screen's action. A returning success broadcast then rewrites the
 * banner text in tv. The copy button puts the dinner's show URL on the clipboard, and onDestroy
 * unregisters the receiver.
 */
package com.selvabex.app.dinner.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.util.ShareUtil;

public class ReleaseSuccessFragment extends Fragment implements View.OnClickListener {

    private int dinnerId;
    /**
     * Passed to each follow-up screen, so each one reads the same dinner_id this one did.
     */
    private Bundle idBundle;
    private LinearLayout
            layout_wine,//酒单
            layout_menu,//菜单
            layout_dynamic,//发布动态
            share_friend,//分享朋友圈
            share_weixin,//分享微信好友
            share_qq,//分享朋友QQ
            copy_path;//复制路径
    private DinnerDtoId data = null;
    private TextView tv;
    private ClipboardManager clipboard;
    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("\u6d3b\u52a8\u6210\u529f");
        // getExtras() must be non-null; a missing dinner_id key reads as 0, which the copy button
        // later reports as failure.
        dinnerId = getActivity().getIntent().getExtras().getInt("dinner_id");
        idBundle = new Bundle();
        idBundle.putInt("dinner_id", dinnerId);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_success, container, false);
        initViews(view);
        addListeners();
        // The info request is sent each time the view is created; until it returns, data stays
        // null.
        sendRequest();
        return view;
    }

    private void initViews(View v) {
        tv = (TextView) v.findViewById(R.id.tv);
        layout_wine = (LinearLayout) v.findViewById(R.id.layout_wine);
        layout_menu = (LinearLayout) v.findViewById(R.id.layout_menu);
        layout_dynamic = (LinearLayout) v.findViewById(R.id.layout_dynamic);
        share_friend = (LinearLayout) v.findViewById(R.id.layout_share_friend);
        share_weixin = (LinearLayout) v.findViewById(R.id.layout_share_weixin);
        share_qq = (LinearLayout) v.findViewById(R.id.layout_share_qq);
        copy_path = (LinearLayout) v.findViewById(R.id.layout_copy_path);
    }

    private void addListeners() {
        layout_wine.setOnClickListener(this);
        layout_menu.setOnClickListener(this);
        layout_dynamic.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        copy_path.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        IntentFilter filter;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        // data stays null until dinner_Info returns. The shares read its title, place_title and
        // picture, so until then they do nothing.
        if (data == null && (v == share_friend || v == share_weixin || v == share_qq)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_wine://发布酒单
                //跳转到下一个页面
                UiHelper.startGenericActivity(getActivity(), ReleaseWineFragment.class, idBundle);
                filter = new IntentFilter("tjkx.ReleaseWineFragment.action");
                // Registered on the activity, so the publishing screen's broadcast with this
                // action reaches tv; onDestroy unregisters it.
                getActivity().registerReceiver(broadcastReceiver, filter);
                break;
            case R.id.layout_menu://发布菜单
                //跳转到下一个页面
                UiHelper.startGenericActivity(getActivity(), ReleaseMenuFragment.class, idBundle);
                filter = new IntentFilter(ReleaseMenuFragment.action);
                getActivity().registerReceiver(broadcastReceiver, filter);
                break;
            case R.id.layout_dynamic://发布动态
                //跳转到下一个页面
                UiHelper.startGenericActivity(getActivity(), ReleaseDynamicFragment.class, idBundle);
                filter = new IntentFilter("tjkx.ReleaseDynamicFragment.action");
                getActivity().registerReceiver(broadcastReceiver, filter);
                break;
            case R.id.layout_share_friend:
                // The two WeChat shares differ only in the int passed: 1 for the friend-circle
                // entry, 0 for the friend entry.
                ShareUtil.weiXinShare(getActivity(), getResources(), 1, dinnerId, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_weixin:
                ShareUtil.weiXinShare(getActivity(), getResources(), 0, dinnerId, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_share_qq:
                ShareUtil.qqShare(getActivity(), getResources(), dinnerId, data.title, data.place_title, data.picture);
                break;
            case R.id.layout_copy_path:
                // Built from the id alone, so it works without data; id 42 appends 42 to the
                // Dinner/Show/ API URL.
                String uri = Net.getApiUrl("Dinner/Show/") + dinnerId;
                //将链接复制到剪贴板
                clipboard.setText(uri);
                // The link is copied even for id 0; only the toast tells success from failure.
                if (dinnerId != 0) {
                    UiHelper.toast(getContext(), "\u590d\u5236\u6210\u529f");
                } else {
                    UiHelper.toast(getContext(), "\u590d\u5236\u5931\u8d25");
                }
                break;
        }
    }


    /**
     * 信息请求
     */
    private void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Info(getContext(), dinnerId, new FutureCallback<Ret<DinnerDtoId>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerDtoId> result) {
                // The indicator is hidden on any reply; a null result or d leaves data null, so
                // the shares stay inert.
                UiHelper.indicator(getContext(), false);
                if (result == null || result.d == null) {
                    return;
                }
                data = result.d;
            }
        });
    }

    /**
     * 广播，动态更新提示文字
     * wine     -1~表示酒单发布成功
     * menu     -2~表示菜单发布成功
     * dynamic  -3~表示动态发布成功
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 for a missing key, so only the key the sender set matches: a menu
            // broadcast carries menu = -2, and the wine and dynamic checks read 0.
            if (intent.getExtras().getInt("wine") == -1) {
                tv.setText("\u9152\u5355\u53d1\u5e03\u6210\u529f");
            }
            if (intent.getExtras().getInt("menu") == -2) {
                tv.setText("\u83dc\u5355\u53d1\u5e03\u6210\u529f");
            }
            if (intent.getExtras().getInt("dynamic") == -3) {
                tv.setText("\u52a8\u6001\u53d1\u5e03\u6210\u529f");
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when no publishing button was tapped; the catch absorbs that.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
