/*
 * Reads a QR code from a camera photo. The scan button asks for camera and storage permissions
 * through EasyPermissions, then opens the camera with a fresh output file from ImageSelectConfig.
 * When the shot returns, ZXing decodes the file, and the text is either opened as a link or
 * written into the result view. The file's path is kept only in the ImageSelectConfig, so
 * openCamera must run before onActivityResult can find the picture.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.config.ImageSelectConfig;
import com.selvabex.app.dinner.util.ImageTools;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫一扫: takes a picture of a QR code with the camera and reads it. An http(s) link opens in
 * WebFragment; any other text is shown.
 */
public class MyScanCodeFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Permission request code. It shares the value 1 with PHOTOTAKE, but permission results and
     * activity results arrive through separate callbacks, so the two never mix.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    public static final int PHOTOTAKE = 1;

    private ImageSelectConfig imageConfig;
    private TextView tv_result;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("扫一扫");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_scan_code, container, false);
        tv_result = (TextView) view.findViewById(R.id.tv_result);
        view.findViewById(R.id.bt_scan).setOnClickListener(this);
        // Only the photo folder and name are used here, so there is no popup anchor.
        imageConfig = new ImageSelectConfig(this, null);
        return view;
    }

    @Override
    public void onClick(View v) {
        requestCodeQrcodePermissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled camera are ignored.
        if (requestCode == PHOTOTAKE && resultCode == Activity.RESULT_OK) {
            // The save path ends with a slash, so joining folder and name gives the file the
            // camera was told to write. The result Intent itself is not read.
            String text = decode(imageConfig.getPhotoSavePath() + imageConfig.getPhotoSaveName());
            if (text == null) {
                tv_result.setText("未识别到二维码");
            } else if (text.startsWith("http://") || text.startsWith("https://")) {
                UiHelper.startUri(getContext(), text);
            } else {
                tv_result.setText(text);
            }
        }
    }

    /**
     * The text of the QR code in the picture at path, or null when none is read.
     */
    private static String decode(String path) {
        // A null bitmap means the file could not be loaded, and the result is the same as finding
        // no code.
        Bitmap bitmap = ImageTools.convertToBitmap(path, 1024, 1024);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, with rows width apart: a 1024x768 bitmap needs 786,432 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching the image for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // The pixels become luminance values, and the hybrid binarizer thresholds them block
            // by block, which copes with uneven lighting.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which calls the granted or denied callback below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    private void openCamera() {
        // Creates the folder and a new timestamp name on each call, so every shot goes to its own
        // file.
        imageConfig.setPhotoSave();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full picture to that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(imageConfig.getPhotoSavePath(), imageConfig.getPhotoSaveName())));
        startActivityForResult(intent, PHOTOTAKE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For permissions denied with "never ask again", EasyPermissions offers a dialog that
        // leads to the app's settings.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(),
                getContext().getString(R.string.rationale_ask_again), R.string.setting, R.string.cancel, perms);
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQrcodePermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If both permissions are already granted, the camera opens at once. Otherwise this method
        // runs again through the annotation once the user grants both.
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            openCamera();
        }
    }
}
