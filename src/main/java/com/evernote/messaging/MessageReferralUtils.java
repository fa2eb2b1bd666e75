package com.evernote.messaging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the app was installed from a Work Chat message: the install referral parameters that
 * ReferralTrackingReceiver saved name a message as source or medium.
 */
public final class MessageReferralUtils {

    private MessageReferralUtils() {
    }

    public static boolean isMessageReferral(Context context) {
        SharedPreferences referral = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        return isMessage(referral.getString("utm_source", null)) || isMessage(referral.getString("utm_medium", null));
    }

    private static boolean isMessage(String value) {
        return value != null && (value.equalsIgnoreCase("message") || value.equalsIgnoreCase("workchat")
                || value.equalsIgnoreCase("work_chat"));
    }
}
