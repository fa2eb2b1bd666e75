/*
 * Sends a verification token to the current service host and keeps the auth token and two-factor
 * fields from a successful answer. verifyToken calls requestVerification, which builds a signed
 * JSON POST to the cmpassport verify path and returns the parsed reply, or an empty object on any
 * failure. Only two success response codes update the stored fields.
 */
package auth2

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AppComponents
import com.evernote.util.HttpJsonClient
import com.obnevio.evertask.wxapi.WechatLoginPresenter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import channel.ChannelUtils

class PassportVerifier {

    /**
     * These keep their defaults until verifyToken sees a success code; a later failed call leaves
     * earlier values in place.
     */
    var authToken: String = ""
        private set
    var twoFactorEnabled: Boolean = false
        private set
    var twoFactorHint: String = ""
        private set

    /**
     * The host comes from the logged-in account when there is one, otherwise from the bootstrap
     * service host; both get the service scheme prefixed.
     */
    private val serviceUrl: String
        get() {
            val accountManager = AppComponents.accountManager()
            val activeAccountOrDefault = accountManager.activeAccountOrDefault
            return if (activeAccountOrDefault.isLoggedIn) {
                EvernoteService.getServiceScheme() + AppComponents.accountManager().activeAccountOrDefault.info().getServiceHost()
            } else {
                EvernoteService.getServiceScheme() + BootstrapManager.getInstance().serviceHost
            }
        }

    private fun requestVerification(token: String): JSONObject {
        var result = JSONObject()
        try {
            val url = "$serviceUrl/third/auth/v1/cmpassport/verify"
            val builder = HttpJsonClient.newRequestBuilder(url)
            val payload = JSONObject().apply {
                put("verificationToken", token)
                put("platform", "ANDROID")
                put("referralCode", ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel"))
            }
            // Signing runs after all three fields are set and before the payload is turned into
            // the request body.
            WechatLoginPresenter.addSignature(payload)
            val requestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                payload.toString()
            )
            builder.method("POST", requestBody)
            val request = builder.build()
            result = HttpJsonClient.requestForJSON(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Exceptions are printed and swallowed, so the caller gets an empty object whose optString
        // gives an empty response code.
        return result
    }

    fun verifyToken(token: String) {
        try {
            val result = requestVerification(token)
            val responseCode = result.optString("responseCode")
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS" || responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val loginSuccessResponseData: JSONObject? =
                    result.optJSONObject("loginSuccessResponseData")
                // When the response-data object is missing, the token and hint become empty and
                // two-factor becomes false.
                authToken = loginSuccessResponseData?.optString("authToken") ?: ""

                twoFactorEnabled =
                    loginSuccessResponseData?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = loginSuccessResponseData?.optString("twoFactorHint") ?: ""

                val currentTime = loginSuccessResponseData?.optLong("currentTime")
                val expiration = loginSuccessResponseData?.optLong("expiration")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
