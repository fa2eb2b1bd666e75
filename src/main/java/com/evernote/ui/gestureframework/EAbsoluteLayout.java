package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Root layout of the tablet note screen; children are placed by their own layout params. */
public class EAbsoluteLayout extends FrameLayout {

    public EAbsoluteLayout(Context context) {
        super(context);
    }

    public EAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EAbsoluteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
