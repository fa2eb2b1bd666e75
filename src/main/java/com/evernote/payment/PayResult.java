/*
 * Copies the resultStatus, result and memo entries of a payment result map into fields. The first
 * two have getters, and all three appear in toString.
 */
package com.evernote.payment;

import com.evernote.util.NullSafeStrings;

import java.util.Map;

/**
 * Payment result read from a key/value map.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> map) {
        // A null map leaves all three fields null.
        if(map == null) return;
        // Keys other than the three names are ignored. A field stays null if its key is absent.
        for (String key : map.keySet()) {
            if (NullSafeStrings.contentEquals(key, "resultStatus")) {
                resultStatus = map.get(key);
            } else if (NullSafeStrings.contentEquals(key, "result")) {
                result = map.get(key);
            } else if (NullSafeStrings.contentEquals(key, "memo")) {
                memo = map.get(key);
            }
        }
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
