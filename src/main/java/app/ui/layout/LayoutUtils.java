/*
 * Static layout helpers: FrameLayout parameters with MATCH_PARENT (-1) width and WRAP_CONTENT (-2)
 * height, and dp-to-pixel conversion.
 */
package app.ui.layout;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.FrameLayout;

public abstract class LayoutUtils {
    public static final FrameLayout.LayoutParams createMatchWidthWrapHeightParams() {
        return new FrameLayout.LayoutParams(-1, -2);
    }

    public static final int dpToPx(float dp, Resources resources) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The cast truncates, so 10 dp at density 1.5 gives
        // 15, while 1 dp gives 1.
        return (int) TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }
}
