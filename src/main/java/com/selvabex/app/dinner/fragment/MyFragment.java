/*
 * Profile screen that fills the avatar, name and company/job from App's current member, opens a
 * separate screen for each of four icons, and runs the avatar change. Tapping the avatar opens
 * ImageSelectConfig's popup. When that reports a save path and name, they are stored and camera
 * and storage permissions are requested, and openCamera runs once they are held. Album and camera
 * results go back to ImageSelectConfig. An IMAGE_COMPLETE result carries a file path that is
 * shrunk, uploaded with service_UploadImage, and saved as the member's face through member_Edit,
 * after which App's member and the avatar view are updated. A broadcast receiver rewrites the name
 * and job text from intent extras.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.config.ImageSelectConfig;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.MemberDtoEdit;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;
import com.selvabex.app.dinner.util.ImageTools;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的主界面
 */
public class MyFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes matched in onActivityResult; openCamera starts the capture with PHOTOTAKE, so
     * its result is handed to imageConfig.onResult.
     */
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1; // 点击的是拍照
    public static final int IMAGE_COMPLETE = 2;// 裁剪完成

    private TextView tv_name;
    private TextView tv_job;
    /**
     * Read in initViews; the broadcast receiver combines its corp_name and job_title with incoming
     * extras to rebuild tv_job.
     */
    private MemberDto me;

    private ImageSelectConfig imageConfig;
    private ImageView iv_face;
    private ImageView iv_volume;
    private ImageView iv_scan_code;
    private ImageView iv_setting;
    private ImageView iv_my_juju;

    private Future uploading;
    /**
     * Holds the path from the IMAGE_COMPLETE result, replaced by the thumbnail's path when one is
     * made.
     */
    private String mData;

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    /**
     * Both are filled by the OnClickPermission callback before any permission request, and
     * openCamera joins them into the camera output file.
     */
    private String mPhotoSavePath;
    private String mPhotoSaveName;

    public MyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initViews(view);
        addListeners();

        // Built after initViews because it needs the avatar view, and bound to this fragment.
        imageConfig = new ImageSelectConfig(this, iv_face);
        imageConfig.setPhotoSave();
        imageConfig.setmOnClickPermission(new ImageSelectConfig.OnClickPermission() {
            @Override
            public void onClick(String photoSavePath, String photoSaveName) {
                // The save path and name are kept before asking for permissions.
                // openCamera builds the camera output file from them, possibly after the
                // permission dialog returns.
                mPhotoSavePath = photoSavePath;
                mPhotoSaveName = photoSaveName;
                requestCodeQrcodePermissions();

            }
        });
        return view;
    }

     private void initViews(View v) {
        iv_volume = (ImageView) v.findViewById(R.id.iv_dinner_volume);
        iv_my_juju = (ImageView) v.findViewById(R.id.iv_my_juju);
        iv_scan_code = (ImageView) v.findViewById(R.id.iv_scan_code);
        iv_setting = (ImageView) v.findViewById(R.id.iv_setting);
        iv_face = (ImageView) v.findViewById(R.id.iv_head_portrait);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_job = (TextView) v.findViewById(R.id.tv_job);
        // Read on each view creation, so a new view picks up a face that sendRequest stored in
        // App.
        me = App.getInstance().getMe();
        if (me != null) {
            // An empty face URL leaves the layout's default avatar in place.
            if (!TextUtils.isEmpty(me.face)) {
                ImageLoader.getInstance().displayImage(me.face, iv_face, UiHelper.image(true));
            }
            tv_name.setText(me.real_name);
            tv_job.setText(me.corp_name + " " + me.job_title);
        }
    }

    private void addListeners() {
        iv_face.setOnClickListener(this);
        iv_volume.setOnClickListener(this);
        iv_my_juju.setOnClickListener(this);
        iv_scan_code.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id fall through with no action.
        switch (v.getId()) {
            case R.id.iv_head_portrait:
                  imageConfig.showPopupWindow();
                break;
            case R.id.iv_dinner_volume:
                UiHelper.startGenericActivity(getActivity(), MyVolumeFragment.class);
                break;
            case R.id.iv_my_juju:
                UiHelper.startGenericActivity(getActivity(), MyJuJuFragment.class);
                break;
            case R.id.iv_scan_code:
                UiHelper.startGenericActivity(getActivity(), MyScanCodeFragment.class);
                break;
            case R.id.iv_setting:
                UiHelper.startGenericActivity(getActivity(), SettingFragment.class);
                break;
        }
    }

    /**
     * 广播接收者
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is checked on its own; when both job and corp arrive, the corp branch
            // runs last, so tv_job ends as the new corp followed by me.job_title.
            if (intent.getExtras().getString("real") != null) {
                tv_name.setText(intent.getExtras().getString("real"));
            }
            if (intent.getExtras().getString("job") != null) {
                tv_job.setText(me.corp_name + intent.getExtras().getString("job"));
            }
            if (intent.getExtras().getString("corp") != null) {
                tv_job.setText(intent.getExtras().getString("corp") + me.job_title);
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; catching it lets
        // onDestroy still reach super.onDestroy.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped before any request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTOZOOM:
                // 系统相册的回调
                imageConfig.onResult(requestCode, resultCode, data);
                break;
            case PHOTOTAKE:
                //系统相机的回调
                imageConfig.onResult(requestCode, resultCode, data);
                break;
            case IMAGE_COMPLETE:
                //自定义相册回调
                mData = data.getStringExtra("path");
                if (!TextUtils.isEmpty(mData)) {
                    UiHelper.indicator(getContext(), true);
                    //压缩图片，避免图片过大引起oom
                    File thumbImage = ImageTools.thumbImage(new File(mData), 1024, 1024);
                    if (thumbImage != null) {
                        mData=thumbImage.toString();
                    }
                    // A one-entry KV maps "modify_face" to the local file path for the upload.
                    KV pathKv = KV.create(1).set("modify_face", mData);
                    Log.i("tag", "mData = " + mData);
                    Net.service_UploadImage(getActivity(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                            UiHelper.indicator(getContext(), false);
                            // Only a non-null, successful result with a payload goes on; the first
                            // uploaded entry's original value becomes the new face.
                            if (result == null || result.d == null || !result.isSuccess()) {
                                UiHelper.toast(getContext(), "上传头像失败");
                                return;
                            }
                            sendRequest(result.d.get(0).original);
                        }
                    });

                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends a MemberDtoEdit with face set to the uploaded path and the other three text fields as
     * empty strings; on success it updates App's member and loads the path into the avatar.
     */
    private void sendRequest(final String path) {
        MemberDtoEdit p = new MemberDtoEdit();
        p.corp_name = "";
        p.face = path;
        p.job_title = "";
        p.real_name = "";
        UiHelper.indicator(getContext(), true);
        Net.member_Edit(getContext(), p, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result == null || !result.isSuccess()) {
                    UiHelper.toast(getContext(), "修改信息失败");
                    return;
                }
                UiHelper.toast(getContext(), "修改成功");
                // This local shadows the field me and reads App's current member at response time.
                MemberDto me = App.getInstance().getMe();
                if (me != null) {
                    me.face = path;
                }
                App.getInstance().setMe(me);
                // Ion loads the uploaded image straight from the path, so the avatar changes
                // without rebuilding the view.
                Ion.with(getContext())
                        .load(path)
                        .intoImageView(iv_face);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once all are granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    /**
     * Needs mPhotoSavePath and mPhotoSaveName set first; the camera writes its photo to that file,
     * and the result comes back as PHOTOTAKE.
     */
    private void openCamera() {
        //权限通过后的回调
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(mPhotoSavePath, mPhotoSaveName));
        // 指定照片保存路径
        openCameraIntent.putExtra("orientation", 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, PHOTOTAKE);
    }

    /**
     * Passes the denied permissions to EasyPermissions' never-ask-again check, with the rationale
     * text and the setting and cancel labels for its dialog.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //权限拒绝后的回调

        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(), getContext().getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, perms);
    }

    /**
     * Runs directly from the avatar callback and again through EasyPermissions after code 1 is
     * fully granted; either way, openCamera is reached only when all three permissions are held.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQrcodePermissions() {

        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            //已有权限，直接拍照
            openCamera();
        }
    }
}
