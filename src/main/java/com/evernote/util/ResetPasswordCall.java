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
    private final String twoFactorCode;
    private final String username;
    private final boolean revokeAllSessions;
    private final String password;

    ResetPasswordCall(String phoneNumber, String twoFactorCode, String username, boolean revokeAllSessions, String password) {
        this.phoneNumber = phoneNumber;
        this.twoFactorCode = twoFactorCode;
        this.username = username;
        this.revokeAllSessions = revokeAllSessions;
        this.password = password;
    }

    @Override
    public JSONObject call() {
        String sessionId = PasswordResetHelper.getSessionId(phoneNumber);
        long timeStamp = System.currentTimeMillis();
        // Signed fields, in this order, with no separators; the body carries the same values.
        String targetSign = "recipient=" + phoneNumber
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
        if (!TextUtils.isEmpty(username)) {
            body.add("username", username);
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
