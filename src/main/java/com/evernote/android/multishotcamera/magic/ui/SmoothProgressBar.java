/*
 * The bar uses the platform's horizontal progress style by default and is always set
 * indeterminate. Its colour is set by tinting rather than by swapping drawables.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A thin indeterminate progress bar whose colour can be set in code.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, @Nullable AttributeSet attrs) {
        // The horizontal style as the default attribute gives the bar its thin look when it is
        // inflated from XML.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SmoothProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void setSmoothProgressDrawableColor(@ColorInt int color) {
        // Both tints are set, so the colour stays the same if the bar is later made determinate.
        setIndeterminateTintList(ColorStateList.valueOf(color));
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
