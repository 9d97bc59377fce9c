/*
 * Second step of password recovery. It takes the phone number and verification code from the
 * launching intent, asks for a new password twice, and sends it to the server. The button checks
 * that both fields are non-empty and equal, then calls the reset with the phone, the password and
 * the code. A success closes the activity, and either outcome shows a toast.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;

public class ConfirmPasswordFragment extends Fragment {

    private EditText et_1, et_2;
    private Button bt_complete;
    private String phone, code;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("找回密码");
        // The keys phone and verify_code match the bundle built by the first recovery step; a
        // missing extra leaves the field null, and null is what gets passed to the reset call.
        phone = getActivity().getIntent().getStringExtra("phone");
        code = getActivity().getIntent().getStringExtra("verify_code");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_password, container, false);
        et_1=(EditText)view.findViewById(R.id.et_1);
        et_2=(EditText)view.findViewById(R.id.et_2);
        bt_complete=(Button)view.findViewById(R.id.bt_complete);
        bt_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and return at the first failure, so each tap shows at
                // most one warning.
                if (TextUtils.isEmpty(et_1.getText())) {
                    UiHelper.toast(getContext(), "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(et_2.getText())) {
                    UiHelper.toast(getContext(), "请确认密码");
                    return;
                }
                // Compares the full strings, so a difference in case or trailing spaces counts as
                // a mismatch.
                if (!et_1.getText().toString().equals(et_2.getText().toString())) {
                    UiHelper.toast(getContext(), "密码不一致");
                    return;
                }
                UiHelper.indicator(getContext(), true);
                // Both fields hold the same text at this point; et_2 is the one sent.
                Net.member_ResetPassword(getContext(), phone, et_2.getText().toString(), code, new FutureCallback<Ret>() {
                    @Override
                    public void onCompleted(Exception e, Ret result) {
                        UiHelper.indicator(getContext(), false);
                        if(result!=null&&result.isSuccess()){
                            UiHelper.toast(getContext(), "修改成功");
                            // On success the whole host activity closes, not just this fragment.
                            getActivity().finish();
                        }else{
                            UiHelper.toast(getContext(), "修改失败");
                        }
                    }
                });
            }
        });
        return view;
    }
}
