/*
 * Loads a web page whose address arrives as the "url" query parameter of the host activity's
 * intent data URI. If the URI is missing, the parameter is empty, or its scheme is neither http
 * nor https, it shows a toast, finishes the activity and returns no view. Otherwise it inflates a
 * layout whose root is the app's WebView widget and loads the address.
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

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.widget.WebView;

public class WebFragment extends Fragment {
    public static final String ARG_URL = "url";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Uri uri = getActivity().getIntent().getData();
        if (uri == null) {
            UiHelper.toast(getContext(), "没有提供网页地址");
            getActivity().finish();
            return null;
        }

        // getQueryParameter returns the decoded value, or null when the parameter is absent;
        // TextUtils.isEmpty handles both null and "".
        String url = uri.getQueryParameter(ARG_URL);

        if (TextUtils.isEmpty(url) || !isWebUrl(url)) {
            UiHelper.toast(getContext(), "没有提供网页地址");
            getActivity().finish();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        // The cast depends on fragment_web having the WebView as its root view.
        WebView webView = (WebView)view;
        webView.loadUrl(url);

        return view;
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // The comparison ignores case, so "HTTPS" passes. A URL with no scheme gives null, which
        // fails both checks.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
