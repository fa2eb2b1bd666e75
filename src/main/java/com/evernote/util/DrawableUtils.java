/*
 * Static helpers that tint a drawable with a color filter and blend two ARGB colors channel by
 * channel.
 */
package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import logging.Logger2;

public class DrawableUtils {

    static {
        Logger2.forClass(DrawableUtils.class);
    }

    public static void applyColorFilter(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable != null) {
            drawable.clearColorFilter();
            final PorterDuff.Mode mode;
            if (color == 0) {
                mode = PorterDuff.Mode.SRC_ATOP;
            } else {
                mode = PorterDuff.Mode.SRC_IN;
            }
            if (mutate) {
                // mutate() gives the drawable its own state, so the filter does not reach other
                // drawables sharing the same constant state.
                drawable.mutate().setColorFilter(color, mode);
            } else {
                drawable.setColorFilter(color, mode);
            }
        }
    }

    /**
     * Interpolates each byte, alpha first, as c1 + (c2 - c1) * ratio, truncated toward zero. For
     * example, 0xFF000000 and 0xFFFFFFFF at 0.5 give 0xFF7F7F7F.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int result = 0;
        for (int t = 3; t >= 0; t--) {
            int v = (color1 >> (t * 8)) & 0xFF;

            v = v + (int) ((((color2 >> (t * 8)) & 0xFF) - v) * ratio);

            result = result + (int) (v << (t * 8));
        }
        return result;
    }
}
