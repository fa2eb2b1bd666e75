/*
 * Small view and resource helpers for screen measurements, colours and drawables. They convert dp
 * to pixels, read system bar sizes from framework dimension resources, and blend two colours
 * channel by channel. They also defer a callback until a view has a size and tint a drawable copy.
 * Each method is static and works only from its arguments.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import logging.Logger2;

/**
 * <p>Collection of utility methods.</p>
 *
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int dpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 1 dp at density 2.625
        // is 2.625, plus 0.5 is 3.125, giving 3.
        return (int) (px + .5f);
    }

    private static boolean isTablet(Context c) {
        // True for the large and extra-large screen size buckets.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * gets bar height
     *
     * @param portrait boolean true for portrait, false for landscape
     * @return returns real height of navigation bar
     */
    public static int getNavBarHeight(Context context, boolean portrait) {
        try {
            // Phones in landscape read the bar's width dimension, while tablets use a separate
            // landscape height.
            String resource = isTablet(context) ? (portrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : (portrait ? "navigation_bar_height" : "navigation_bar_width");
            final Resources resources = context.getResources();
            int id = resources.getIdentifier(resource, "dimen", "android");
            if (id > 0) {
                return resources.getDimensionPixelSize(id);
            }
        } catch (Throwable e) {
            Logger2.INSTANCE.log(5, null, e, null);
        }
        // Returns 0 when the framework resource is absent or any lookup throws.
        return 0;
    }

    public static int getStatusBarHeight(@NonNull Resources resources) {
        int heightResId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (heightResId > 0) {
            return resources.getDimensionPixelSize(heightResId);
        }
        return 0;
    }

    /**
     * Ratio is the weight of color1; e.g. ratio 0.25 with reds 200 and 40 gives 50 + 30 = 80.
     * Alpha is dropped, and the result is always opaque.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public interface MeasureMeantCallback {
        void onMeasured(View v, int width, int height);
    }

    public static void waitForFirstMeasureMent(final View view, final MeasureMeantCallback callback) {
        // Only a view with both sides zero counts as unmeasured; if either side is non-zero, the
        // callback runs at once.
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getWidth() != 0 || view.getHeight() != 0 ) {
                        callback.onMeasured(view, view.getWidth(), view.getHeight());
                        // The listener removes itself after the first non-zero layout, so the
                        // callback fires once.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
        }
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the colour filter doesn't tint other
            // users of the same resource.
            drawable = drawable.mutate();
            // SRC_IN keeps the drawable's alpha shape and replaces its colours with the given
            // colour.
            drawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
