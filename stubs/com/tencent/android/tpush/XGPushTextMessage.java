// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a pass-through message the push
// service would deliver; none arrives here.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String title;
    private String content;

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + "]";
    }
}
