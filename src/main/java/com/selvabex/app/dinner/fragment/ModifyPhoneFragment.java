/*
 * Changes the member's bound phone number using an SMS code. A captcha image is loaded from
 * Service/Captcha when the view is built and again on each tap. The code button saves the typed
 * number in mob and requests an SMS code with the captcha text; on success it starts a 60-second
 * countdown on the button. The confirm button sends mob and the typed code to member_EditMobile.
 * On success it updates App's member, broadcasts the action with the number and closes. The code
 * button must come first, because mob is set only there, so the number confirmed is the one the
 * code was sent to.
 */
package com.selvabex.app.dinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;

public class ModifyPhoneFragment extends Fragment implements View.OnClickListener {
    /**
     * Broadcast action sent after a successful change; the new number rides in the extra "phone".
     */
    public static final String action="tjkx.phone.action";
    private ImageView iv_char;
    private EditText mobile,et_char,code;
    /**
     * Created on the first successful send and reused after that; onDestroy cancels it so its
     * ticks stop changing the button once the fragment is gone.
     */
    private CountDownTimer timer;

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Number captured when the code was requested; it stays null until the code button has been
     * pressed.
     */
    private String mob;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("修改绑定手机");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_modify_phone,container,false);
        mobile=(EditText)view.findViewById(R.id.mobile);
        code=(EditText)view.findViewById(R.id.et_code);
        et_char=(EditText)view.findViewById(R.id.et_char);
        iv_char=(ImageView)view.findViewById(R.id.iv_char);

        view.findViewById(R.id.bt_confirm).setOnClickListener(this);
        view.findViewById(R.id.bt_code).setOnClickListener(this);
        iv_char.setOnClickListener(this);

        // Appending the current time makes each load a new URL, so a fresh captcha is fetched
        // instead of an earlier image being reused.
        Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?")+System.currentTimeMillis()).intoImageView(iv_char);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm:
                UiHelper.indicator(getContext(), true);
                Net.member_EditMobile(getContext(), mob, code.getText().toString(), new FutureCallback<Ret>() {
                    @Override
                    public void onCompleted(Exception e, Ret result) {
                        UiHelper.indicator(getContext(), false);
                        // A failed change returns silently with no toast; the screen and its
                        // fields stay as they were.
                        if (result==null||!result.isSuccess()) {
                            return;
                        }
                        MemberDto me = App.getInstance().getMe();
                        if (me != null) {
                            me.mobile = mob;
                            App.getInstance().setMe(me);
                        }
                        // A page already gone has nothing left to tell or close.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent=new Intent(action);
                        intent.putExtra("phone",mob);
                        getActivity().sendBroadcast(intent);
                        getActivity().finish();
                    }
                });
                break;
            case R.id.bt_code:
                final Button btn=(Button)v;
                // The button is disabled at once to block repeat sends while the request is in
                // flight; it is re-enabled on failure or when the countdown ends.
                btn.setEnabled(false);
                mob=mobile.getText().toString();
                Net.service_SendVerifyCode(getActivity(), mob, et_char.getText().toString(), new FutureCallback<Ret>() {
                    @Override
                    public void onCompleted(Exception e, Ret result) {
                        if (result == null || !result.isSuccess()) {
                            btn.setEnabled(true);
                            return;
                        }
                        if (timer==null){
                            // 60000 ms in total, with a tick every 1000 ms; the label shows whole
                            // seconds, so 59999 ms left reads as 59.
                            timer=new CountDownTimer(60000,1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    btn.setText(String.format("%d秒后重新获取",millisUntilFinished / 1000));
                                }

                                @Override
                                public void onFinish() {
                                    btn.setText("获取验证码");
                                    btn.setEnabled(true);
                                }
                            };
                        }
                        // Calling start on the reused timer restarts the full 60 seconds for each
                        // later successful send.
                        timer.start();
                    }
                });
                break;
            case R.id.iv_char:
                // Tapping the captcha image reloads it with a new timestamp.
                Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?")+System.currentTimeMillis()).intoImageView(iv_char);
                break;
        }
    }
}
