/*
 * Lets the user submit a menu text for the dinner whose id arrives as dinner_id in the host
 * activity's intent. The toolbar's release item calls sendRequest, which checks the text and posts
 * it with dinner_EditMenu. On success it closes the screen and broadcasts action with menu set to
 * -2, so ReleaseSuccessFragment can update its banner.
 */
package com.selvabex.app.dinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoByMenu;

/**
 * 发布菜单  Menu
 */
public class ReleaseMenuFragment extends Fragment {
    private int dinnerId;
    private EditText et_content;
    private TextView tv_title;
    /**
     * ReleaseSuccessFragment registers its receiver for this constant, so a change here changes
     * that filter too.
     */
    public static final String action = "tjkx.ReleaseMenuFragment.action";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run, which adds the release item.
        setHasOptionsMenu(true);
        getActivity().setTitle("\u53d1\u5e03\u83dc\u5355");
        // getExtras() must be non-null, so the activity has to be started with a bundle; a missing
        // dinner_id key reads as 0.
        dinnerId = getActivity().getIntent().getExtras().getInt("dinner_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_menu, container, false);
        et_content = (EditText) view.findViewById(R.id.et_content);
        return view;
    }

    /**
     * 网络请求
     */
    private void sendRequest() {
        // Empty text only shows a toast; nothing is sent.
        if (TextUtils.isEmpty(et_content.getText())) {
            Toast.makeText(getActivity(), "\u8bf7\u6dfb\u52a0\u83dc\u540d", Toast.LENGTH_LONG).show();
        } else {
            UiHelper.indicator(getActivity(), true);
            DinnerDtoByMenu p = new DinnerDtoByMenu();
            p.dinner_id = dinnerId;
            p.menu = et_content.getText().toString();
            Net.dinner_EditMenu(getActivity(), p, new FutureCallback<Ret>() {
                @Override
                public void onCompleted(Exception e, Ret result) {
                    // The indicator is hidden on every outcome. Only a non-null d counts as
                    // success; a page already gone (turned, say) has nothing left to close.
                    UiHelper.indicator(getActivity(), false);
                    if (result != null && result.d != null && getActivity() != null) {
                        Toast.makeText(getActivity(), "\u53d1\u5e03\u6210\u529f", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                        Intent intent = new Intent(action);
                        // -2 is the value the success screen's receiver checks under the menu key.
                        intent.putExtra("menu", -2);
                        getActivity().sendBroadcast(intent);
                    }
                }
            });
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_release, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.action_release:
                sendRequest();
                b = true;
                break;
            default:
                // Other items go to the default handling.
                b = super.onOptionsItemSelected(item);
                break;

        }
        return b;
    }
}
