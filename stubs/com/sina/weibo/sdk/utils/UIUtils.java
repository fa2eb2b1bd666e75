// Stand-in for the Weibo SDK (com.sina.weibo.sdk) helper the served core lacks: converts dp to
// pixels with the display density.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public class UIUtils {
    public static int dip2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
