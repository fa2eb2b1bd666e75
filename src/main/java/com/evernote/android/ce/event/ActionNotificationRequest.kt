/*
 * Carries one notification request parsed from JSON, where the timeout key holds seconds.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionNotificationRequest(
    val correlationId: String,
    val type: String,
    val messageText: String,
    val actionText: String? = null,
    @Json(name = "timeout")
    internal val timeoutInSeconds: Float = -1f
): CeEvent() {

    /**
     * Negative values are not scaled, so the default -1 gives -1 ms, while 1.5 seconds gives 1500
     * ms.
     */
    val timeoutInMs: Long = timeoutInSeconds.let {
        (if (it < 0) it else it * 1000).toLong()
    }
}
