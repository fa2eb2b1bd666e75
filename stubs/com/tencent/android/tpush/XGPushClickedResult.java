// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification click the push
// service reports; none is reported here.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + "]";
    }
}
