/*
 * A login screen that offers phone-and-password login and WeChat authorization login, with links
 * to password recovery and registration. onCreateView binds the views and sends the four clickable
 * views to onClick, which acts on the view id. Password login calls Net.member_Login. On success
 * it stores the member in App, broadcasts the action string and closes the host activity. WeChat
 * login first runs Wx authorization, copies the returned token into a MemberDtoLoginByWeixin and
 * calls Net.member_LoginByWeixin. On success it stores the token and member, then either opens the
 * phone-binding screen or closes. The progress indicator is shown before each async step and
 * hidden first thing in its callback.
 */
package com.selvabex.app.dinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.busi.Wx;
import com.selvabex.app.dinner.model.MemberDtoLogin;
import com.selvabex.app.dinner.model.MemberDtoLoginByWeixin;
import com.selvabex.app.dinner.model.MemberLogin;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText et_phone,et_password;
    private Button bt_login;
    private TextView tv_registered,tv_forgot_pd;
    private ImageView iv_weixin_login;
    /**
     * Receivers registered for this action string are told of a successful password login; the
     * WeChat path in this class sends no broadcast.
     */
    public static String action="tjkx.login.action";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set on the host activity in onCreate, so it is already in place before the
        // view is built.
        getActivity().setTitle("登录");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user_login,container,false);
        et_phone=(EditText)view.findViewById(R.id.et_phone_number);
        et_password=(EditText)view.findViewById(R.id.et_password);
        bt_login=(Button)view.findViewById(R.id.bt_login);
        tv_forgot_pd=(TextView)view.findViewById(R.id.tv_forgot_password);
        tv_registered=(TextView)view.findViewById(R.id.tv_registered);
        iv_weixin_login=(ImageView)view.findViewById(R.id.iv_weixin_login);
        bt_login.setOnClickListener(this);
        tv_forgot_pd.setOnClickListener(this);
        tv_registered.setOnClickListener(this);
        iv_weixin_login.setOnClickListener(this);
        return view;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_login:
                UiHelper.indicator(getContext(), true);
                // Phone and password are sent exactly as typed, with no local check, so empty
                // fields still reach the server and fail there.
                Net.member_Login(getContext(), et_phone.getText().toString(), et_password.getText().toString(), "", new FutureCallback<Ret<MemberLogin>>() {
                    @Override
                    public void onCompleted(Exception e, Ret<MemberLogin> result) {
                        UiHelper.indicator(getContext(), false);
                        // A null result and a result whose success flag is false get the same
                        // toast; the exception argument is not inspected.
                        if (result==null||!result.isSuccess()) {
                            UiHelper.toast(getContext(), "登录失败");
                            return;
                        }
                        UiHelper.toast(getContext(),"登录成功");
                        // The member is stored before the broadcast, so a receiver that reads
                        // App's member sees the new login.
                        App.getInstance().setMe(result.d.member);//设置个人信息
                        Intent intent=new Intent(action);
                        getActivity().sendBroadcast(intent);//发送登录广播
                        getActivity().finish();
                    }
                });
                break;
            case R.id.tv_forgot_password:
                // Password recovery opens on top of this screen, so going back returns here.
                UiHelper.startGenericActivity(getContext(), FoundPasswordFragemnt.class);
                break;
            case R.id.tv_registered:
                UiHelper.startGenericActivity(getContext(), RegisterFragment.class);
                // Registration replaces this screen: the host activity closes right after starting
                // it.
                getActivity().finish();
                break;
            case R.id.iv_weixin_login://微信授权登录
                UiHelper.indicator(getContext(), true);
                Wx.getInstance().auth(getContext(), new Wx.WxCallback() {
                    @Override
                    protected void onAuth(boolean ok, String error, ServiceDtoWxAccessTokenResult accessToken) {
                        UiHelper.indicator(getContext(), false);
                        if (ok) {
                            // The four token fields from the authorization result are copied one
                            // by one into the request for the server login.
                            MemberDtoLoginByWeixin weixin=new MemberDtoLoginByWeixin();
                            weixin.access_token=accessToken.access_token;
                            weixin.expires_in=accessToken.expires_in;
                            weixin.openid=accessToken.openid;
                            weixin.refresh_token=accessToken.refresh_token;
                            // The indicator was hidden when authorization returned and is shown
                            // again for the second request.
                            UiHelper.indicator(getContext(), true);
                            Net.member_LoginByWeixin(getContext(), weixin, new FutureCallback<Ret<MemberDtoLogin>>() {
                                @Override
                                public void onCompleted(Exception e, Ret<MemberDtoLogin> result) {
                                    UiHelper.indicator(getContext(), false);
                                    if (result==null||result.d==null||!result.isSuccess()) {
                                        UiHelper.toast(getContext(), "登录失败");
                                        return;
                                    }
                                    // The WeChat token is saved only after the server accepts the
                                    // login, so a failed login leaves the stored token unchanged.
                                    App.getInstance().setWxAccessToken(accessToken);//保存接口凭证信息
                                    App.getInstance().setMe(result.d.member);
                                    // An unverified mobile opens the binding screen before the
                                    // host activity closes, so the binding screen is what remains.
                                    if (!result.d.mobile_verified) {//跳转到绑定手机号界面
                                        UiHelper.startGenericActivity(getContext(), LoginBindFragment.class);
                                    }else{
                                        getActivity().finish();
                                    }
                                    getActivity().finish();
                                }
                            });
                        } else {
                            // The error text from the Wx callback is shown unchanged.
                            UiHelper.toast(getContext(), error);
                        }
                    }
                });
                break;
        }
    }
}
