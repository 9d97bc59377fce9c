/*
 * Collects a new gathering's name, date, time, address, per-head price, head count and photo, and
 * publishes it in two network steps. The photo comes from the gallery or the camera through
 * imageConfig's popup and permission callback. onActivityResult turns the chosen file into a
 * bounded thumbnail, stores it in path and shows it in iv_photo. The date and time pickers write
 * the year/month/day/hour/minute fields and echo them into two text views, which getSeconds later
 * re-parses. On submit, the photo at path is uploaded first, and only its returned thumb URL goes
 * to requestRelease, which posts the dinner and opens the success screen with the new id.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetInt;
import com.selvabex.app.dinner.config.ImageSelectConfig;
import com.selvabex.app.dinner.model.DinnerListDataByAdd;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;
import com.selvabex.app.dinner.util.ImageTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发布聚局
 */
public class ReleaseJuJuFragment extends Fragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these three to decide
     * where path comes from.
     */
    public static final int PHOTOZOOM = 0;//相册
    public static final int PHOTOTAKE = 1;//拍照
    public static final int IMAGE_COMPLETE = 2;//结果
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    /**
     * Id of the last dinner created here, set in requestRelease; it is static so it outlives this
     * fragment, whose activity is finished right after.
     */
    public static int DINNER_ID = 0;

    private EditText et_name, et_addr, et_meals, et_people;
    private TextView tv_date, tv_date_s;
    private ImageView iv_photo;
    private Button bt_complete;

    private Future uploading;
    private Calendar calendar;
    private ImageSelectConfig imageConfig;
    // 拍照保存照片名称
    private String mPhotoSaveName;
    // 拍照保存照片的路径
    private String mPhotoSavePath;
    /**
     * Local file of the chosen photo, replaced by its thumbnail in onActivityResult; the submit
     * button uploads whatever it holds.
     */
    private String path;

    // 年月日时分
    private int year, month, day, hour, mMinute;


    /**
     * 设置日期
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearOf, int monthOfYear, int dayOfMonth) {
            year = yearOf;
            month = monthOfYear;
            day = dayOfMonth;
            // Month stays zero-based as the picker gives it; updateDate adds one only for display.
            updateDate();
        }

    };
    /**
     * 设置时间
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour = hourOfDay;
            mMinute = minute;
            updateTime();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("\u53d1\u5e03\u805a\u5c40");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release, container, false);
        // Order matters: addListeners builds imageConfig around iv_photo, so the views must be
        // found first.
        initViews(view);
        addListeners();
        initCalendar();
        return view;
    }

    private void initViews(View v) {
        et_name = (EditText) v.findViewById(R.id.et_name);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        tv_date_s = (TextView) v.findViewById(R.id.tv_date_s);
        et_addr = (EditText) v.findViewById(R.id.et_addr);
        et_meals = (EditText) v.findViewById(R.id.et_meals);
        et_people = (EditText) v.findViewById(R.id.et_num_people);
        iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
        bt_complete = (Button) v.findViewById(R.id.bt_complete);
    }

    private void addListeners() {
        // imageConfig owns the gallery/camera popup; its permission callback hands back the target
        // folder and file name, kept in these fields for openCamera to read.
        imageConfig = new ImageSelectConfig(this, iv_photo);
        imageConfig.setPhotoSave();
        imageConfig.setmOnClickPermission(new ImageSelectConfig.OnClickPermission() {
            @Override
            public void onClick(String mPhotoSavePath, String mPhotoSaveName) {
                ReleaseJuJuFragment.this.mPhotoSavePath = mPhotoSavePath;
                ReleaseJuJuFragment.this.mPhotoSaveName = mPhotoSaveName;
                requestCodeQrcodePermissions();
            }
        });
        tv_date.setOnClickListener(this);
        tv_date_s.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        bt_complete.setOnClickListener(this);
    }

    /**
     * 初始化时间
     */
    private void initCalendar() {
        // Only seeds the picker defaults with the current moment; nothing is written to tv_date or
        // tv_date_s here.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
    }

    /**
     * 日期
     */
    protected void updateDate() {
        // Month index 0 shows as 1, with no zero padding, so day 7 of month index 2 reads as
        // Y-3-7, which getSeconds' yyyy-MM-dd pattern still parses.
        tv_date.setText(year + "-" + (month + 1) + "-" + day);
    }

    /**
     * 时间
     */
    protected void updateTime() {
        // Unpadded, so 9 h 5 min shows as 9:5; getSeconds appends :00 to make 9:5:00 for the
        // HH:mm:ss pattern.
        tv_date_s.setText(hour + ":" + mMinute);
    }

    /**
     * 计算两个时间相差的秒数
     */
    @SuppressWarnings("unused")
    public int getIntervalSeconds(Calendar start, Calendar end) {
        // Swapping keeps the result from being negative; ends 90,500 ms apart give 90, since the
        // division truncates the remainder.
        if (start.after(end)) {
            Calendar cal = start;
            start = end;
            end = cal;
        }
        long sl = start.getTimeInMillis();
        long el = end.getTimeInMillis();
        long ei = el - sl;
        return (int) (ei / 1000);
    }

    /**
     * 获取时间戳（秒），解析失败时返回 -1
     */
    private long getSeconds() {
        // The pattern uses the device's default time zone, so the result is the epoch second of
        // that local wall time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr1 = tv_date.getText() + " " + tv_date_s.getText() + ":00";
        long l = -1;
        try {
            // Any text the pattern rejects leaves l at -1, which getTextData checks for.
            l = sdf.parse(timeStr1).getTime() / 1000;
        } catch (ParseException ignored) {
        }

        return l;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                imageConfig.showPopupWindow();
                break;
            case R.id.bt_complete:
                // Submitting needs every text field filled and a photo drawable present.
                if (isEmpty()) {
                    UiHelper.toast(getContext(), "\u8bf7\u586b\u5199\u5b8c\u5185\u5bb9");
                } else {
                    UiHelper.indicator(getActivity(), true);
                    // Step one uploads the photo file under the juju_image key; the dinner itself
                    // is only posted once this returns.
                    KV pathKv = KV.create(1).set("juju_image", path);
                    uploading = Net.service_UploadImage(getActivity(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                            // On an empty or failed result the spinner is hidden and nothing is
                            // posted; otherwise it stays up until requestRelease's callback hides
                            // it.
                            uploading.cancel();
                            if (result == null || result.d == null || result.d.isEmpty()) {
                                UiHelper.indicator(getActivity(), false);
                                return;
                            }
                            // Only the first uploaded item's thumb URL becomes the dinner picture.
                            requestRelease(result.d.get(0).thumb);
                        }
                    });
                }
                break;
            case R.id.tv_date: {
                // The pickers open on the last chosen or initial values, because the listeners
                // write the chosen values back into these same fields.
                Dialog dialog = new DatePickerDialog(getActivity(), dateListener,
                        year, month, day);
                dialog.show();
                break;
            }
            case R.id.tv_date_s: {
                // false asks for a 12-hour picker display; the listener still receives hourOfDay
                // as 0 to 23.
                Dialog dialog = new TimePickerDialog(getActivity(), timeListener,
                        hour, mMinute, false);
                dialog.show();
                break;
            }
        }
    }

    /**
     * 是否有未填写的内容
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(et_name.getText()) ||
                TextUtils.isEmpty(tv_date.getText()) ||
                TextUtils.isEmpty(tv_date_s.getText()) ||
                TextUtils.isEmpty(et_name.getText()) ||
                TextUtils.isEmpty(et_addr.getText()) ||
                TextUtils.isEmpty(et_meals.getText()) ||
                TextUtils.isEmpty(et_people.getText()) ||
                iv_photo.getDrawable() == null;

    }

    /**
     * 发布请求
     */
    private void requestRelease(String photoUrl) {
        // Runs inside the upload callback, so the form fields are read at that moment, not at the
        // tap.
        DinnerListDataByAdd p = getTextData(photoUrl);
        Net.dinner_Add(getActivity(), p, new FutureCallback<RetInt>() {
            @Override
            public void onCompleted(Exception e, RetInt result) {
                // The spinner is hidden whatever the result; a null result or d leaves the user on
                // the form.
                UiHelper.indicator(getActivity(), false);
                if (result == null || result.d == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The new id goes both into the success screen's arguments, where
                // ReleaseSuccessFragment reads dinner_id, and into DINNER_ID.
                bundle.putInt("dinner_id", result.d);
                DINNER_ID = result.d;
                //跳转到下一个页面
                UiHelper.startGenericActivity(getActivity(), ReleaseSuccessFragment.class, bundle);
                // Finishing closes the form, so going back from the success screen does not return
                // to it.
                getActivity().finish();

            }
        });
    }

    private DinnerListDataByAdd getTextData(String photoUrl) {
        long begin_date = getSeconds();
        // A -1 only warns; the request is still built and sent with begin_date set to -1.
        if (begin_date == -1) {
            Toast.makeText(getActivity(), "\u65f6\u95f4\u6233\u51fa\u73b0\u5f02\u5e38", Toast.LENGTH_LONG).show();
        }
        DinnerListDataByAdd p = new DinnerListDataByAdd();
        p.title = et_name.getText().toString();
        p.begin_date = begin_date;
        p.place_title = et_name.getText().toString();
        p.place_addr = et_addr.getText().toString();
        // Float.valueOf and Integer.valueOf throw NumberFormatException on text that is not a
        // number: 12.5 parses as a price, but 12.5 as the head count does not.
        p.price = Float.valueOf(et_meals.getText().toString());
        p.upper_limit = Integer.valueOf(et_people.getText().toString());
        p.picture = photoUrl;
        return p;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and then super is not called either.
        if (resultCode == Activity.RESULT_OK) {
            // Display bound for the preview bitmap; the stored file is bounded separately at
            // 1024x1024 below.
            ImageSize imageSize = new ImageSize(600, 400, 0);
            switch (requestCode) {
                case PHOTOZOOM:
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Maps the gallery's content Uri to a file path through the MediaStore
                        // DATA column.
                        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                        // A picture from another app's provider has no path there: imageConfig
                        // copies it into the photo folder and hands it back as IMAGE_COMPLETE.
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
                            imageConfig.onResult(requestCode, resultCode, data);
                            return;
                        }
                        path = cursor.getString(column_index);
                    } else {
                        return;
                    }
                    break;
                case PHOTOTAKE:
                    // The camera wrote to this same directory and name, passed as EXTRA_OUTPUT in
                    // openCamera.
                    path = imageConfig.getPhotoSavePath() + imageConfig.getPhotoSaveName();
                    break;
                case IMAGE_COMPLETE:
                    path = data.getStringExtra("path");
                    break;
            }

            // Shrinks the picked file to at most 1024 on each side and points path at the copy, so
            // the upload sends the smaller file; if thumbImage returns null, path keeps the
            // original and the preview is left as it was.
            if (!TextUtils.isEmpty(path)) {
                File file = ImageTools.thumbImage(new File(path), 1024, 1024);
                if (file != null) {
                    path = file.toString();
                    // Decodes synchronously on the calling thread, scaled toward the 600x400
                    // bound.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path), imageSize, UiHelper.image(false));
                    iv_photo.setImageBitmap(bitmap);
                }
            }


            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the @AfterPermissionGranted method once all are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    private void openCamera() {
        // mPhotoSavePath and mPhotoSaveName must already be set by the permission callback in
        // addListeners; the camera writes the full image to that file instead of returning it.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        Uri imageUri = Uri.fromFile(new File(mPhotoSavePath, mPhotoSaveName));
        openCameraIntent.putExtra("orientation", 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, PHOTOTAKE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the settings dialog only when a denied permission was marked never ask again;
        // otherwise nothing happens and the camera stays closed.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(), getContext().getString(R.string.rationale_ask_again), R.string.setting, R.string.cancel, perms);
    }

    /**
     * 动态申请相机和存储权限，已授权时直接拍照
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQrcodePermissions() {
        // All three must be held; if any is missing, all of them are requested again.
        String perm[] = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perm)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask), REQUEST_CODE_QRCODE_PERMISSIONS, perm);
        } else {
            openCamera();
        }
    }

}
