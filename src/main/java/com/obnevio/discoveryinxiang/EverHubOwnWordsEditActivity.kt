/*
 * Lets the user edit a short text of at most 100 characters and hands it back as the own_words
 * extra of the activity result. Empty text is accepted at once. Non-empty text is posted to the
 * discovery service as shareComment, with EverHubOwnWordsCallback given this activity, and
 * onCheckResponse decides from the reply whether to finish with RESULT_OK or stay open with an
 * error. Cancel returns the stored text with result code 0.
 */
package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import httpclient.HttpClient

import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.evertask.R

import org.json.JSONException
import org.json.JSONObject

class EverHubOwnWordsEditActivity : EvernoteActivity() {
    companion object {
        /**
         * Same value as Activity.RESULT_CANCELED; used as the result code when the user cancels.
         */
        const val DEFAULT_RESULT = 0
    }

    /**
     * Starts as the text from the intent and is replaced by whatever onOwnWordsConfirmed last
     * received, so cancelling after a rejected check returns the edited text.
     */
    private var ownWords: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)
        intent?.run {
            ownWords = getStringExtra("own_words")
            findViewById<EditText>(R.id.et_content).setText(ownWords)
        }
        // Places the cursor after the preloaded text, or at 0 when there is none.
        findViewById<EditText>(R.id.et_content).setSelection(ownWords?.length ?: 0)
        KeyboardUtils.showSoftKeyboardDelayed(findViewById<EditText>(R.id.et_content), 100L)
        findViewById<TextInputLayout>(R.id.input).counterMaxLength = 100
        findViewById<EditText>(R.id.et_content).maxEms = 100
        findViewById<TextInputLayout>(R.id.input).isErrorEnabled = true
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            onOwnWordsConfirmed(findViewById<EditText>(R.id.et_content).text.toString())
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            setResult(DEFAULT_RESULT, Intent().putExtra("own_words", ownWords))
            finish()
        }
    }

    internal fun onOwnWordsConfirmed(ownWords: String?) {
        this.ownWords = ownWords
        // Null or empty input finishes immediately with RESULT_OK and no server check; input
        // longer than 100 characters matches neither branch, so nothing happens.
        if (ownWords.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK, Intent().putExtra("own_words", this.ownWords))
            finish()
        } else if (ownWords.length <= 100) {
            if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
                ToastUtils.showShortMessage(R.string.net_error_retry_later)
                return
            }
            CaptureHelper.showLoadingDialog(this, R.string.ever_hub_saving, true, null)
            val requestBuilder = HttpClient.getInstance().newRequest()
            requestBuilder.url("${AppComponents.accountManager().account.info().serviceUrl}/third/discovery/client/restful/public/share/blog-note/check")
            requestBuilder.addHeader("auth", AppComponents.accountManager().account.authToken)
            requestBuilder.addParam("shareComment", ownWords)
            requestBuilder.execute(EverHubOwnWordsCallback(this))
        }
    }

    internal fun onCheckResponse(response: String) {
        // A reply that is not valid JSON becomes null and ends in the else branch, like any
        // unknown code.
        val obj = try {
            JSONObject(response)
        } catch (e: JSONException) {
            null
        }
        val commonResponse = obj?.optJSONObject("commonResponse")
        val commonCode = commonResponse?.optString("commonCode")
        when (commonCode) {
            "SUCCESS" -> {
                setResult(Activity.RESULT_OK, Intent().putExtra("own_words", ownWords))
                finish()
            }
            "AUDIT_STATUS_REJECTED" -> {
                // A rejected audit keeps the screen open with an error under the field, so the
                // text can be changed and submitted again.
                findViewById<TextInputLayout>(R.id.input).error = getString(R.string.has_sensitive_words)
            }
            else -> {
                // Any other code, including a missing one, clears the field error and shows a
                // retry toast.
                findViewById<TextInputLayout>(R.id.input).error = null
                ToastUtils.showShortMessage(R.string.net_error_retry_later)
            }
        }
    }
}
