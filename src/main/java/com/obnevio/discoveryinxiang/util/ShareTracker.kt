/*
 * Sends share analytics events under the "discover" category and also writes each event as a log
 * line through CaptureHelper. The shorter methods fill in the action and either the active
 * account's user id or one passed in by the caller, and every one of them ends in trackShareEvent.
 */
package com.obnevio.discoveryinxiang.util

import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import java.util.HashMap

object ShareTracker {

    fun trackShareButtonClick(source: String?) {
        trackShareWithUser("click_share_button", source)
    }

    fun trackNullfanShare(label: String) {
        trackShareWithUser(label, "nullfan")
    }

    /**
     * The user id comes from the active account, or from the default account when none is active.
     */
    fun trackShareWithUser(label: String, source: String? = null, to: String? = null, customContent: Boolean? = null) {
        trackShareEvent(label, "shitang_share", source, to, customContent, AppComponents.accountManager().activeAccountOrDefault.userId.toString())
    }

    fun trackSocialShare(label: String, source: String?, userId: String?) {
        trackShareEvent(label, "shitang_social", source, null, null, userId)
    }

    /**
     * Only non-null values become parameters, and customContent is sent as "1" or "0"; the log
     * line still prints every value, nulls included.
     */
    fun trackShareEvent(label: String, action: String, source: String?, to: String?, customContent: Boolean?, userId: String?) {
        val params = HashMap<String, String>()
        source?.let {
            params["source"] = source
        }
        userId?.let {
            params["userid"] = userId.toString()
        }
        to?.let {
            params["to"] = it
        }
        customContent?.let {
            params["custom_content"] = if (it) "1" else "0"
        }
        val customLog = "label:$label;action:$action;source:$source;to:$to;hasCustomContent:$customContent;userId:$userId"
        CaptureHelper.logEverHubShare(customLog)
        Tracker.trackEvent("discover", action, label, null, params)
    }
}
