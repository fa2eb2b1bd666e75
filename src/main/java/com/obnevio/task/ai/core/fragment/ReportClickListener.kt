/*
 * Opens an AI content report page in the web activity for the current account. The query carries
 * the result fragment's input text as the request id, the feature value and the Base64-encoded
 * user id. Any failure while building or launching it is only logged.
 */
package com.obnevio.task.ai.core.fragment

import android.net.Uri
import android.view.View
import ai.AiFeature
import com.evernote.ui.WebActivity
import com.evernote.util.Base64Util
import com.evernote.util.AppComponents
import logging.Logger2

internal class ReportClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.context
        val complaintType = AiFeature.EVERTIME_AI
        val requestId = fragment.readResultFragment().inputText
        // Without a context the fragment is detached, and the click does nothing.
        if (context != null) {
            runCatching {
                val account = AppComponents.accountManager().account
                val serviceUrl = account.info().serviceUrl
                val uid = Base64Util.encodeBase64(account.userId.toString())
                context.startActivity(
                    WebActivity.createIntentWithOptions(
                        context,
                        Uri.parse("$serviceUrl/page/ai-report?requestId=${Uri.encode("$requestId")}&from=${complaintType.value}&uid=$uid"),
                        true,
                        true,
                        true
                    )
                )
            }.exceptionOrNull()?.let { e ->
                // 6 is the error priority
                if (Logger2.isLoggable(6, null)) {
                    // Priority 6 is logged only when that level is enabled, and the user sees
                    // nothing.
                    Logger2.log(6, null, null, "AiUtils launchAIReport() error:::$e")
                }
            }
        }
    }
}
