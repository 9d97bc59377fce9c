/*
 * A Universal Image Loader displayer that turns each loaded bitmap into a new square bitmap with a
 * circular crop and sets that bitmap on the target.
 */
package com.selvabex.app.dinner.config;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the bitmap as a round avatar: the centre square of the picture, cut to a circle, with
 * margin pixels left clear around it.
 */
public class Displayer implements BitmapDisplayer {
    private final int margin;

    public Displayer(int margin) {
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre square lands at the origin. A 300x200 bitmap gives size
        // 200 and a shift of (-50, 0), so source columns 50..250 fill the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The radius is size/2 minus margin. Pixels outside the circle stay transparent in the
        // ARGB_8888 bitmap.
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f - margin, paint);
        imageAware.setImageBitmap(round);
    }
}
