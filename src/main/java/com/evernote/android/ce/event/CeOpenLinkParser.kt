package com.evernote.android.ce.event

import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Reads the payload of the editor's "open link" notification, a JSON object such as
 * `{"href": "https://..."}`.
 */
class CeOpenLinkParser(private val moshi: Moshi) {

    /** The link the editor asks to open. */
    class OpenLink(val href: String?)

    /** @return the link, or null if the payload is not such an object */
    fun parse(payload: String?): OpenLink? {
        if (payload.isNullOrEmpty()) {
            return null
        }
        return try {
            val map = moshi.adapter(Map::class.java).fromJson(payload) ?: return null
            OpenLink(map["href"] as? String)
        } catch (e: IOException) {
            null
        } catch (e: com.squareup.moshi.JsonDataException) {
            null
        }
    }
}
