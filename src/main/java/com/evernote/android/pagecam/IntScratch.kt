/*
 * Holds one two-element IntArray that every user shares in place.
 */
package com.evernote.android.pagecam

internal object IntScratch {
    val scratch = IntArray(2)
}
