/*
 * Decides whether the app was opened through a referral aimed at a message. That holds only when
 * the build platform equals "android" and the stored referral parameters include a non-empty
 * "message" value. A missing platform, absent parameters or an empty value all give false.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import logging.Logger2;
import com.evernote.util.ReferralTrackingReceiver;
import buildinfo.BuildInfo;

import java.util.Map;

public class AttachmentGroup {
    public static final int DEFAULT_INDEX = 0;

    static {
        Logger2.forClass(AttachmentGroup.class);
    }

    public static boolean isMessageReferral(Context context) {
        boolean messageReferral = false;
        String platform = BuildInfo.getInstance(context).getPlatform();
        if (!TextUtils.isEmpty(platform) && platform.equals("android")) {
            Map<String, String> launchParams = ReferralTrackingReceiver.getReferralParams(context);
            if (launchParams != null) {
                String destination = launchParams.get("message");
                if (!TextUtils.isEmpty(destination)) {
                    messageReferral = true;
                }
            }
        }
        return messageReferral;
    }
}
