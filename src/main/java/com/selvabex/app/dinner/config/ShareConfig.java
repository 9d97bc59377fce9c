/*
 * Shows a full-screen share popup over a fragment. The first showPopupWindow() call inflates the
 * layout, creates a focusable popup and looks up three share rows. Later calls reuse that popup.
 * Every call reapplies the animation, focus, outside-touch, background and soft-input settings
 * before centering the popup on the anchor view.
 */
package com.selvabex.app.dinner.config;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selvabex.app.dinner.R;

public class ShareConfig {

    private PopupWindow popWindow;
    private Fragment fragment;
    private LinearLayout share1, share2, shareQQ;
    private View view;

    /**
     * The fragment must be attached when the popup is first shown, because its activity is used to
     * inflate the layout. The view is the anchor passed to showAtLocation.
     */
    public ShareConfig(Fragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void showPopupWindow() {
        if (popWindow == null) {
            View v = LayoutInflater.from(fragment.getActivity()).inflate(
                    R.layout.pop_share, null);
            popWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            initPop(v);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions, where a popup with no background ignores them.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void initPop(View v) {
        share1 = (LinearLayout) v.findViewById(R.id.linearLayout1);
        share2 = (LinearLayout) v.findViewById(R.id.linearLayout2);
        shareQQ = (LinearLayout) v.findViewById(R.id.linearLayout3);
    }


}
