/*
 * Pairs the original and new storage variants with their name suffixes.
 */
package com.evernote.android.media.processor

enum class StorageSuffix(val suffix: String) {
    ORIGINAL("_old"),
    NEW("_new")
}
