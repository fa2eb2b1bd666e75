// Stand-in for the Alipay SDK (com.alipay.sdk): the payment service cannot be reached here, so every
// payment answers unpaid: resultStatus 6001 (cancelled). Only a test's own call to
// setResultForTest may give another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result map the next payments answer with (null restores unpaid). */
    public static void setResultForTest(Map<String, String> result) {
        testResult = result;
    }

    /** Pays an order; the map holds resultStatus, result and memo as the Alipay SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = testResult;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
