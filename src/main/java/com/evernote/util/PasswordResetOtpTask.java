/*
 * Verifies a one-time password for a password reset. call() posts the OTP, recipient, timestamp
 * and any saved session id as a form to the PreResetPassword action on the bootstrap service host.
 * It signs these values with a digest sent in a header. A session id returned by the server is
 * saved for the recipient, to be reused by the next call for that recipient. The result is the
 * response JSON, or an empty JSONObject when the request failed, so callers never get null.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamClients;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.evertask.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

class PasswordResetOtpTask implements Callable {

    final String recipient;
    final String otp;

    PasswordResetOtpTask(String recipient, String otp) {
        this.recipient = recipient;
        this.otp = otp;
    }

    @Override
    public Object call() throws Exception {
        org.json.JSONObject preResetPasswordResJson = null;
        final okhttp3.Request.Builder builder = HttpJsonClient.newRequestBuilder(
                new StringBuilder().append("https://")
                        .append(BootstrapManager.getInstance().getServiceHost()).append("/PreResetPassword.action").toString()
        );

        okhttp3.FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
        // The saved session id for this recipient may be empty. In that case it is left out of
        // both the signature and the form.
        String sesssionId = PasswordResetHelper.getSessionId(recipient);

        final long timeStamp = System.currentTimeMillis();
        // The signed text joins key=value pairs with no separators, in the order otp, recipient,
        // optional sessionid, timestamp. For example, with OTP 1234, recipient r and no session,
        // it reads otp=1234recipient=rtimestamp= followed by the milliseconds. The same timeStamp
        // value is then sent in the form.
        String targetSign = new StringBuilder().append("otp=").append(otp).append("recipient=").append(recipient).toString();

        if (!TextUtils.isEmpty(sesssionId)) {
            targetSign += "sessionid=" + sesssionId;
        }
        targetSign += "timestamp=" + timeStamp;
        final String sign = EdamClients.toHex(EdamClients.digest(targetSign));

        if (!TextUtils.isEmpty(sesssionId)) {
            bodyBuilder.add("sessionId", sesssionId);
        }
        // Empty otp or recipient values are left out of the form, but their keys still appear in
        // the signed text.
        if (!TextUtils.isEmpty(otp)) {
            bodyBuilder.add("otp", otp);
        }
        bodyBuilder.add("timeStamp", "" + timeStamp);
        if (!TextUtils.isEmpty(recipient)) {
            bodyBuilder.add("recipient", recipient);
        }
        RegistrationUtil.addEncodedHeader(builder, sign);
        builder.method("POST", bodyBuilder.build());

        try {
            // On failure, the stack trace is printed and a failure message is sent. The method
            // still goes on and returns an empty JSONObject.
            preResetPasswordResJson = HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PasswordResetHelper.sendResetPasswordResult(R.string.mobile_otp_verify_fail);
        }

        if (preResetPasswordResJson != null) {
            // Keep the session id out of the log
            JSONObject loggedJson = new JSONObject(preResetPasswordResJson.toString());
            loggedJson.remove("sessionId");
            PasswordResetHelper.LOG.debug("verify captcha got：" + loggedJson.toString(), null);
        }

        if (preResetPasswordResJson != null && preResetPasswordResJson.has("sessionId")) {
            String newSesssionId = preResetPasswordResJson.optString("sessionId");
            // An empty sessionId in the response leaves the stored one unchanged.
            if (!TextUtils.isEmpty(newSesssionId)) {
                PasswordResetHelper.putSessionId(recipient, newSesssionId);
            }
        }
        return preResetPasswordResJson == null ? new JSONObject() : preResetPasswordResJson;
    }
}
