package com.evernote.ui.landing;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Spacing of the landing screens: the block at the bottom keeps a gap to the screen's bottom edge
 * that grows with the screen height.
 */
final class LayoutMarginHelper {

    private static final float BOTTOM_MARGIN_FRACTION = 0.04f;

    private LayoutMarginHelper() {
    }

    static void applyBottomMargin(View view, LinearLayout.LayoutParams params, Resources resources) {
        if (view == null || params == null || resources == null) {
            return;
        }
        params.bottomMargin = Math.round(resources.getDisplayMetrics().heightPixels * BOTTOM_MARGIN_FRACTION);
        view.setLayoutParams(params);
    }
}
