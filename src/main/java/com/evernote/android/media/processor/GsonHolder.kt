/*
 * Holds one shared Gson instance, used here to serialize stored items.
 */
package com.evernote.android.media.processor

import com.google.gson.Gson

internal object GsonHolder {
    val gson = Gson()
}
