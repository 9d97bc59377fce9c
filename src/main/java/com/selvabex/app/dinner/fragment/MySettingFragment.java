/*
 * Shows the cached member's profile and lets the user change the name, company, job title, face
 * and phone. Tapping a text row opens a dialog and stores in the static MODIFY which field it
 * edits. Confirming runs modifyInfo, then sendRequest, then updateData, which reads MODIFY again
 * to choose the label and cached field to change. The face row hands its popup to
 * ImageSelectConfig; the camera choice must pass requestCodeQrcodePermissions first, and the
 * finished image returns through onActivityResult, where it is shrunk and uploaded, and its
 * returned URL is saved by sendRequestFace. The phone row registers a broadcast receiver and opens
 * ModifyPhoneFragment.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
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

public class MySettingFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Field edited by the open dialog: 1 name, 2 company, 3 job title. It is static, so all
     * instances share it. updateData reads it again only when the server replies, so the label it
     * updates is the one picked by the latest dialog. The starting -1 matches no case.
     */
    public static int MODIFY = -1;
    /**
     * Request codes sent back to onActivityResult. PHOTOTAKE is also the code used for the camera
     * intent in openCamera.
     */
    public static final int PHOTOZOOM = 0;
    public static final int PHOTOTAKE = 1;
    public static final int IMAGE_COMPLETE = 2;

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    private RelativeLayout layoutFace, name, phone, corp_name, job;
    private ImageView face;
    private TextView tv_name, tv_phone, tv_corp, tv_job;
    /**
     * Rebuilt on every text-row tap; the positive button reads editText through the field, so it
     * sees the latest dialog's input.
     */
    private AlertDialog.Builder dialog;
    private EditText editText;
    /**
     * Snapshot taken once in onCreateView and used only to prefill the dialogs; updateData fetches
     * the member from App again instead.
     */
    private MemberDto me;
    private ImageSelectConfig imageConfig;
    /**
     * mData is the local path of the finished image and is replaced by the thumbnail's path when
     * one is made.
     */
    private String mPhotoSavePath, mPhotoSaveName, mData;
    /**
     * At most one receiver is registered at a time: the phone tap unregisters the previous one,
     * and onDestroy unregisters the last.
     */
    private BroadcastReceiver phoneReceiver;

    @Override
    public void onDestroy() {
        // Non-null only if the phone row was tapped; calling unregisterReceiver on a receiver that
        // was never registered throws.
        if (phoneReceiver != null) {
            getActivity().unregisterReceiver(phoneReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("个人资料");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_setting, container, false);
        layoutFace = (RelativeLayout) view.findViewById(R.id.layout_face);
        name = (RelativeLayout) view.findViewById(R.id.layout_name);
        phone = (RelativeLayout) view.findViewById(R.id.layout_phone);
        corp_name = (RelativeLayout) view.findViewById(R.id.layout_corp);
        job = (RelativeLayout) view.findViewById(R.id.layout_job);
        face = (ImageView) view.findViewById(R.id.iv_face);
        tv_name = (TextView) view.findViewById(R.id.name);
        tv_phone = (TextView) view.findViewById(R.id.phone);
        tv_corp = (TextView) view.findViewById(R.id.corp);
        tv_job = (TextView) view.findViewById(R.id.job);
        name.setOnClickListener(this);
        corp_name.setOnClickListener(this);
        job.setOnClickListener(this);
        me = App.getInstance().getMe();
        // With no cached member, the labels and face keep whatever the layout shows, and the
        // dialogs open empty.
        if (me != null) {
            if (!TextUtils.isEmpty(me.face))
                ImageLoader.getInstance().displayImage(me.face, face, UiHelper.image(true));
            tv_name.setText(me.real_name);
            tv_corp.setText(me.corp_name);
            tv_job.setText(me.job_title);
            tv_phone.setText(me.mobile);
        }
        // ImageSelectConfig gets this fragment and the face view; PHOTOZOOM and PHOTOTAKE results
        // are later passed back to it.
        imageConfig = new ImageSelectConfig(this, face);
        imageConfig.setPhotoSave();
        // The camera choice stores the save path and name first. openCamera later builds
        // the camera output file from these two fields.
        imageConfig.setmOnClickPermission(new ImageSelectConfig.OnClickPermission() {
            @Override
            public void onClick(String photoSavePath, String photoSaveName) {
                mPhotoSavePath = photoSavePath;
                mPhotoSaveName = photoSaveName;
                requestCodeQrcodePermissions();
            }
        });
        layoutFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageConfig.showPopupWindow();
            }
        });


        /**
         * 广播接受器，接受从修改手机号页面反馈过来的信号
         */
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A receiver is registered on every tap, in place of the one of an earlier tap. It
                // updates only tv_phone, and only when the broadcast carries a non-null "phone"
                // extra. The cached member is not touched.
                IntentFilter intentFilter = new IntentFilter("tjkx.phone.action");
                // Unregisters the receiver from an earlier tap before it is replaced, so it is not
                // left registered.
                if (phoneReceiver != null) {
                    getActivity().unregisterReceiver(phoneReceiver);
                }
                phoneReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getExtras().getString("phone") != null) {
                            tv_phone.setText(intent.getExtras().getString("phone"));
                        }
                    }
                };
                getActivity().registerReceiver(phoneReceiver, intentFilter);
                // The receiver stays registered while the launched screen is open, so any
                // broadcast with the filter's action updates tv_phone.
                UiHelper.startGenericActivity(getContext(), ModifyPhoneFragment.class);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only name, corp_name and job use this listener, so the switch handles every id that can
        // reach it.
        dialog = new AlertDialog.Builder(getContext());
        editText = new EditText(getActivity());
        dialog.setView(editText);
        switch (v.getId()) {

            case R.id.layout_name:
                dialog.setTitle("修改姓名");
                if (me != null) {
                    editText.setText(me.real_name);
                }
                MODIFY = 1;
                break;
            case R.id.layout_corp:
                dialog.setTitle("修改单位");
                if (me != null) {
                    editText.setText(me.corp_name);
                }
                MODIFY = 2;
                break;
            case R.id.layout_job:
                dialog.setTitle("修改头衔");
                if (me != null) {
                    editText.setText(me.job_title);
                }
                MODIFY = 3;
                break;
        }
        // The text goes to modifyInfo unchecked, so an empty string is sent as the new value.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                modifyInfo(text);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    private void modifyInfo(final String text) {
        // The indicator is hidden in sendRequest's callback once the server answers.
        UiHelper.indicator(getContext(), true);
        switch (MODIFY) {
            case 1:
                // Example: saving company "X" sends corp_name "X", with real_name, face and
                // job_title as empty strings. Every request sets only one field.
                MemberDtoEdit p1 = new MemberDtoEdit();
                p1.corp_name = "";
                p1.face = "";
                p1.job_title = "";
                p1.real_name = text;
                sendRequest(p1, text);
                break;
            case 2:
                MemberDtoEdit p2 = new MemberDtoEdit();
                p2.corp_name = text;
                p2.face = "";
                p2.job_title = "";
                p2.real_name = "";
                sendRequest(p2, text);
                break;
            case 3:
                MemberDtoEdit p3 = new MemberDtoEdit();
                p3.corp_name = "";
                p3.face = "";
                p3.job_title = text;
                p3.real_name = "";
                sendRequest(p3, text);
                break;
        }
    }

    private void sendRequest(MemberDtoEdit p, final String text) {
        Net.member_Edit(getContext(), p, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                // A null result (e.g. a network error) and a non-success reply both give the same
                // failure toast; the exception itself is not shown.
                if (result == null || !result.isSuccess()) {
                    UiHelper.toast(getContext(), "修改信息失败");
                } else {
                    UiHelper.toast(getContext(), "修改成功");
                    // updateData gets the same text that was sent, so the screen shows exactly
                    // what the server accepted.
                    updateData(text);
                }
            }
        });
    }

    private void updateData(String text) {
        // This local shadows the field, so the member fetched here is the one App holds now, not
        // the snapshot from onCreateView.
        MemberDto me;
        switch (MODIFY) {
            case 1:
                tv_name.setText(text);
                me = App.getInstance().getMe();
                if (me != null) {
                    me.real_name = text;
                }
                // setMe is called even when getMe returned null.
                App.getInstance().setMe(me);
                break;
            case 2:
                tv_corp.setText(text);
                me = App.getInstance().getMe();
                if (me != null) {
                    me.corp_name = text;
                }
                App.getInstance().setMe(me);
                break;
            case 3:
                tv_job.setText(text);
                me = App.getInstance().getMe();
                if (me != null) {
                    me.job_title = text;
                }
                App.getInstance().setMe(me);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns another code and is ignored.
        if (resultCode == getActivity().RESULT_OK) {  //是否选择，没选择就不会继续
            switch (requestCode) {
                case PHOTOZOOM: // 如果是直接从相册获取
                    // Gallery and camera results are both forwarded unchanged; the image that
                    // comes back later with IMAGE_COMPLETE is handled below.
                    imageConfig.onResult(requestCode, resultCode, data);
                    break;
                case PHOTOTAKE: // 如果是调用相机拍照时
                    imageConfig.onResult(requestCode, resultCode, data);
                    break;
                case IMAGE_COMPLETE:
                    mData = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(mData)) {
                        UiHelper.indicator(getContext(), true);
                        final File file = new File(mData);
                        // Shrinks to at most 1024 by 1024; if thumbImage returns null, the
                        // original file path is uploaded.
                        File files = ImageTools.thumbImage(file, 1024, 1024);
                        if (files != null) {
                            mData = files.toString();
                        }
                        // Single upload entry keyed "modify_face" whose value is the local file
                        // path.
                        KV pathKv = KV.create(1).set("modify_face", mData);
                        Net.service_UploadImage(getActivity(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                            @Override
                            public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                                UiHelper.indicator(getContext(), false);
                                // Only the first uploaded item's original URL is used, and it is
                                // then stored as the face by a second request.
                                if (result != null && result.d != null && result.isSuccess()) {
                                    sendRequestFace(result.d.get(0).original);
                                } else {
                                    UiHelper.toast(getContext(), "上传头像失败");
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    private void sendRequestFace(final String path) {
        MemberDtoEdit p = new MemberDtoEdit();
        p.corp_name = "";
        // Same one-field request as modifyInfo, this time with only face set to the uploaded URL.
        p.face = path;
        p.job_title = "";
        p.real_name = "";
        UiHelper.indicator(getContext(), true);
        Net.member_Edit(getContext(), p, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                if (result!=null && result.isSuccess()) {
                    UiHelper.toast(getContext(), "修改成功");
                    // On success the cached member's face is updated, and the view reloads the
                    // image from the server URL.
                    MemberDto me = App.getInstance().getMe();
                    if (me != null) {
                        me.face = path;
                    }
                    App.getInstance().setMe(me);
                    ImageLoader.getInstance().displayImage(path, face, UiHelper.image(true));
                } else {
                    UiHelper.toast(getContext(), "修改信息失败");
                }
            }
        });
    }

      /*权限处理*/
    /**
     * 处理权限，只处理回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied and,
        // after a full grant, calls the @AfterPermissionGranted method again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    private void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uses the path and name stored by the camera-choice callback, so openCamera must run
        // after that callback. The camera writes the photo to this file, not into the result
        // intent.
        Uri imageUri = Uri.fromFile(new File(mPhotoSavePath, mPhotoSaveName));

        // 指定调用相机拍照后照片的储存路径
        openCameraIntent.putExtra("orientation", 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result returns as PHOTOTAKE and is forwarded to imageConfig in onActivityResult.
        startActivityForResult(openCameraIntent, PHOTOTAKE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If any permission is permanently denied, EasyPermissions shows a dialog that leads to
        // the app's settings; otherwise nothing happens.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(), getContext().getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel,
                perms);
    }

    /**
     * 权限申请
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQrcodePermissions() {
        // All three are requested together, and the camera opens only once every one of them is
        // held.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            openCamera();
        }
    }

}
