package com.obnevio.task.calendar.http

import android.util.Base64
import com.evernote.util.AppComponents

/**
 * Holds the [CalendarApiService] instance.
 */
open class ScheduleApiHolder {

    /**
     * Each holder instance builds its own service through a new factory, so every instance gets
     * its own client.
     */
    val api = ScheduleApiFactory().createApi()

    // The authorization header carries the Base64-encoded auth token, or an empty value on failure.
    fun buildAuthHeaders(): Map<String, String> {
        // Any failure reading the account or encoding the token falls back to an empty header
        // value.
        val authToken = kotlin.runCatching {
            val token = AppComponents.accountManager().account.info().authToken ?: ""
            String(Base64.encode(token.toByteArray(), 2))
        }.getOrDefault("")
        return mapOf("authorization" to authToken)
    }
}
