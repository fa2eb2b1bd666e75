package com.evernote.android.collect.gallery

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The gallery's item animator: adds, removes and moves animate, changes do not (a rebound item is
 * shown at once, its bitmap view animates by itself).
 */
internal class NoChangeItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
