/*
 * Maps a uri to a string key; implementations may return null.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface UriKeyMapper {

    fun toKey(uri: Uri): String?
}
