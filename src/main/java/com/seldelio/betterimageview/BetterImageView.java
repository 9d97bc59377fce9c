/*
 * Keeps a foreground drawable beside the ImageView's picture on versions before Android 6.0 and
 * wires it into the view's drawable state, invalidation and drawing hooks. On later versions the
 * field stays null, so each hook here only runs the ImageView's own code.
 */
package com.seldelio.betterimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws android:foreground over its picture, following the view's pressed and
 * selected states. From Android 6.0 every View draws its foreground itself, so there this is a
 * plain ImageView.
 */
public class BetterImageView extends ImageView {
    private Drawable foreground;

    public BetterImageView(Context context) {
        this(context, null);
    }

    public BetterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BetterImageView, defStyleAttr, 0);
            foreground = a.getDrawable(R.styleable.BetterImageView_android_foreground);
            a.recycle();
            if (foreground != null) {
                // With the view as its callback, the drawable's invalidations and animation frames
                // redraw this view.
                foreground.setCallback(this);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Unless the foreground is accepted here, the view ignores the invalidations it sends
        // through its callback.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            // Bounds are reset on every draw to cover the whole view. Drawing after super puts the
            // foreground over the picture.
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }
}
