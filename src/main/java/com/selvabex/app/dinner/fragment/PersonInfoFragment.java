/*
 * Shows another member's profile. The member id comes from the userid query parameter of the
 * hosting activity's intent data. Net.member_Info fetches the profile asynchronously, and its
 * callback fills the avatar, real name and company name views. The loaded name is kept in a field
 * so the chat button can pass both id and name to UiHelper.chat; that button only gets a listener
 * when a userid is present.
 */
package com.selvabex.app.dinner.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;

/**
 * 网友资料页
 * Query 参数 userid = 用户ID
 */
public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_USERID = "userid";
    /**
     * Stays 0 until a non-empty userid is parsed; onClick treats any value not above 0 as no
     * member to chat with.
     */
    private int memberId = 0;
    /**
     * Null until the profile request succeeds, so a chat opened before then receives a null name.
     */
    private String name = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("详细资料");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_info, container, false);
        // Without intent data or a non-empty userid the layout is returned unpopulated and the
        // chat button gets no listener.
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            String userId = uri.getQueryParameter(ARG_USERID);
            if (!TextUtils.isEmpty(userId)) {
                memberId = Integer.valueOf(userId);
                view.findViewById(R.id.chat).setOnClickListener(this);
                final ImageView face = (ImageView) view.findViewById(R.id.face);
                final TextView real_name = (TextView) view.findViewById(R.id.real_name);
                final TextView corp_name = (TextView) view.findViewById(R.id.corp_name);
                UiHelper.indicator(getContext(), true);
                Net.member_Info(getContext(), memberId, new FutureCallback<Ret<MemberDto>>() {
                    @Override
                    public void onCompleted(Exception e, Ret<MemberDto> result) {
                        UiHelper.indicator(getContext(), false);
                        // Views are only filled when a result with a payload comes back and
                        // reports success; otherwise they stay blank, and the indicator has
                        // already been switched off above.
                        if (result != null && result.d != null && result.isSuccess()) {
                            if (!TextUtils.isEmpty(result.d.face)) {
                                Ion.with(getContext()).load(result.d.face).intoImageView(face);
                            }
                            name = result.d.real_name;
                            real_name.setText(result.d.real_name);
                            corp_name.setText(result.d.corp_name);
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (memberId > 0) {
            UiHelper.chat(getContext(), memberId, name);
        }
    }
}
