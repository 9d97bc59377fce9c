/*
 * Lets a signed-in member bind a mobile number: it shows a captcha image, sends an SMS code for
 * the typed number and captcha, then submits number and code. The header shows the stored member's
 * face and name, or, when either is missing, fetches them from WeChat's userinfo endpoint with the
 * saved WeChat token and saves any missing fields back into the member. The code button stays
 * disabled from the send until the reply, and through a 60-second countdown after a successful
 * send. A successful bind stores the mobile on the member, opens LoginInfoFragment and finishes
 * the host activity.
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
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;

import java.net.URLEncoder;

/**
 * Clicks on the captcha image and both buttons all come to onClick here.
 */
public class LoginBindFragment extends Fragment implements View.OnClickListener {
	/** WeChat's API address: the setting "dinner.wx.api.host" (a system property), by default WeChat's. */
	private static final String WxApiHost = System.getProperty("dinner.wx.api.host", "https://api.weixin.qq.com");

	private EditText mobile;
	private EditText code;
	private EditText et_char;
	private ImageView iv_char;

	/**
	 * Built on the first successful send and restarted on later ones; onDestroy cancels it.
	 */
	private CountDownTimer timer = null;

	@Override
	public void onDestroy() {
		// Cancelling stops ticks that would keep writing to the button after this fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the host activity's title, so the activity must already be attached here.
		getActivity().setTitle("手机绑定");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_three, container, false);
		view.findViewById(R.id.bt_code).setOnClickListener(this);
		view.findViewById(R.id.bt_confirm).setOnClickListener(this);
		mobile = (EditText) view.findViewById(R.id.mobile);
		code = (EditText) view.findViewById(R.id.et_code);
		et_char = (EditText) view.findViewById(R.id.et_char);
		iv_char = (ImageView) view.findViewById(R.id.iv_char);
		iv_char.setOnClickListener(this);

		//=== 加载图形验证码 ====
		Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis())
				.intoImageView(iv_char);

		final ImageView face = (ImageView) view.findViewById(R.id.face);
		final TextView real_name = (TextView) view.findViewById(R.id.real_name);
		final MemberDto me = App.getInstance().getMe();
		// WeChat is asked only when there is no member or the member lacks a face or a name.
		if (me == null || TextUtils.isEmpty(me.face) || TextUtils.isEmpty(me.real_name)) {
			ServiceDtoWxAccessTokenResult token = App.getInstance().getWxAccessToken();
			// Without a saved token nothing is fetched and the face and name views keep their
			// layout defaults.
			if (token != null) {
				try {
					// Token and openid are URL-encoded; a null field throws here and lands in the
					// catch before the indicator is shown.
					String url = String.format("%s/sns/userinfo?access_token=%s&openid=%s", WxApiHost, URLEncoder.encode(token.access_token, "UTF-8"), URLEncoder.encode(token.openid, "UTF-8"));
					UiHelper.indicator(getContext(), true);
					Ion.with(getContext()).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							// f and n are null when the request failed or the field is absent.
							String f = result != null && result.has("headimgurl") ? result.get("headimgurl").getAsString() : null;
							String n = result != null && result.has("nickname") ? result.get("nickname").getAsString() : null;
							// Only empty fields are filled, so a name already stored wins over the
							// WeChat nickname, and the member is saved back.
							if (me != null) {
								if (TextUtils.isEmpty(me.face) && !TextUtils.isEmpty(f)) {
									me.face = f;
								}
								if (TextUtils.isEmpty(me.real_name) && !TextUtils.isEmpty(n)) {
									me.real_name = n;
								}
								App.getInstance().setMe(me);
							}
							if (!TextUtils.isEmpty(f)) {
								Ion.with(getContext()).load(f).intoImageView(face);
							}
							// A missing nickname shows a placeholder text instead.
							real_name.setText(TextUtils.isEmpty(n) ? "[没有名称]" : n);
							// Hidden on every reply, including a failed one.
							UiHelper.indicator(null, false);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// Both face and real_name are non-empty on this branch.
			Ion.with(getContext()).load(me.face).intoImageView(face);
			real_name.setText(me.real_name);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Adding the current milliseconds makes each captcha URL different, so a new image is
			// loaded on each tap.
			case R.id.iv_char://====重新请求图形验证码 ====
				Ion.with(getContext()).load(Net.getApiUrl("Service/Captcha?") + System.currentTimeMillis()).intoImageView(iv_char);
				break;
			case R.id.bt_code: {
				final Button btn = (Button) view;
				// Disabled until the send replies; a failure enables it again, a success leaves it
				// to the timer.
				btn.setEnabled(false);
				//== 发送验证码 ==
				Net.service_SendVerifyCode(getActivity(), mobile.getText().toString(), et_char.getText().toString(), new FutureCallback<Ret>() {
					@Override
					public void onCompleted(Exception e, Ret ret) {
						//== 发送成功启动定时器 ====
						if (ret != null && ret.isSuccess()) {
							if (timer == null) {
								// 60000 ms in 1000 ms steps; the label shows l / 1000 truncated,
								// e.g. 45500 ms left shows 45.
								timer = new CountDownTimer(60000, 1000) {
									@Override
									public void onTick(long l) {
										btn.setText(String.format("%d秒后重新获取", l / 1000));
									}

									@Override
									public void onFinish() {
										// When the countdown ends the label and the button come
										// back.
										btn.setText("获取验证码");
										btn.setEnabled(true);
									}
								};
							}
							timer.start();
						}
						else {
							//==发送失败，按钮恢复正常
							btn.setEnabled(true);
						}
					}
				});
				break;
			}
			case R.id.bt_confirm: {
				//=== 绑定手机号请求 ====
				UiHelper.indicator(getContext(), true);
				// Sends the typed mobile and SMS code; the captcha field is not part of this
				// request.
				Net.member_EditMobile(getContext(), mobile.getText().toString(), code.getText().toString(), new FutureCallback<Ret>() {
					@Override
					public void onCompleted(Exception e, Ret result) {
						// Hidden whatever the result.
						UiHelper.indicator(getContext(), false);
						if (result != null && result.isSuccess()) {
							// On a successful bind the mobile is kept with the member, then this
							// opens the info screen and finishes this activity. A failure only
							// hides the indicator.
							MemberDto me = App.getInstance().getMe();
							if (me != null) {
								me.mobile = mobile.getText().toString();
								App.getInstance().setMe(me);
							}
							UiHelper.startGenericActivity(getContext(), LoginInfoFragment.class);
							getActivity().finish();
						}
					}
				});
				break;
			}
			default:
				break;
		}
	}
}
