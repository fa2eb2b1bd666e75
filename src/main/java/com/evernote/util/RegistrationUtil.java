package com.evernote.util;

import errors.AlreadyLinkedException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.landing.MessageInviteInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Helpers of the sign-up flow: signing requests, reading the flags of a registration result
 * intent, and the service calls for user names and invitations.
 */
public final class RegistrationUtil {

    /** Header carrying the request signature (Base64 of the hex digest). */
    public static final String SIGNATURE_HEADER = "X-Signature";

    /** Boolean extras of the registration result broadcast. */
    public static final String EXTRA_PREVIOUS_FAILURE = "registration_previous_failure";
    public static final String EXTRA_NEEDS_OPENID_ASSOCIATION = "registration_needs_openid_association";
    public static final String EXTRA_OPENID_ASSOCIATE_ERROR = "registration_openid_associate_error";
    public static final String EXTRA_EMAIL_CONFLICT = "registration_email_conflict";

    private RegistrationUtil() {
    }

    private static String serviceUrl(String action) {
        return "https://" + BootstrapManager.getInstance().getServiceHost() + "/" + action;
    }

    /** Adds the signature of the request's parameters as a header. */
    public static void addEncodedHeader(Request.Builder builder, String signature) {
        if (!TextUtils.isEmpty(signature)) {
            builder.header(SIGNATURE_HEADER,
                    Base64.encodeToString(signature.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }

    // ----------------------------- result flags -----------------------------

    public static boolean hadPreviousFailure(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_PREVIOUS_FAILURE, false);
    }

    public static boolean needsOpenIdAssociation(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_NEEDS_OPENID_ASSOCIATION, false);
    }

    public static boolean hasOpenIdAssociateError(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENID_ASSOCIATE_ERROR, false);
    }

    public static boolean isEmailConflict(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_EMAIL_CONFLICT, false);
    }

    // ----------------------------- service calls -----------------------------

    /**
     * Asks the service whether the user name (e.g. a phone number) is taken; returns the
     * service's status code, or -1 when the service could not be asked.
     */
    public static int checkUsername(String viewMode, String username) {
        try {
            FormBody.Builder form = new FormBody.Builder().add("username", username);
            if (!TextUtils.isEmpty(viewMode)) {
                form.add("viewMode", viewMode);
            }
            Request request = HttpJsonClient.newRequestBuilder(serviceUrl("CheckUsername.action"))
                    .post(form.build()).build();
            JSONObject result = HttpJsonClient.requestForJSON(request);
            return result.optInt("status", -1);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return -1;
        }
    }

    /** The invitation behind an invite code, for the signed-in user. */
    public static MessageInviteInfo getInviteInfo(String userId, String inviteCode) throws ThriftException, AlreadyLinkedException {
        try {
            Request request = HttpJsonClient.newRequestBuilder(serviceUrl("GetMessageInviteInfo.action"))
                    .post(new FormBody.Builder().add("userId", String.valueOf(userId)).add("inviteCode", inviteCode).build())
                    .build();
            JSONObject result = HttpJsonClient.requestForJSON(request);
            return new MessageInviteInfo(result.optString("name", null), null, result.optString("contactId", null),
                    result.optInt("contactType", -1), result.optLong("threadId", -1L));
        } catch (Exception e) {
            throw new ThriftException(e);
        }
    }

    /**
     * Links the message invite behind the invite code (see {@link #getInviteInfo}) to the signed-in
     * user of that user name; any failure comes back as a ThriftException.
     */
    public static void linkInvite(String userName, String inviteCode) throws ThriftException, AlreadyLinkedException {
        try {
            Request request = HttpJsonClient.newRequestBuilder(serviceUrl("LinkMessageInvite.action"))
                    .post(new FormBody.Builder().add("username", String.valueOf(userName)).add("inviteCode", inviteCode).build())
                    .build();
            HttpJsonClient.requestForJSON(request);
        } catch (Exception e) {
            throw new ThriftException(e);
        }
    }
}
