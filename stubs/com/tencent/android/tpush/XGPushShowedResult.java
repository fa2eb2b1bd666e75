// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification the push service
// showed; none is shown here.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + "]";
    }
}
