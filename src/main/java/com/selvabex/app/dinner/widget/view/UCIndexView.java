package com.selvabex.app.dinner.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view type that IndexNewFragment declares for its index screen.
 */
public class UCIndexView extends FrameLayout {
    public UCIndexView(Context context) {
        super(context);
    }

    public UCIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
