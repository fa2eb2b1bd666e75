/*
 * Delegates the login screen's bottom margin to LayoutMarginHelper, which uses 4% of the display
 * height: for example, 2000 px gives 80 px.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The login screen's use of {@link LayoutMarginHelper}.
 */
final class LoginLayoutHelper {

    private LoginLayoutHelper() {
    }

    static void applyBottomMargin(View view, LinearLayout.LayoutParams params, Resources resources) {
        LayoutMarginHelper.applyBottomMargin(view, params, resources);
    }
}
