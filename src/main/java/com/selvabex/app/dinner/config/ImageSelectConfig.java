package com.selvabex.app.dinner.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selvabex.app.dinner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo choice of the profile, release and wine screens: a popup offers album, camera and
 * cancel. The album is picked for the fragment (request 0); the camera is left to the fragment,
 * which asks for permissions first (OnClickPermission) and shoots into getPhotoSavePath() +
 * getPhotoSaveName() (request 1). onResult turns either into a local file and hands its path to
 * the fragment as request 2 (IMAGE_COMPLETE), extra "path".
 */
public class ImageSelectConfig {
    public static final int PHOTOZOOM = 0;
    public static final int PHOTOTAKE = 1;
    public static final int IMAGE_COMPLETE = 2;

    public interface OnClickPermission {
        void onClick(String photoSavePath, String photoSaveName);
    }

    private Fragment fragment;
    private ImageView imageView;
    private PopupWindow popWindow;
    private String photoSavePath;
    private String photoSaveName;
    private OnClickPermission mOnClickPermission;

    public ImageSelectConfig(Fragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    public void setmOnClickPermission(OnClickPermission onClickPermission) {
        this.mOnClickPermission = onClickPermission;
    }

    /**
     * Makes the photo folder and a fresh file name; the path ends with "/".
     */
    public void setPhotoSave() {
        File dir = new File(Environment.getExternalStorageDirectory(), "tjkx/image");
        dir.mkdirs();
        photoSavePath = dir.getPath() + "/";
        photoSaveName = System.currentTimeMillis() + ".png";
    }

    public String getPhotoSavePath() {
        return photoSavePath;
    }

    public String getPhotoSaveName() {
        return photoSaveName;
    }

    public void showPopupWindow() {
        if (popWindow == null) {
            View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.pop_select_photo, null);
            popWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            v.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(intent, PHOTOZOOM);
                }
            });
            v.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.dismiss();
                    if (mOnClickPermission != null) {
                        mOnClickPermission.onClick(photoSavePath, photoSaveName);
                    }
                }
            });
            v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.dismiss();
                }
            });
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation(imageView, Gravity.CENTER, 0, 0);
    }

    /**
     * For the album (0) the picked picture is copied into the photo folder; for the camera (1)
     * it is already there. Either way the fragment then gets request 2 with the file's path.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = new File(photoSavePath, photoSaveName);
        if (requestCode == PHOTOZOOM) {
            if (data == null || data.getData() == null) {
                return;
            }
            try {
                InputStream in = fragment.getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (requestCode != PHOTOTAKE) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("path", file.getPath());
        fragment.onActivityResult(IMAGE_COMPLETE, Activity.RESULT_OK, result);
    }

    /**
     * Decodes a local picture file; null when it can't be read.
     */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
