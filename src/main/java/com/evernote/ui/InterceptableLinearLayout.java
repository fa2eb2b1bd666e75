package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that first offers every touch to its {@link TouchInterceptor}; a touch the
 * interceptor uses does not reach the children.
 */
public class InterceptableLinearLayout extends LinearLayout {

    private TouchInterceptor touchInterceptor;

    public InterceptableLinearLayout(Context context) {
        super(context);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchInterceptor != null && touchInterceptor.onInterceptTouch(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
