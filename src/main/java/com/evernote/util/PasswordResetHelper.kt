/*
 * Sends phone one-time-password and phone-binding requests, checks phone identity statuses and
 * mobile number format, and validates passwords for sign-up screens. sendOneTimePassword and
 * bindPhoneNumber return a Single whose HTTP POST runs only when subscribed, on the subscribing
 * thread. A successful send stores the returned sessionId under the recipient string, and
 * bindPhoneNumber reads it back through getSessionId. The send for the same phone string must
 * therefore finish first, or the bind goes out with an empty session id. Request failures do not
 * fail the Single; they yield an empty JSONObject.
 */
package com.evernote.util

import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.android.edam.EdamClients
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.evertask.R
import app.broadcast.sendEvernoteBroadcast
import io.reactivex.Single
import okhttp3.FormBody
import entrypoints.EntryPointRepository
import logging.Logger2 as Logger
import identity.EmailCheckResult
import identity.IdentityStatus
import org.json.JSONObject
import java.util.concurrent.Callable

object PasswordResetHelper {
        const val STATUS_SUCCESS = 0
        /** Phone verification mode of the sign-up screens (the only mode: text message). */
        const val MODE = 0
        @JvmField
        val LOG = Logger(PasswordResetHelper::class.java.simpleName, null)
        /**
         * Session ids from sendOneTimePassword responses, keyed by the exact recipient string. A
         * later send for the same recipient overwrites the entry, and nothing here removes
         * entries.
         */
        private val sessionIdsByPhone: MutableMap<String, String> = HashMap()
        private var pluralFormatter: PluralFormatter? = null

        /**
         * Resolves errorMsg, a string resource id, through the application context and sends the
         * text in an app broadcast. sendOneTimePassword calls this when its request throws.
         */
        @JvmStatic
        fun sendResetPasswordResult(errorMsg: Int) {
                val intent = Intent("com.obnevio.action.RESET_PASSWORD_RESULT")
                intent.putExtra("status", STATUS_SUCCESS)
                intent.putExtra("error", Evernote.getAppContext().getString(errorMsg))
                Evernote.getAppContext().sendEvernoteBroadcast(intent)
        }

        @JvmStatic
        fun putSessionId(phoneNumber: String, sessionId: String) {
                sessionIdsByPhone[phoneNumber] = sessionId
        }

        @JvmStatic
        @Throws(Exception::class)
        fun bindPhoneNumber(phoneNumber: String, otp: String): Single<JSONObject> {
                // Uses the active account's service URL when there is one, otherwise the bootstrap
                // service host over HTTPS.
                val callable = Callable<JSONObject> {
                        val builder = HttpJsonClient.newRequestBuilder(
                                if (AppComponents.accountManager().hasActiveAccount())
                                        AppComponents.accountManager().activeAccountOrDefault.info()
                                                .getServiceUrl() + "/BindPhoneNumberJSON.action"
                                else
                                        "https://" + BootstrapManager.getInstance().getServiceHost() +
                                                "/BindPhoneNumberJSON.action")
                        val form = FormBody.Builder()
                        form.add("phoneNumber", phoneNumber)
                        form.add("otp", otp)
                        // Empty when nothing was stored for this phone, either because
                        // sendOneTimePassword was not called for it or because it got no
                        // sessionId.
                        val sessionId = getSessionId(phoneNumber)
                        form.add("sessionId", sessionId)
                        // The signature is the hex digest of phone, otp and session id joined with
                        // no separator. For otp 1234 and session id ab, the digest input is the
                        // phone followed by 1234ab. The same value goes in the sig field and to
                        // the encoded header.
                        val str = EdamClients.toHex(
                                EdamClients.digest(phoneNumber + otp + sessionId))
                        form.add("sig", str)
                        // The cookie is added only when the token is non-empty.
                        val auth = AppComponents.accountManager().activeAccountOrDefault.info().getAuthToken()
                        if (!TextUtils.isEmpty(auth)) {
                                builder.addHeader("cookie", "auth=${auth}")
                        }
                        RegistrationUtil.addEncodedHeader(builder, str)
                        builder.method("POST", form.build())
                        // A request exception is logged and replaced by an empty JSONObject, so
                        // subscribers see success and must check the fields. Exceptions thrown
                        // before this try still fail the Single.
                        try {
                                HttpJsonClient.requestForJSON(builder.build())
                        } catch (e: Exception) {
                                e.printStackTrace()
                                LOG.error("bindMobile error", e)
                                JSONObject()
                        }
                }
                return Single.fromCallable(callable)
        }

        /**
         * Returns the stored id, or an empty string when the map is empty or the number is null or
         * unknown.
         */
        @JvmStatic
        fun getSessionId(phoneNumber: String?): String {
                var sessionId = ""
                if (sessionIdsByPhone.isNotEmpty()) {
                        sessionId = sessionIdsByPhone[phoneNumber] ?: ""
                }
                return sessionId
        }

