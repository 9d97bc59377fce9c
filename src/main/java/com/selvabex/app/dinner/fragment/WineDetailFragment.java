package com.selvabex.app.dinner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.config.ShareConfig;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.model.MemberShow;
import com.selvabex.app.dinner.pay.Pay;
import com.selvabex.app.dinner.util.ShareUtil;

import java.io.Serializable;

public class WineDetailFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private ImageView iv_share, iv_reward, iv_register_now, iv_return;
    /**
     * Null until Dinner/Info succeeds; it is assigned just before client is created, so data !=
     * null also means client exists.
     */
    private Ret<DinnerDtoId> data;
    private AlertDialog.Builder dialog;
    private EditText editText;
    private String MEMBER;
    private String ALIPAY;
    private String WXPAY;
    private Client client;
    /**
     * Read from the intent in onCreateView; the favourite and payment routes act only when the
     * URL's dinnerid equals this value.
     */
    private int dinnerId;
    private ShareConfig shareConfig;

    public final static String action = "tjkx.winedetailfragment.action";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("酒局详情");
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean handleFinish() {
        boolean finish = true;
        if (webView.canGoBack()) {
            this.webView.goBack();
            finish = false;
        }
        return finish;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wine_detail, container, false);
        // The id must be read before sendRequest, which sends it to the server.
        dinnerId = getDinnerId();
        initViews(v);
        addListeners();
        // By this point initViews has already run, so the view fields are set before ShareConfig
        // receives iv_share.
        shareConfig = new ShareConfig(this, iv_share);
        sendRequest();
        return v;
    }

    private int getDinnerId() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 when the "dinner_id" extra is absent, so such a screen requests
        // dinner 0.
        return bundle.getInt("dinner_id");
    }

    private void initViews(View v) {
        webView = (WebView) v.findViewById(R.id.webView);
        iv_reward = (ImageView) v.findViewById(R.id.iv_reward);
        iv_register_now = (ImageView) v.findViewById(R.id.iv_register_now);
    }

    private void initWebView() {
        // Created only here, after data is set; the button and menu handlers reach it only behind
        // a data null check.
        this.client = new Client();
        // JavaScript must be on for onPageFinished's hideHeader() call and for the page's own
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Appends " DINNER/1" to the default user agent, so every request from this view carries
        // that marker.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " DINNER/1");
        webView.setWebViewClient(client);
        // The page URL is the API base plus the path, so dinner_id 42 loads
        // Net.getApiUrl("Dinner/Show/") followed by "42".
        webView.loadUrl(Net.getApiUrl("Dinner/Show/") + this.data.d.dinner_id);
    }

    private void addListeners() {
        iv_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("dinner_id", dinnerId);
                UiHelper.startGenericActivity(getActivity(), RewardFragment.class, bundle);
            }
        });
        iv_register_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With data null, client has not been created yet, so the click is dropped until
                // the info request completes.
                if (data == null) {
                    return;
                }
                // Sends a built wxpay URL through the same router as a page link. Its id always
                // equals dinnerId, so the id check passes and WeChat payment starts.
                client.shouldOverrideUrlLoading(webView, "dinner://wxpay?dinnerid=" + dinnerId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:

                break;
        }
    }

    private void favoritedAdd(int dinnerId) {
        UiHelper.indicator(getContext(), true);
        Net.favorite_Add(getContext(), dinnerId, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret ret) {
                UiHelper.indicator(getContext(), false);
                if (ret != null && ret.isSuccess()) {
                    UiHelper.toast(getContext(), "收藏成功");
                    // The cached flag drives the next toggle in the favorite route. The activity
                    // result lets a caller that started this screen for a result see the new
                    // state.
                    data.d.favorited = true;
                    Intent intent = new Intent();
                    intent.putExtra("isFavorited", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    UiHelper.toast(getContext(), "收藏失败");
                }
            }
        });
    }

    private void favoritedDelete(int dinnerId) {
        UiHelper.indicator(getContext(), true);
        Net.favorite_Delete(getContext(), dinnerId, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret ret) {
                UiHelper.indicator(getContext(), false);
                if (ret != null && ret.isSuccess()) {
                    UiHelper.toast(getContext(), "取消收藏");
                    // Mirrors favoritedAdd; on failure only a toast shows and the cached flag
                    // stays unchanged.
                    data.d.favorited = false;
                    Intent intent = new Intent();
                    intent.putExtra("isFavorited", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    UiHelper.toast(getContext(), "取消失败");
                }
            }
        });
    }

    private class Client extends WebViewClient {
        // Handles the page's "dinner://" links natively.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("tag", "url = " + url);
            Uri uri = Uri.parse(url);
            // Stays false for URLs that are not handled, and returning false lets the WebView load
            // them itself.
            boolean realized = false;
            if ("dinner".equals(uri.getScheme())) {
                if ("member".equals(uri.getHost())) {
                    // Returning true stops the WebView from loading the URL while the login screen
                    // opens.
                    if (!App.isLogin()) {
                        UiHelper.login(getActivity());
                        return true;
                    }
                    try {
                        // A missing or non-numeric memberid makes Integer.valueOf throw
                        // NumberFormatException. The catch below handles it, and the method then
                        // returns false.
                        int memberId = Integer.valueOf(uri.getQueryParameter("memberid"));
                        if (memberId > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("member_id", memberId);
                            UiHelper.startGenericActivity(getContext(), MyPersonalFragment.class, bundle);
                            realized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("login".equals(uri.getHost())) {
                    IntentFilter intentFilter = new IntentFilter(LoginFragment.action);
                    // A one-shot receiver: when LoginFragment.action is broadcast, it reloads the
                    // dinner page so the page can reflect the new login. It then unregisters
                    // itself.
                    getActivity().registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            webView.loadUrl(Net.getApiUrl("Dinner/Show/") + data.d.dinner_id);
                            getActivity().unregisterReceiver(this);
                        }
                    }, intentFilter);
                    UiHelper.toast(getContext(), "请登录账号");
                    UiHelper.startGenericActivity(getContext(), LoginFragment.class);
                    return true;
                } else if ("comment".equals(uri.getHost())) {
                    // A refid of 0 or more opens the dialog; a negative refid falls through and
                    // the method returns false. refText, if given, becomes a reply title.
                    final int refId = Integer.valueOf(uri.getQueryParameter("refid"));
                    final String refText = uri.getQueryParameter("reftext");
                    if (refId >= 0) {
                        dialog = new AlertDialog.Builder(getContext());
                        // Kept in a field so the positive button's listener can read what was
                        // typed when it is pressed.
                        editText = new EditText(getActivity());
                        dialog.setView(editText);
                        if (!TextUtils.isEmpty(refText)) {
                            dialog.setTitle("回复：" + refText);
                        } else {
                            dialog.setTitle("撰写评论");
                        }
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                // The text is sent as typed, including an empty string.
                                sendComment(text, refId);
                            }
                        });
                        dialog.setNegativeButton("取消", null);
                        dialog.show();
                        return true;
                    }
                } else if ("ticket".equals(uri.getHost())) {
                    try {
                        // Parsed like memberid; only an id above 0 opens the reward screen and
                        // consumes the URL.
                        int dinnerId = Integer.valueOf(uri.getQueryParameter("dinnerid"));
                        if (dinnerId > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("dinner_id", dinnerId);
                            UiHelper.startGenericActivity(getContext(), RewardFragment.class, bundle);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("consumers".equals(uri.getHost())) {
                    if (!App.isLogin()) {
                        UiHelper.login(getActivity());
                        return true;
                    }
                    UiHelper.indicator(getContext(), true);
                    // Loads the dinner owner's profile and passes its buyers list to
                    // BuyerFragment. Bundle.putSerializable needs a Serializable, hence the cast.
                    // If the request fails, only the indicator is cleared.
                    Net.member_Show(getContext(), data.d.owner.member_id, new FutureCallback<Ret<MemberShow>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<MemberShow> ret) {
                            UiHelper.indicator(getContext(), false);
                            if (ret != null && ret.isSuccess()) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("buyer_data", (Serializable) ret.d.buyers);
                                UiHelper.startGenericActivity(getContext(), BuyerFragment.class, bundle);
                            }
                        }
                    });
                    // Consumed at once, before the asynchronous profile request completes.
                    return true;
                } else if ("favorite".equals(uri.getHost())) {
                    if (!App.isLogin()) {
                        UiHelper.login(getContext());
                        return true;
                    }
                    int dinnerId = Integer.valueOf(uri.getQueryParameter("dinnerid"));
                    // A favourite link for another dinner is not handled here and falls through to
                    // return false.
                    if (dinnerId == WineDetailFragment.this.dinnerId) {
                        // Toggles from the cached flag, which favoritedAdd and favoritedDelete
                        // update when the call succeeds.
                        if (!data.d.favorited) {
                            favoritedAdd(dinnerId);
                        } else {
                            favoritedDelete(dinnerId);
                        }
                        return true;
                    }
                } else {
                    // Among the other hosts, only alipay and wxpay are handled; any other host
                    // returns false.
                    boolean alipay = "alipay".equals(uri.getHost());
                    boolean wxpay = "wxpay".equals(uri.getHost());
                    if (alipay || wxpay) {
                        int dinnerId = Integer.valueOf(uri.getQueryParameter("dinnerid"));
                        if (dinnerId != WineDetailFragment.this.dinnerId) {
                            // A payment link for a different dinner is refused, and realized is
                            // still false here.
                            return realized;
                        }
                        // The channel comes from the URL host. The payment itself uses the owner,
                        // title, place and price from the loaded dinner record.
                        Pay.PayChannel payChannel = alipay ? Pay.PayChannel.Alipay : Pay.PayChannel.Wxpay;
                        UiHelper.indicator(getContext(), true);
                        Pay.create(payChannel, new Pay.PayCallback() {
                            @Override
                            public void onComplete(boolean result, String message) {
                                UiHelper.indicator(getContext(), false);
                                // On failure only the indicator is cleared; on success the
                                // returned message is shown and PaySuccessFragment opens with the
                                // dinner id under "id".
                                if (result) {
                                    UiHelper.toast(getContext(), message);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", data.d.dinner_id);
                                    UiHelper.startGenericActivity(getContext(), PaySuccessFragment.class, bundle);
                                }
                            }
                        }).pay(getActivity(), data.d.owner.member_id,
                                dinnerId, 0, 1, data.d.title, data.d.place_title, data.d.price);
                        return true;
                    }
                }
            }
            // Reached for non-dinner schemes and for dinner URLs no branch consumed, so the
            // WebView loads them normally.
            return realized;
        }

        // Hides the web page's own header once it has loaded.
        @Override
        public void onPageFinished(WebView view, String url) {
            // Calls the page-defined hideHeader() through a javascript: URL after each page load,
            // including reloads after login or a new comment.
            String js = "javascript:hideHeader()";
            view.loadUrl(js);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_web, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The shares and the favourite read the dinner and the page: they wait for Dinner/Info.
        if (data == null && item.getItemId() != android.R.id.home) {
            return result;
        }
        switch (item.getItemId()) {
            // The two WeChat items differ only in the integer passed to ShareUtil.weiXinShare.
            case R.id.action_share_weixin:
                ShareUtil.weiXinShare(getActivity(), getResources(), 0,
                        this.data.d.dinner_id, this.data.d.title, this.data.d.place_title, this.data.d.picture);
                break;
            case R.id.action_share_weixin_timeline:
                ShareUtil.weiXinShare(getActivity(), getResources(), 1,
                        this.data.d.dinner_id, this.data.d.title, this.data.d.place_title, this.data.d.picture);
                break;
            case R.id.action_share_qq:
                ShareUtil.qqShare(getActivity(), getResources(), this.data.d.dinner_id, this.data.d.title,
                        this.data.d.place_title, this.data.d.picture);
                break;
            case R.id.action_favorite:
                // Reuses the router's favorite branch, so the login check and the add-or-remove
                // toggle are the same as for the page's own favourite link.
                client.shouldOverrideUrlLoading(webView, "dinner://favorite?dinnerid=" + dinnerId);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * If the call fails or returns no record, the indicator is cleared but data stays null. The
     * page is then never loaded, and the buttons and menu items that need data do nothing.
     */
    private void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.dinner_Info(getContext(), dinnerId, new FutureCallback<Ret<DinnerDtoId>>() {
            @Override
            public void onCompleted(Exception e, Ret<DinnerDtoId> ret) {
                UiHelper.indicator(getContext(), false);
                if (ret != null && ret.d != null) {
                    data = ret;
                    initWebView();
                }
            }
        });
    }

    private void sendComment(String text, int refId) {
        UiHelper.indicator(getContext(), true);
        // Posts the comment against this dinner with the chosen refid. On success it reloads the
        // page so the new comment appears; on failure nothing is shown.
        Net.comment_Add(getContext(), dinnerId, text, refId, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret ret) {
                UiHelper.indicator(getContext(), false);
                if (ret != null && ret.isSuccess()) {
                    webView.loadUrl(Net.getApiUrl("Dinner/Show/") + data.d.dinner_id);
                    UiHelper.toast(getContext(), "留言成功");
                }
            }
        });
    }
}
