/*
 * Lets a logged-in user log out from the settings screen. onCreateView inflates the layout and
 * wires the exit button to this fragment's onClick. onClick checks App.isLogin before sending the
 * logout request through Net. When the server reports success, the callback clears the member held
 * by App, removes all WebView cookies and finishes the host activity. Any other outcome only hides
 * the progress indicator.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;

public class SettingFragment extends Fragment implements View.OnClickListener{
    private TextView tv_person;
    private TextView tv_release;
    private Button bt_login_user;
    private Button bt_exit_user;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes on the host activity, so it is in place before this fragment's view
        // exists.
        getActivity().setTitle("设置");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container,false);

        bt_exit_user = (Button)view.findViewById(R.id.bt_exit_user);
        // The exit button is the only view given a click listener, so it is the only id onClick's
        // switch has to handle.
        bt_exit_user.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_exit_user:

                // When not logged in, only a toast is shown: no request is sent and the indicator
                // is never turned on.
                if (App.isLogin() == false) {
                    UiHelper.toast(getContext(), "您还未登录");
                    return;
                }

                // The indicator is shown before the request and turned off first thing in the
                // callback, whatever the outcome.
                UiHelper.indicator(getContext(), true);
                Net.member_Logout(getContext(),new FutureCallback<Ret>() {
                    @Override
                    public void onCompleted(Exception e, Ret result) {
                        UiHelper.indicator(getContext(),false);
                        // A null result (the request failed, with the cause in e) or a non-success
                        // Ret keeps the member and the open screen unchanged.
                        if (result != null && result.isSuccess()) {
                            UiHelper.toast(getContext(), "已退出当前账号");
                            // The current member is cleared only when one is set, so a second
                            // logout finds nothing to clear.
                            MemberDto me = App.getInstance().getMe();
                            if(me!=null){
                                App.getInstance().setMe(null);
                            }
                            // The login cookie goes too, or App.isLogin() would still hold.
                            CookieManager.getInstance().removeAllCookie();
                            // Finishing comes last, after the member and cookies are gone, so the
                            // screen only closes once local login state has been dropped.
                            getActivity().finish();
                        }
					}
                });
                break;
        }
    }

    private class ExitUser{
        public int e;
        public String m;
    }
}
