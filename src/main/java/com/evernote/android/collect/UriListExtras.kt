package com.evernote.android.collect

import android.net.Uri
import com.evernote.android.job.util.support.PersistableBundleCompat

/**
 * Uri lists in job extras: one string, the uris joined by "|" (see
 * CollectImagesJob.scheduleCollectImagesJob).
 */
internal object UriListExtras {

    /** The uris stored under [key]; none when the key is missing or empty. */
    @JvmStatic
    fun readUriList(extras: PersistableBundleCompat, key: String): List<Uri> {
        val joined = extras.getString(key, null)
        if (joined.isNullOrEmpty()) return emptyList()
        return joined.split("|").filter { it.isNotEmpty() }.map { Uri.parse(it) }
    }
}
