/*
 * A profile-completion screen. It shows the cached member's face and lets the user pick a new
 * avatar through an ImageSelectConfig popup, then submits name, company, job title and face.
 * Tapping the face opens the popup. Choosing the camera fires the OnClickPermission callback,
 * which stores the target path and file name, checks permissions and then runs openCamera. Album
 * and camera results go back to imageConfig, and the IMAGE_COMPLETE result puts the final image
 * path into mData. On complete, an empty mData resubmits the existing face. Otherwise the image is
 * shrunk, uploaded, and the first returned address is used. sendRequest edits the profile, copies
 * non-empty values into App's member and closes the screen.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.MainActivity;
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

public class LoginInfoFragment extends Fragment implements  View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request codes checked in onActivityResult; openCamera starts the camera with PHOTOTAKE, and
     * the IMAGE_COMPLETE result carries the chosen image path in the extra "path".
     */
    public static final int PHOTOZOOM = 0;
    public static final int PHOTOTAKE = 1;
    public static final int IMAGE_COMPLETE = 2;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private ImageView iv_head;
    private Button bt_complete;
    /**
     * Local path of the newly chosen image. An empty or null value means no new avatar was chosen,
     * so the complete button keeps the current face.
     */
    private String mData = "";
    private ImageSelectConfig imageConfig;
    private TextView tv_real_name, tv_corp_name, tv_job_title;
    private String path,mPhotoSavePath,mPhotoSaveName,name;
    /**
     * Member read from App when the view is created; it supplies the fallback face and real name
     * when fields are empty.
     */
    private MemberDto me;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("个人信息");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_four, container, false);
        iv_head = (ImageView) view.findViewById(R.id.face);
        iv_head.setOnClickListener(this);
        bt_complete = (Button) view.findViewById(R.id.bt_complete);
        bt_complete.setOnClickListener(this);
        tv_real_name=(TextView)view.findViewById(R.id.real_name);
        tv_corp_name=(TextView)view.findViewById(R.id.corp_name);
        tv_job_title=(TextView)view.findViewById(R.id.job_title);

        me = App.getInstance().getMe();
        if (me != null && !TextUtils.isEmpty(me.face)) {
            // When there is no cached member or face, the image view keeps whatever the layout
            // shows.
            Ion.with(getContext()).load(me.face).intoImageView(iv_head);
        }
        imageConfig = new ImageSelectConfig(this, iv_head);
        imageConfig.setPhotoSave();
        // Path and file name are kept in fields because openCamera may run later, after
        // the system dialog, and builds the camera output file from them.
        imageConfig.setmOnClickPermission(new ImageSelectConfig.OnClickPermission() {
            @Override
            public void onClick(String path, String fileName) {
                mPhotoSavePath = path;
                mPhotoSaveName = fileName;
                requestCodeQrcodePermissions();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_complete:
                // 先压缩选取的头像，上传后用返回的地址修改个人信息
                UiHelper.indicator(getContext(), true);
                // With no new image, the current face address is kept and nothing is uploaded.
                if ("".equals(mData) || TextUtils.isEmpty(mData)) {
                    // Traced: mData set to null by a crop result without "path" fails the
                    // "".equals test but passes TextUtils.isEmpty, so this branch runs and sends
                    // the old face or "".
                    sendRequest(me != null && !TextUtils.isEmpty(me.face) ? me.face : "");
                    break;
                } else {
                    File file = new File(mData);
                    // The image is passed to thumbImage with 1024 by 1024 bounds; if that returns
                    // null, the original file path is uploaded instead.
                    file = ImageTools.thumbImage(file, 1024, 1024);
                    if (file != null) {
                        mData = file.toString();
                    }
                }
                KV path = KV.create(1).set("default_face", mData);
                com.selvabex.app.dinner.api.Net.service_UploadImage(getContext(), path, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                    @Override
                    public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                        // On upload failure the profile is not edited, and the screen stays open
                        // so the user can press complete again.
                        if (result == null || result.d == null || !result.isSuccess()) {
                            UiHelper.indicator(getContext(), false);
                            Toast.makeText(getContext(), "修改头像失败", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Only the first returned entry's original address is used as the new
                        // face; sendRequest hides the indicator once the edit finishes.
                        sendRequest(result.d.get(0).original);

                    }
                });
                break;
            case R.id.face://显示选择头像弹出框
                imageConfig.showPopupWindow();//显示弹出框
                break;
        }
    }

    /**
     * Builds the edit request from the three text fields plus the given face address; the name
     * falls back to the cached real_name, while company and job title are sent as typed, even when
     * empty.
     */
    private void sendRequest(String path) {
        String corp=tv_corp_name.getText().toString();
        String job=tv_job_title.getText().toString();
        name=tv_real_name.getText().toString();
        // Example: the name field is empty and the cached real_name is "A", so "A" is sent and
        // later written back.
        if (TextUtils.isEmpty(name)){
            if (me != null && !TextUtils.isEmpty(me.real_name)){
                name=me.real_name;
            }
        }
        MemberDtoEdit edit = new MemberDtoEdit();
        edit.corp_name=corp;
        edit.face=path;
        edit.job_title=job;
        edit.real_name=name;
        Net.member_Edit(getContext(), edit, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
                // On failure the indicator is already hidden, and the screen stays open with its
                // input intact.
                if (result == null || !result.isSuccess()) {
                    Toast.makeText(getContext(), "修改信息失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // This local reads the member from App again and shadows the field of the same
                // name.
                MemberDto me=App.getInstance().getMe();
                if (me!=null){
                    // Only non-empty values overwrite the cache. Example: an empty company field
                    // sends corp_name "" to the server but leaves the cached corp_name as it was.
                    if (!TextUtils.isEmpty(path)&&!path.equals("")){//设置头像
                        me.face=path;
                    }
                    if (!TextUtils.isEmpty(corp)&&!corp.equals("")){//设置公司名称
                        me.corp_name=corp;
                    }
                    if (!TextUtils.isEmpty(job)&&!job.equals("")){//设置职务
                        me.job_title=job;
                    }
                    if (!TextUtils.isEmpty(name)&&!name.equals("")){//设置姓名
                        me.real_name=name;
                    }
                    App.getInstance().setMe(me);//保存修改信息
                }
                // Signing up from the launcher left no screen below this one: go on to the main one.
                if (getActivity().isTaskRoot()) {
                    startActivity(new Intent(getContext(), MainActivity.class));
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other code, such as a cancelled pick, are ignored entirely, and super
        // is not called for them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTOZOOM://相册
                        // Processing of the album result is left to imageConfig.
                        imageConfig.onResult(requestCode, resultCode, data);
                    break;
                case PHOTOTAKE://相机
                        // Processing of the camera result is left to imageConfig.
                        imageConfig.onResult(requestCode, resultCode, data);
                    break;
                case IMAGE_COMPLETE://裁剪的回调
                    // The path of the finished image replaces mData; an empty path returns early,
                    // skipping the preview and the super call.
                    mData = data.getStringExtra("path");//获取路径
                    if (TextUtils.isEmpty(mData)) {
                        return;
                    }
                    // The preview loads from the local file, so the new face shows before anything
                    // is uploaded.
                    Ion.with(getContext()).load(new File(mData)).intoImageView(iv_head);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied, and runs the @AfterPermissionGranted(1) method once all requested
        // permissions are held.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    /**
     * The camera writes its photo to mPhotoSavePath/mPhotoSaveName through EXTRA_OUTPUT, so both
     * fields must already be set by the OnClickPermission callback.
     */
    private void openCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uriTempFile = Uri.fromFile(new File(mPhotoSavePath, mPhotoSaveName));
        intentFromCapture.putExtra("orientation", 0);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
        startActivityForResult(intentFromCapture, PHOTOTAKE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When a denied permission was marked never-ask-again, this shows a dialog built from the
        // rationale, settings and cancel strings; otherwise nothing happens and the camera stays
        // closed.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(),
                getContext().getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, perms);
    }

    /**
     * The annotation's code 1 matches the request code passed to requestPermissions. After a full
     * grant, EasyPermissions calls this method again, which then takes the else branch and opens
     * the camera.
     */
    @AfterPermissionGranted(1)
    private void requestCodeQrcodePermissions() {
        // All three permissions must be held together; if any one is missing, the whole set is
        // requested again.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask), 1, perms);
        } else {
            // Permissions already held: the camera opens at once.
            openCamera();
        }
    }

}
