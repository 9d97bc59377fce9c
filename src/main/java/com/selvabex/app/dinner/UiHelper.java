/*
 * Static helpers used across screens. Generic screens are opened with an ACTION_VIEW intent whose
 * URI ends with the fragment's full class name; KV entries become query parameters and a Bundle,
 * if given, becomes extras. The class also keeps single shared instances of a toast, a blocking
 * progress dialog and the login prompt. It provides RongIM chat shortcuts and builds image display
 * options.
 */
package com.selvabex.app.dinner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selvabex.app.dinner.api.BundleBuilder;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.config.Displayer;
import com.selvabex.app.dinner.fragment.AlbumViewerFragment;
import com.selvabex.app.dinner.fragment.LoginFragment;
import com.selvabex.app.dinner.fragment.PersonInfoFragment;
import com.selvabex.app.dinner.fragment.VideoPlayerFragment;
import com.selvabex.app.dinner.fragment.WebFragment;
import com.selvabex.app.dinner.model.MemberShowAlbumsPictures;
import com.selvabex.app.dinner.model.MemberShowVideosMp4;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UiHelper {

    /**
     * Only one toast is shown at a time: toast() cancels the previous one before showing a new
     * one.
     */
    private static Toast mToast = null;
    /**
     * Blocking dialog kept between indicator(true) calls and dropped on indicator(false).
     */
    private static Dialog dlgIndicator = null;
    private static DisplayImageOptions.Builder imageOptions = null;
    private static AlertDialog loginDialog = null;


    /**
     * Opens WebFragment with the address passed as the url query parameter.
     */
    public static final void startUri(Context context, String url) {

        startGenericActivity(context, WebFragment.class, KV.create(1).set("url", url), null);
    }

    public static final void personInfo(Context context, int member_id) {
        startGenericActivity(context, PersonInfoFragment.class, KV.create(1).set("userid", member_id), null);
    }

    public static final void chat(Context context, int member_id, String name) {
        // Does nothing when RongIM has no instance. The member id is sent as its decimal string,
        // so 42 becomes "42".
        if (RongIM.getInstance() != null)
            RongIM.getInstance().startPrivateChat(context, String.valueOf(member_id), name);
    }

    public static final void chatList(Context context) {
        if (RongIM.getInstance() != null)
            RongIM.getInstance().startConversationList(context, null);
    }

    public static final <T extends Fragment> void startGenericActivity(Context context, Class<T> fragment, KV args, Bundle param) {

        Intent intent = genericIntent(context, fragment, args, param);
        context.startActivity(intent);
    }

    @NonNull
    private static <T extends Fragment> Intent genericIntent(Context context, Class<T> fragment, KV args, Bundle param) {
        Uri uri = Uri.parse(String.format("%s://%s", context.getString(R.string.data_scheme), context.getString(R.string.data_host) + "/" + fragment.getName()));
        // Each KV value is turned into text with String.valueOf, so true arrives as "true" and 42
        // as "42". A null or empty KV leaves the URI with no query.
        if (args != null && args.size() > 0) {

            Uri.Builder builder = uri.buildUpon();
            for (Map.Entry<String, Object> item : args.entrySet()) {

                builder.appendQueryParameter(item.getKey(), String.valueOf(item.getValue()));
            }
            uri = builder.build();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (param != null)
            intent.putExtras(param);
        return intent;
    }

    public static final <T extends Fragment> void startGenericActivity(Context context, Class<T> fragment) {

        startGenericActivity(context, fragment, null, null);
    }

    public static final <T extends Fragment> void startGenericActivity(Context context, Class<T> fragment, Bundle param) {

        startGenericActivity(context, fragment, null, param);
    }

    /**
     * Builds the same intent but starts it from the fragment, so the result comes back to that
     * fragment with requestCode.
     */
    public static final <T extends Fragment> void startGenericActivityForResult(Fragment fragment, int requestCode, Class<T> clazz, KV args, Bundle param) {

        Intent intent = genericIntent(fragment.getContext(), clazz, args, param);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final <T extends Fragment> void startGenericActivityForResult(Fragment fragment, int requestCode, Class<T> clazz) {

        startGenericActivityForResult(fragment, requestCode, clazz, null, null);
    }

    public static final <T extends Fragment> void startGenericActivityForResult(Fragment fragment, int requestCode, Class<T> clazz, Bundle param) {

        startGenericActivityForResult(fragment, requestCode, clazz, null, param);
    }

    public static void showAlbumViewer(Context context,String title,List<MemberShowAlbumsPictures> pictures) {
        Class<? extends Fragment> cls = AlbumViewerFragment.class;
        // The picture list is cast to Serializable, so callers must pass a serializable list such
        // as an ArrayList, or the cast throws.
        Bundle args =BundleBuilder.newInstance().putSerializable("k_pictures", (Serializable)pictures).putString("k_title", title).create();
        KV kv =KV.create(1).set("opt_noactionbar", true);
        UiHelper.startGenericActivity(context,cls,kv,args);
    }

    public static void showVideoPlayer(Context context,List<MemberShowVideosMp4> mp4s) {
        Class<? extends Fragment> fragment = VideoPlayerFragment.class;
        Bundle args = BundleBuilder.newInstance().putSerializable("k_mp4s", (Serializable)mp4s).create();
        // The three option flags reach the URI as the string "true".
        KV kv = KV.create(2).set("opt_noactionbar", true).set("opt_fullscreen", true).set("opt_screenorientationlandscape", true);
        UiHelper.startGenericActivity(context,fragment,kv, args);
        }


    public static void toast(Context context,String message) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * With enable true, the dialog is created on first use with the given context and shown if it
     * is hidden. With false, it is dismissed and the reference is cleared, so the next call builds
     * a new dialog with a new context. Because it is not cancelable, only indicator(false) removes
     * it.
     */
    public static void indicator(Context context,boolean enable) {
        if (enable) {
            if (dlgIndicator == null) {
                dlgIndicator = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                dlgIndicator.setCancelable(false);
                dlgIndicator.setContentView(R.layout.widget_wheel);
            }
            if (dlgIndicator.isShowing() == false)
                dlgIndicator.show();
        } else {
            if (dlgIndicator != null) {
                dlgIndicator.dismiss();
                dlgIndicator = null;
            }
        }
    }

    /**
     * Each call builds new options: images are cached in memory, use RGB_565 (2 bytes per pixel,
     * against 4 for ARGB_8888) and are stretched to the exact target size. isRound adds a
     * Displayer built with 0.
     */
    public static DisplayImageOptions image(boolean isRound) {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        if (isRound)
            imageOptions.displayer(new Displayer(0));
        return imageOptions.build();
    }

    /**
     * Each call builds and shows a new dialog and replaces the stored one. The positive button
     * opens LoginFragment and the negative button only closes the dialog. The context must be one
     * that can host a dialog, such as an activity.
     */
    public static void login(final Context context) {
        loginDialog = new AlertDialog.Builder(context).setTitle("提示：").setMessage("您还未登陆，现在要去登陆吗？").setPositiveButton("现在去", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                UiHelper.startGenericActivity(context,LoginFragment.class);
            }
        }).setNegativeButton("还想逛逛", null).create();
        loginDialog.show();
    }
}
