// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the push service cannot be
// reached here, so nothing is registered and no tag is sent.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    /** Would bind the tag to this device on the push server; with no service, nothing is sent. */
    public static void setTag(Context context, String tagName) {
    }
}
