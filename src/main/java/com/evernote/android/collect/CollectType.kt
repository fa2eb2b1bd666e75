/*
 * Kinds of Collect run; jobs store them by ordinal, so order matters.
 */
package com.evernote.android.collect

enum class CollectType {
    FULL_PIPELINE,
    ONLY_PASSED_URIS,
    IMMEDIATELY
}
