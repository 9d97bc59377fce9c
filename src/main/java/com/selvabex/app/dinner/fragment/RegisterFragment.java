/*
 * Registers a new account through a chain of asynchronous requests. The user reloads a captcha
 * image as needed, then requests an SMS code with phone number and captcha text; on success the
 * send button stays disabled for a 60-second countdown. Completing calls sendRegister, which
 * submits phone, password and code through Net.member_Login. On success sendPersonalInfo uploads a
 * default avatar, then sendRequest saves name, company, title and the uploaded image via
 * Net.member_Edit. A second login with an empty code then stores the member in App and closes the
 * activity, and each step starts only from the previous step's success callback.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDtoEdit;
import com.selvabex.app.dinner.model.MemberLogin;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;
import com.selvabex.app.dinner.util.ImageTools;

import java.io.File;
import java.util.List;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private Button bt_complete, bt_send_code;
    private EditText et_phone, et_code, et_password, et_char;
    private TextView tv_real_name, tv_job_title, tv_corp_name;
    private ImageView iv_char;
    /**
     * Created lazily on the first successful code send and then reused, so later sends restart the
     * same countdown rather than building another.
     */
    private CountDownTimer timer = null;
    /**
     * Local path of the avatar file to upload; reset on every sendPersonalInfo call.
     */
    private String mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("注册");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        et_phone = (EditText) view.findViewById(R.id.et_phone_number);
        et_char = (EditText) view.findViewById(R.id.et_char);
        iv_char = (ImageView) view.findViewById(R.id.iv_char);
        et_code = (EditText) view.findViewById(R.id.et_code);
        bt_send_code = (Button) view.findViewById(R.id.bt_code);
        et_password = (EditText) view.findViewById(R.id.et_password);
        bt_complete = (Button) view.findViewById(R.id.bt_complete);
        iv_char.setOnClickListener(this);
        bt_send_code.setOnClickListener(this);
        bt_complete.setOnClickListener(this);
        tv_real_name = (TextView) view.findViewById(R.id.real_name);
        tv_corp_name = (TextView) view.findViewById(R.id.corp_name);
        tv_job_title = (TextView) view.findViewById(R.id.job_title);
        // Appending the current time in milliseconds gives every captcha load a distinct URL, so a
        // fresh image is requested each time; tapping the image repeats the same load.
        Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis()).intoImageView(iv_char);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_char:
                Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis()).intoImageView(iv_char);
                break;
            case R.id.bt_code:
                // Phone and captcha text are both required; the button is disabled before the
                // request so a second tap cannot send again while it is in flight.
                if (TextUtils.isEmpty(et_phone.getText())) {
                    UiHelper.toast(getContext(), "请输入手机号");
                } else if (TextUtils.isEmpty(et_char.getText())) {
                    UiHelper.toast(getContext(), "请填入字符");
                } else {
                    bt_send_code.setEnabled(false);
                    UiHelper.indicator(getContext(), true);
                    Net.service_SendVerifyCode(getActivity(), et_phone.getText().toString(), et_char.getText().toString(), new FutureCallback<Ret>() {
                        @Override
                        public void onCompleted(Exception e, Ret result) {
                            UiHelper.indicator(getContext(), false);
                            // On failure the button is enabled again at once; on success it stays
                            // disabled until the countdown's onFinish re-enables it.
                            if (result != null && result.isSuccess()) {
                                if (timer == null) {
                                    timer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            // l is the remaining time in milliseconds, e.g. 45000
                                            // ms left shows 45 seconds.
                                            bt_send_code.setText(String.format("%d秒后重新获取", l / 1000));
                                        }

                                        @Override
                                        public void onFinish() {
                                            bt_send_code.setText("获取验证码");
                                            bt_send_code.setEnabled(true);
                                        }
                                    };
                                }
                                timer.start();
                            } else {
                                bt_send_code.setEnabled(true);
                            }
                        }
                    });
                }
                break;
            case R.id.bt_complete:
                // Only name, company and title are checked here; phone, password and code go to
                // sendRegister as typed, even if empty.
                if (TextUtils.isEmpty(tv_real_name.getText())) {
                    UiHelper.toast(getContext(), "请输入姓名");
                } else if (TextUtils.isEmpty(tv_corp_name.getText())) {
                    UiHelper.toast(getContext(), "请输入单位名称");
                } else if (TextUtils.isEmpty(tv_job_title.getText())) {
                    UiHelper.toast(getContext(), "请输入职务");
                } else {
                    sendRegister();
                }
                break;
        }
    }

    private void sendRegister() {
        UiHelper.indicator(getContext(), true);
        // Registration is submitted through the login endpoint together with the SMS code; only
        // success moves on to the avatar upload.
        Net.member_Login(getContext(), et_phone.getText().toString(), et_password.getText().toString(), et_code.getText().toString(), new FutureCallback<Ret<MemberLogin>>() {
            @Override
            public void onCompleted(Exception e, Ret<MemberLogin> result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "注册成功");
                    sendPersonalInfo();
                } else {
                    UiHelper.toast(getContext(), "注册失败");
                }
            }
        });
    }

    private void sendPersonalInfo() {
        mData = "";
        // Without mounted external storage no icon is saved and mData stays empty, yet the upload
        // request is still sent with it.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File file = new File(Environment.getExternalStorageDirectory(), "tjkx/image");
            if (!file.exists()) {
                file.mkdirs();
            }
            ImageTools.saveIcon(getContext(), R.drawable.defult_face);
            mData = Environment.getExternalStorageDirectory() + "/tjkx/image/default.png";
        }
        // Upload map with a single entry, the key edit_face mapped to the local avatar path.
        KV pathKv = KV.create(1).set("edit_face", mData);
        UiHelper.indicator(getContext(), true);
        Net.service_UploadImage(getContext(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
            @Override
            public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.d != null && result.isSuccess()) {
                    // Only the first returned image is used, and its original URL becomes the
                    // member's face.
                    sendRequest(result.d.get(0).original);
                } else {
                    Toast.makeText(getContext(), "设置默认头像失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sendRequest(String path) {
        String corp = tv_corp_name.getText().toString();
        String job = tv_job_title.getText().toString();
        String name = tv_real_name.getText().toString();
        // The fields are read from the text views at send time, after the register and upload
        // round-trips, so any edits made meanwhile are what gets saved.
        MemberDtoEdit p = new MemberDtoEdit();
        p.corp_name = corp;
        p.face = path;
        p.job_title = job;
        p.real_name = name;
        UiHelper.indicator(getContext(), true);
        Net.member_Edit(getContext(), p, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result != null && result.isSuccess()) {
                    // The second login uses phone and password with an empty code to get the
                    // logged-in member; the indicator is not switched on for this call, only
                    // switched off again in its callback.
                    Net.member_Login(getContext(), et_phone.getText().toString(), et_password.getText().toString(), "", new FutureCallback<Ret<MemberLogin>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<MemberLogin> result) {
                            UiHelper.indicator(getContext(), false);
                            if (result != null && result.isSuccess()) {
                                UiHelper.toast(getContext(), "已自动登录");
                                // Stores the member from the login payload as the current user
                                // before the registration activity is closed.
                                App.getInstance().setMe(result.d.member);
                                getActivity().finish();
                            } else {
                                UiHelper.toast(getContext(), "自动登录失败");
                            }
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "设置信息失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
