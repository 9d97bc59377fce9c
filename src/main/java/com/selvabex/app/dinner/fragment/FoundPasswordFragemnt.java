/*
 * First step of password recovery. The user enters a phone number and the characters of an image
 * captcha, requests an SMS code, then enters the code and moves on. Clicks on the captcha image
 * and on both buttons go through one onClick switch. Requesting a code stores the phone number in
 * a field and, on success, starts a 60-second countdown that keeps the request button disabled.
 * The next button passes that stored phone and the typed code to ConfirmPasswordFragment in a
 * bundle.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;

public class FoundPasswordFragemnt extends Fragment implements View.OnClickListener {

    private EditText et_phone, et_char, et_code;
    private ImageView iv_char;
    private Button bt_code, bt_next;
    /**
     * Created on the first successful code request and reused afterwards; each start runs the same
     * countdown again from the beginning.
     */
    private CountDownTimer timer;
    /**
     * Set only when a code is requested, so the next step receives the number used for that
     * request, not whatever the field holds later.
     */
    private String phone;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("找回密码");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found_password, container, false);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_char = (EditText) view.findViewById(R.id.et_char);
        iv_char = (ImageView) view.findViewById(R.id.iv_char);
        et_code = (EditText) view.findViewById(R.id.et_code);
        bt_code = (Button) view.findViewById(R.id.bt_code);
        bt_next = (Button) view.findViewById(R.id.bt_next);

        iv_char.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // The current time in milliseconds is appended as the query, so each load uses a distinct
        // URL and fetches a new captcha image.
        Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis()).intoImageView(iv_char);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_char:
                // Tapping the image loads a new captcha in the same way.
                Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis()).intoImageView(iv_char);
                break;
            case R.id.bt_code:
                if (TextUtils.isEmpty(et_phone.getText())) {
                    UiHelper.toast(getContext(), "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(et_char.getText())) {
                    UiHelper.toast(getContext(), "请填入字符");
                    return;
                }
                // Disabled before the request so repeated taps send no further codes; it is
                // enabled again on failure or when the countdown ends.
                bt_code.setEnabled(false);
                UiHelper.indicator(getContext(), true);
                phone = et_phone.getText().toString();
                Net.service_SendVerifyCode(getActivity(), phone, et_char.getText().toString(), new FutureCallback<Ret>() {
                    @Override
                    public void onCompleted(Exception e, Ret result) {
                        UiHelper.indicator(getContext(), false);
                        if (result != null && result.isSuccess()) {
                            if (timer == null) {
                                // Runs for 60 * 1000 ms with a tick every 1000 ms;
                                // millisUntilFinished / 1000 drops the fraction, so 42,700 ms left
                                // shows 42.
                                timer = new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        bt_code.setText(String.format("%d秒后重新获取", millisUntilFinished / 1000));
                                    }

                                    @Override
                                    public void onFinish() {
                                        bt_code.setText("获取验证码");
                                        bt_code.setEnabled(true);
                                    }
                                };
                            }
                            timer.start();
                        } else {
                            // A failed send releases the button at once, with no countdown.
                            bt_code.setEnabled(true);
                        }
                    }
                });

                break;
            case R.id.bt_next:
                if (TextUtils.isEmpty(et_phone.getText())) {
                    UiHelper.toast(getContext(), "请输入手机号");
                    return;
                }
                // The captcha text is checked here but not passed on; only the stored phone and
                // the code go into the bundle.
                if (TextUtils.isEmpty(et_char.getText())) {
                    UiHelper.toast(getContext(), "请填入字符");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText())) {
                    UiHelper.toast(getContext(), "请输入验证码");
                    return;
                }
                Bundle bundle=new Bundle();
                bundle.putString("phone",phone);
                bundle.putString("verify_code",et_code.getText().toString());
                // ConfirmPasswordFragment reads these values from its activity's intent under the
                // same keys.
                UiHelper.startGenericActivity(getContext(),ConfirmPasswordFragment.class,bundle);
                break;
        }
    }
}
