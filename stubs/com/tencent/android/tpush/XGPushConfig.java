// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the push service cannot be
// reached here, so these settings change nothing and no push is registered.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void setAutoInit(boolean enabled) {
    }

    public static void enableAutoStart(Context context, boolean enabled) {
    }

    public static void enablePullUpOtherApp(Context context, boolean enabled) {
    }
}