        @JvmStatic
        @Throws(Exception::class)
        fun sendOneTimePassword(
                        recipient: String, useVoice: Boolean, isUsername: Boolean): Single<JSONObject> {
                val callable = Callable<JSONObject> {
                        val builder = HttpJsonClient.newRequestBuilder(
                                if (AppComponents.accountManager().hasActiveAccount())
                                        AppComponents.accountManager().activeAccountOrDefault.info()
                                                .getServiceUrl() + "/SendOneTimePassword.action"
                                else
                                        "https://" + BootstrapManager.getInstance().getServiceHost() +
                                                "/SendOneTimePassword.action")
                        val form = FormBody.Builder()
                        form.add("recipient", recipient)
                        // isUsername picks the recipientType, and useVoice picks which
                        // empty-valued flag field, voiceotp or textotp, is sent.
                        form.add("recipientType", if (isUsername) "username" else "phonenumber")
                        form.add(if (useVoice) "voiceotp" else "textotp", "")
                        // The header digest covers the recipient and the channel flag but not the
                        // recipientType. For a text request to recipient R, the input is
                        // recipient=R followed by textotp=.
                        RegistrationUtil.addEncodedHeader(builder, EdamClients.toHex(EdamClients.digest(
                                "recipient=" + recipient + (if (useVoice) "voiceotp=" else "textotp="))))
                        builder.method("POST", form.build())
                        // On failure the error is broadcast and an empty JSONObject is used, so
                        // optString below yields an empty sessionId and nothing is stored.
                        val result = try {
                                HttpJsonClient.requestForJSON(builder.build())
                        } catch (e: Exception) {
                                e.printStackTrace()
                                sendResetPasswordResult(R.string.mobile_sent_sms_fail)
                                JSONObject()
                        }
                        val sessionId = result.optString("sessionId")
                        if (!TextUtils.isEmpty(sessionId)) {
                                putSessionId(recipient, sessionId)
                        }
                        // In debug mode, the full response is logged and its c field is shown in a
                        // toast.
                        if (AppComponents.features().isDebugMode()) {
                                LOG.debug("send otp get:" + result.toString(), null)
                                ToastUtils.showText("验证码：" + result.optString("c"),
                                        1)
                        }
                        result
                }
                return Single.fromCallable(callable)
        }

        @JvmStatic
        fun isPhoneNotFound(rsp: EmailCheckResult): Boolean {
                // Each step is null-safe: a missing identity info, identity or status compares
                // unequal and gives false.
                return rsp.getIdentityInfo()?.getIdentity()?.getStatus() == IdentityStatus.NOT_FOUND_PHONE
        }

        @JvmStatic
        fun isPhoneNotFoundTwoFactorInUse(rsp: EmailCheckResult): Boolean {
                return rsp.getIdentityInfo()?.getIdentity()
                        ?.getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
        }

        @JvmStatic
        fun isValidMobileNumber(phoneNum: String?): Boolean {
                // Requires exactly 11 digits: a three-digit prefix from the listed ranges, then
                // eight more. For example, 13912345678 passes, 12012345678 fails on the prefix,
                // and a 10-digit string fails on length. Surrounding spaces are not trimmed, so
                // they also fail.
                return if (TextUtils.isEmpty(phoneNum)) false else phoneNum!!.matches(
                        "^((13[0-9])|(14[579])|(15[0-35-9])|16[6]|(18[0-9])|(17[0135678]|19[189]))\\d{8}$".toRegex())
        }

        @JvmStatic
        fun submitPhoneLogin(phoneNumber: String, otp: String): Single<*> {
                // The task runs only when the returned Single is subscribed, and the same holds
                // for submitPhoneRegistration.
                val task = PasswordResetOtpTask(phoneNumber, otp)
                return Single.fromCallable(task)
        }

        @JvmStatic
        fun submitPhoneRegistration(
                        phoneNumber: String, username: String, password: String,
                        revokeAllSessions: Boolean, twoFactorCode: String): Single<*> {
                val call = ResetPasswordCall(phoneNumber, twoFactorCode, username, revokeAllSessions,
                        password)
                return Single.fromCallable(call)
        }

        @JvmStatic
        fun validatePassword(password: String?, activity: BetterFragmentActivity): Boolean {
                val context = Evernote.getAppContext()
                pluralFormatter = EntryPointRepository.get(context, PluralFormatterProvider::class.java)
                        .getFormatter()
                // Starts with the generic invalid-password text, which remains for any result code
                // that has no branch of its own.
                var errorMessage: String? = activity.getString(
                        R.string.invalid_password)
                var value = false

                // Result codes: 1 valid, 2 missing, 3 too short, 4 too long, 5 invalid
                when (DisplayUtils.validatePassword(password!!.trim { it <= ' ' }, password)) {
                        2 -> errorMessage = activity.getString(R.string.password_required)
                        // The plural text is filled with 64 here and 6 in the too-short branch, as
                        // N.
                        4 -> {
                                errorMessage = pluralFormatter!!.format(
                                        R.string.plural_password_too_long, "N", Integer.toString(64))
                        }
                        3 -> {
                                errorMessage = pluralFormatter!!.format(
                                        R.string.plural_password_too_short, "N", Integer.toString(6))
                        }
                        // Besides setting the message, this case records a tracking event.
                        5 -> {
                                errorMessage = (activity.getString(R.string.mobile_create_password_invalid)
                                                + " " + activity
                                                .getString(R.string.please_try_again))
                                Tracker.trackEvent("account_signup", "show_yx_dialog",
                                        "invalid_password", null)
                        }
                        1 -> value = true
                }

                // On success, the activity's dialog message is left unchanged; otherwise it is
                // overwritten with the chosen text.
                if (!value) {
                        activity.msDialogMessage = errorMessage
                }
                return value
        }
}
