package com.evernote.android.media.processor

/**
 * What the user decided about a processed media item: still pending in the gallery, saved into a note, or dismissed.
 */
enum class MediaProcessorDecision {
    ACTIVE,
    SAVED,
    IGNORED
}
