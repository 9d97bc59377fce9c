/*
 * A WeChat-only login screen. Its one button runs Wx authorization. The returned token fields are
 * copied into a MemberDtoLoginByWeixin and sent with Net.member_LoginByWeixin. On success the
 * token and member are stored in App. A member with a verified mobile is taken to MainActivity;
 * any other member goes to the phone-binding screen. The host activity closes in both cases.
 * Failures show a toast and leave the screen open.
 */
package com.selvabex.app.dinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.MainActivity;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.busi.Wx;
import com.selvabex.app.dinner.model.MemberDtoLogin;
import com.selvabex.app.dinner.model.MemberDtoLoginByWeixin;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;

/**
 * 微信授权登录
 */

public class LoginWXFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.iv_login_weixin).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click lands here without an id check; only iv_login_weixin is registered as a
        // listener.
        UiHelper.indicator(getContext(), true);
        Wx.getInstance().auth(getContext(), new Wx.WxCallback() {
            @Override
            protected void onAuth(boolean ok, String error, ServiceDtoWxAccessTokenResult accessToken) {
                // The indicator is hidden before branching, so it is off on both the success and
                // the error outcome of authorization.
                UiHelper.indicator(null, false);
                if (ok) {
                    MemberDtoLoginByWeixin weixin=new MemberDtoLoginByWeixin();
                    weixin.access_token=accessToken.access_token;
                    weixin.expires_in=accessToken.expires_in;
                    weixin.openid=accessToken.openid;
                    weixin.refresh_token=accessToken.refresh_token;
                    UiHelper.indicator(getContext(), true);
                    Net.member_LoginByWeixin(getContext(), weixin, new FutureCallback<Ret<MemberDtoLogin>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<MemberDtoLogin> result) {
                            UiHelper.indicator(null, false);
                            // result.d is checked because both the member and mobile_verified are
                            // read from it below.
                            if (result==null||result.d==null||!result.isSuccess()) {
                                UiHelper.toast(getContext(), "登录失败");
                                return;
                            }

                            // The token is stored only after the server accepts the login; a
                            // rejected login leaves App's stored token unchanged.
                            App.getInstance().setWxAccessToken(accessToken);
                            App.getInstance().setMe(result.d.member);
                            // A verified mobile leads straight to the main screen; an unverified
                            // one must bind a phone first.
                            if (result.d.mobile_verified) {//跳转到主页
                                Intent intent=new Intent(getContext(), MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }else{//跳转到绑定手机号页面
                                UiHelper.startGenericActivity(getContext(), LoginBindFragment.class);
                                getActivity().finish();
                            }
                        }
                    });
                } else {
                    // The error text from the Wx callback is shown as is, and the user can tap
                    // again.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
