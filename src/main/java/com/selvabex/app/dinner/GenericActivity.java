/*
 * Single host activity that shows one fragment chosen at runtime. Callers name the fragment class
 * in the path of the intent's data uri and can add query flags for landscape, no action bar and
 * full screen. Without a uri it shows the login fragment, or sends a logged-in member who has a
 * mobile number on to MainActivity. When the hosted fragment is a BaseFragment, the up button asks
 * it before finishing.
 */
package com.selvabex.app.dinner;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.selvabex.app.dinner.fragment.BaseFragment;
import com.selvabex.app.dinner.fragment.LoginWXFragment;
import com.selvabex.app.dinner.model.MemberDto;

public class GenericActivity extends ActivityBase {

    // opt_screenorientationlandscape toggle the screen orientation
    public static final String OPT_ScreenOrientationLandscape = "opt_screenorientationlandscape";
    // opt_noactionbar do not have the default actionbar
    public static final String OPT_NoActionBar = "opt_noactionbar";
    // opt_fullscreen
    public static final String OPT_FullScreen = "opt_fullscreen";


    /**
     * Set only when the hosted fragment extends BaseFragment; otherwise up always finishes.
     */
    private BaseFragment baseFragment = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (null != baseFragment) {
                // If handleFinish returns false the activity stays open; if it returns true,
                // ActivityBase finishes it.
                if (!baseFragment.handleFinish()) {
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hosts the fragment named by the path of the intent's data uri; without a uri,
     * shows the login screen or goes to the main screen when already logged in.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A logged-in member without a mobile number falls through to the login fragment.
        if (null == uri && App.isLogin()) {
            MemberDto me = App.getInstance().getMe();
            if (null != me && !TextUtils.isEmpty(me.mobile)) {
                Intent intent = new Intent(GenericActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        String fragmentClass = null;
        if (null != uri) {
            // have landscape
            if (uri.getBooleanQueryParameter(OPT_ScreenOrientationLandscape, false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // have noactionbar
            if (uri.getBooleanQueryParameter(OPT_NoActionBar, false)) {
                // The theme is set before setContentView so the layout inflated below uses it.
                setTheme(R.style.AppTheme_NoActionBar);
            } else {
                ActionBar ab = getSupportActionBar();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }
            // have fullscreen
            if (uri.getBooleanQueryParameter(OPT_FullScreen, false)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Drops the leading slash: a uri path "/a.b.FooFragment" gives "a.b.FooFragment",
            // which must be a full Fragment class name.
            fragmentClass = uri.getPath().substring(1);
        } else {
            fragmentClass = LoginWXFragment.class.getName();
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_generic);
        // init fragment

        Fragment fragment = Fragment.instantiate(this, fragmentClass);
        // The fragment is created by reflection from the class name, and only BaseFragment
        // subclasses get the up-button hook.
        if (fragment instanceof BaseFragment) {
            baseFragment = (BaseFragment) fragment;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in place_holder, so only this one is shown.
        fragmentTransaction.replace(R.id.place_holder, fragment).commit();
    }
}
