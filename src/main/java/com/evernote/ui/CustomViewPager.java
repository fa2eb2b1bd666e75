/*
 * A ViewPager that can switch off finger swiping by refusing touch events, while page changes made
 * in code still work.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off; pages still change through
 * setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean enabledSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwipe(boolean enabled) {
        this.enabledSwipe = enabled;
    }

    public boolean isEnabledSwipe() {
        return enabledSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, the short-circuit skips super entirely, so the pager never steals
        // touches from its pages' children.
        return enabledSwipe && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means no drag can start and the event passes on to
        // the parent.
        return enabledSwipe && super.onTouchEvent(event);
    }
}
