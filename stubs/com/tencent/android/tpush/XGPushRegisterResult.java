// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the result of a registration,
// which the push service would hand to XGPushBaseReceiver. No token is issued here.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
