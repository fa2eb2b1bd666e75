/*
 * Talks to the account's service over HttpClient to unpublish a note and to ask whether a note
 * exists. Each URL is the current account's serviceUrl plus a fixed path, with the note GUID sent
 * as the noteGuid parameter and the token in an auth header. Responses reach the caller's lambdas
 * through two private JsonCallback adapters, and the Strings those lambdas return are ignored.
 */
package app.quatelin

import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import httpcallback.JsonCallback
import httpclient.HttpClient
import org.json.JSONException
import org.json.JSONObject

class QuateLinRepository : NoteLoader {
    /**
     * POSTs the unpublish request. Success calls onSuccess with no response data, and failure
     * calls onFailure with the message, or with an empty string when the message is null.
     */
    override fun unpublishNote(auth: String, noteGuid: String,
                               onSuccess: () -> String,
                               onFailure: (String) -> String) {
        val requestBuilder = HttpClient.getInstance().post()
        requestBuilder.addHeader("auth", auth)
        requestBuilder.addParam("noteGuid", noteGuid)
        val info = AppComponents.accountManager().account.info()
        requestBuilder.url(info.serviceUrl + "/third/discovery/client/restful/public/blog-note/unpublish")
        requestBuilder.execute(UnpublishCallback(onSuccess, onFailure))
    }

    override fun checkNoteExists(noteGuid: String, callback: (result: Boolean) -> String) {
        var auth = ""
        // A failure reading the token is swallowed, so the request still goes out with the initial
        // auth value.
        try {
            auth = AppComponents.accountManager().account.info().authToken
        } catch (ignored: Exception) {

        }

        // An empty GUID answers false at once, without any request.
        if (NullSafeStrings.isEmptyText(noteGuid)) {
            callback(false)
            return
        }
        val requestBuilder = HttpClient.getInstance().get()
        requestBuilder.addHeader("auth", auth)
        requestBuilder.addParam("noteGuid", noteGuid)
        val info = AppComponents.accountManager().account.info()
        requestBuilder.url(info.serviceUrl + "/third/discovery/client/restful/public/blog-note/exists")
        requestBuilder.execute(ExistsCallback(callback))
    }


    private class UnpublishCallback(
            private val successAction: () -> String,
            private val failureAction: (String) -> String) : JsonCallback() {
        override fun onFailure(i: Int, s: String?) {
            failureAction(s ?: "")
        }

        override fun onSuccess(i: Int, s: String?) {
            successAction()
        }
    }

    private class ExistsCallback(
            private val resultAction: (Boolean) -> String)
        : JsonCallback() {

        override fun onFailure(i: Int, s: String?) {
            resultAction(false)
        }

        override fun onSuccess(i: Int, s: String?) {
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(s)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Unparseable JSON is reported as the note not existing.
            if (jsonObject == null) {
                resultAction(false)
                return
            }
            // optBoolean gives false when the key is missing or not a boolean, so a reply without
            // exists also counts as not existing.
            val exists = jsonObject.optBoolean("exists")
            resultAction(exists)
        }

    }
}
