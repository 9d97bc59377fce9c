// Stand-in for RongCloud's PhotoView attacher (not served here): reports taps on and off the photo
// to its listener and zooms the ImageView with a pinch.
package io.rong.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener listener;
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is held between 1x and 4x and applied by scaling the whole ImageView about
                // the pinch focus. There is no dragging, fling or double-tap zoom. PhotoView
                // instead moves the image through its matrix and supports all three.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                View view = PhotoViewAttacher.this.imageView;
                view.setPivotX(detector.getFocusX());
                view.setPivotY(detector.getFocusY());
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        if (listener == null) {
            return;
        }
        Drawable d = imageView.getDrawable();
        RectF bounds = new RectF();
        if (d != null) {
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(bounds);
            bounds.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        if (bounds.contains(x, y)) {
            listener.onPhotoTap(imageView, (x - bounds.left) / bounds.width(), (y - bounds.top) / bounds.height());
        } else {
            listener.onOutsidePhotoTap();
        }
    }
}
