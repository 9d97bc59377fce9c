/*
 * Lets a user tip a dinner's host by choosing one of four price tiers and the Alipay or Wxpay
 * channel, optionally writing a comment, then paying. Loading is chained: dinner_Info fills data
 * and the host name, and only after that does dinner_Tip fill tipData and the four price labels.
 * The complete button posts the comment and starts payment through Pay, and a successful payment
 * opens RewardSuccessFragment with the dinner id. price, title and tipId hold the chosen tier and
 * isAlipay and isWxpay the chosen channel; onClick sets them and pay reads them.
 */
package com.selvabex.app.dinner.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.model.DinnerTip;
import com.selvabex.app.dinner.pay.Pay;

import java.util.List;

public class RewardFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout layout1, layout2, layout3, layout4;
    private TextView tv1, tv2, tv3, tv4;
    private ImageView wxPay, aliPay;
    private EditText comment;
    private Button complete;
    /**
     * 0 means no tier chosen; the complete button refuses to pay while it is 0.
     */
    private int price = 0;
    /**
     * At most one is true after the pay icon taps; both false means no channel is chosen yet.
     */
    private boolean isAlipay, isWxpay;
    private int dinnerId, tipId;
    private TextView name;
    /**
     * Dinner info from dinner_Info; pay reads the owner's member_id and the place_title from it.
     */
    private Ret<DinnerDtoId> data;
    /**
     * The four tiers in layout order; set only when the server returns exactly four.
     */
    private List<DinnerTip> tipData;
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("打赏");
        // getInt yields 0 when dinner_id is absent from the extras.
        dinnerId = getActivity().getIntent().getExtras().getInt("dinner_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);

        layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        layout3 = (RelativeLayout) view.findViewById(R.id.layout3);
        layout4 = (RelativeLayout) view.findViewById(R.id.layout4);
        tv1 = (TextView) view.findViewById(R.id.textView1);
        tv2 = (TextView) view.findViewById(R.id.textView2);
        tv3 = (TextView) view.findViewById(R.id.textView3);
        tv4 = (TextView) view.findViewById(R.id.textView4);
        name = (TextView) view.findViewById(R.id.tv_name);
        comment = (EditText) view.findViewById(R.id.et_comment);
        wxPay = (ImageView) view.findViewById(R.id.wxPay);
        aliPay = (ImageView) view.findViewById(R.id.aliPay);
        complete = (Button) view.findViewById(R.id.bt_complete);

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        wxPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        complete.setOnClickListener(this);

        // Starts the chained load of dinner info and then tiers.
        sendRequest();

        return view;
    }

    /**
     * View.setBackground exists only from API 16 on, hence the annotation.
     */
    @TargetApi(16)
    @Override
    public void onClick(View v) {
        // A tier can only be chosen once the tiers have loaded.
        if (tipData == null && (v == layout1 || v == layout2 || v == layout3 || v == layout4)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout1:
                layout1.setBackground(getResources().getDrawable(R.color.colorReward_selected));
                layout2.setBackground(getResources().getDrawable(R.color.colorReward));
                layout3.setBackground(getResources().getDrawable(R.color.colorReward));
                layout4.setBackground(getResources().getDrawable(R.color.colorReward));

                // Tier index 0 belongs to layout1, index 1 to layout2 and so on, matching the
                // labels set in sendRequestTip.
                price = tipData.get(0).price;
                title = tipData.get(0).title;
                tipId = tipData.get(0).tip_id;
                break;
            case R.id.layout2:
                layout1.setBackground(getResources().getDrawable(R.color.colorReward));
                layout2.setBackground(getResources().getDrawable(R.color.colorReward_selected));
                layout3.setBackground(getResources().getDrawable(R.color.colorReward));
                layout4.setBackground(getResources().getDrawable(R.color.colorReward));
                price = tipData.get(1).price;
                title = tipData.get(1).title;
                tipId = tipData.get(1).tip_id;
                break;
            case R.id.layout3:
                layout1.setBackground(getResources().getDrawable(R.color.colorReward));
                layout2.setBackground(getResources().getDrawable(R.color.colorReward));
                layout3.setBackground(getResources().getDrawable(R.color.colorReward_selected));
                layout4.setBackground(getResources().getDrawable(R.color.colorReward));
                price = tipData.get(2).price;
                title = tipData.get(2).title;
                tipId = tipData.get(2).tip_id;
                break;
            case R.id.layout4:
                layout1.setBackground(getResources().getDrawable(R.color.colorReward));
                layout2.setBackground(getResources().getDrawable(R.color.colorReward));
                layout3.setBackground(getResources().getDrawable(R.color.colorReward));
                layout4.setBackground(getResources().getDrawable(R.color.colorReward_selected));
                price = tipData.get(3).price;
                title = tipData.get(3).title;
                tipId = tipData.get(3).tip_id;
                break;
            // Picking one channel swaps both icons and clears the other flag, so only one is
            // active.
            case R.id.wxPay:
                wxPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pay_selected));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pay));
                isAlipay = false;
                isWxpay = true;
                break;
            case R.id.aliPay:
                wxPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pay));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pay_selected));
                isAlipay = true;
                isWxpay = false;
                break;
            case R.id.bt_complete:
                // A zero price blocks both the comment and the payment.
                if (price == 0) {
                    UiHelper.toast(getContext(), "请选择打赏的金额");
                } else {
                    // The comment is posted before the channel is checked, so it goes out even
                    // when pay only shows the choose-a-method toast.
                    sendComment();
                    pay(isAlipay, isWxpay);
                }
                break;
            default:
                break;
        }
    }

    private void pay(boolean isAlipay, boolean isWxpay) {
        if (!isAlipay && !isWxpay) {
            UiHelper.toast(getContext(), "请选择支付方式");
        } else {
            // Alipay is chosen if isAlipay is set; onClick never leaves both flags true.
            Pay.PayChannel channel = isAlipay ? Pay.PayChannel.Alipay : Pay.PayChannel.Wxpay;
            UiHelper.indicator(getContext(), true);
            Pay.create(channel, new Pay.PayCallback() {
                @Override
                public void onComplete(boolean success, String message) {
                    UiHelper.indicator(getContext(), false);
                    // On failure only the indicator is hidden and no message is shown.
                    if (success) {
                        UiHelper.toast(getContext(), message);
                        Bundle bundle = new Bundle();
                        // RewardSuccessFragment reads an int named id from its activity's intent
                        // extras.
                        bundle.putInt("id", dinnerId);
                        UiHelper.startGenericActivity(getContext(), RewardSuccessFragment.class, bundle);
                    }
                }
            }).pay(getActivity(), data.d.owner.member_id, 0, tipId, 1, title, data.d.place_title, price);
        }
    }

    private void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Info(getContext(), dinnerId, new FutureCallback<Ret<DinnerDtoId>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerDtoId> result) {
                UiHelper.indicator(getContext(), false);
                // On failure data stays null, the tiers are never requested, and onClick's guard
                // keeps ignoring tier taps.
                if (result != null && result.d != null) {
                    data = result;
                    // The tier request starts only after the dinner info is stored, so data is set
                    // whenever tipData is.
                    sendRequestTip();
                    name.setText(result.d.owner.real_name);
                }
            }
        });
    }

    private void sendRequestTip() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Tip(getContext(), dinnerId, new FutureCallback<RetList<DinnerTip>>() {
            @Override
            public void onCompleted(Exception e, RetList<DinnerTip> result) {
                UiHelper.indicator(getContext(), false);
                // Exactly four tiers are required because there are four fixed layouts; any other
                // count, or a failed call, hides all of them.
                if (result != null && result.isSuccess() && result.d.size() == 4) {
                    tipData = result.d;
                    tv1.setText(String.valueOf(result.d.get(0).price));
                    tv2.setText(String.valueOf(result.d.get(1).price));
                    tv3.setText(String.valueOf(result.d.get(2).price));
                    tv4.setText(String.valueOf(result.d.get(3).price));
                } else {
                    // 不显示
                    layout1.setVisibility(View.INVISIBLE);
                    layout2.setVisibility(View.INVISIBLE);
                    layout3.setVisibility(View.INVISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void sendComment() {
        // An empty comment box skips the request entirely.
        if (!TextUtils.isEmpty(comment.getText())) {
            UiHelper.indicator(getContext(), true);
            // Each outcome shows its own toast, independent of the payment result.
            Net.comment_Add(getContext(), dinnerId, comment.getText().toString(), 0, new FutureCallback<Ret>() {
                @Override
                public void onCompleted(Exception e, Ret result) {
                    UiHelper.indicator(getContext(), false);
                    if (result != null && result.isSuccess()) {
                        UiHelper.toast(getContext(), "评论成功");
                    } else {
                        UiHelper.toast(getContext(), "评论失败");
                    }
                }
            });
        }
    }
}
