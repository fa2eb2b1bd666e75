package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamClients;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.evertask.R;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sets a new password for the account of a verified phone number (the session of its one-time
 * password). Gives the service's JSON answer, or an empty object when the call failed.
 */
class ResetPasswordCall implements Callable<JSONObject> {
    private final String phoneNumber;
    private final String otp;
    private final String password;
    private final boolean revokeAllSessions;
    private final String twoFactorCode;

    /** In the order that ResetPasswordFragment hands them on (through ResetPasswordPresenter). */
    ResetPasswordCall(String phoneNumber, String otp, String password, boolean revokeAllSessions, String twoFactorCode) {
        this.phoneNumber = phoneNumber;
        this.otp = otp;
        this.password = password;
        this.revokeAllSessions = revokeAllSessions;
        this.twoFactorCode = twoFactorCode;
    }

    @Override
    public JSONObject call() {
        String sessionId = PasswordResetHelper.getSessionId(phoneNumber);
        long timeStamp = System.currentTimeMillis();
        // Signed fields, in this order, with no separators (as PasswordResetOtpTask signs them);
        // the body carries the same values.
        String targetSign = "otp=" + otp + "recipient=" + phoneNumber
                + (TextUtils.isEmpty(sessionId) ? "" : "sessionid=" + sessionId)
                + "timestamp=" + timeStamp;
        FormBody.Builder body = new FormBody.Builder()
                .add("recipient", phoneNumber)
                .add("timeStamp", String.valueOf(timeStamp))
                .add("newPassword", password)
                .add("revokeAllSessions", String.valueOf(revokeAllSessions));
        if (!TextUtils.isEmpty(sessionId)) {
            body.add("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(otp)) {
            body.add("otp", otp);
        }
        if (!TextUtils.isEmpty(twoFactorCode)) {
            body.add("twoFactorCode", twoFactorCode);
        }
        Request.Builder builder = HttpJsonClient.newRequestBuilder(
                "https://" + BootstrapManager.getInstance().getServiceHost() + "/ResetPassword.action");
        RegistrationUtil.addEncodedHeader(builder, EdamClients.toHex(EdamClients.digest(targetSign)));
        builder.post(body.build());
        try {
            return HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            PasswordResetHelper.LOG.error("reset password failed", e);
            PasswordResetHelper.sendResetPasswordResult(R.string.mobile_otp_verify_fail);
            return new JSONObject();
        }
    }
}
