package com.evernote.ui.gallery

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Full-screen gallery of a note's images. The launching intent carries "GUID" (the note),
 * optionally "LINKED_NB", "EXTRA_NOTE_TITLE" and "EXTRA_START_URI" (the image to open first), or
 * "EXTRA_MULTIPLE_NOTE_GUIDS" for several notes; GalleryFragment reads them from its pending
 * intent.
 */
class GalleryActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val fragment = GalleryFragment()
        fragment.setPendingIntent(intent)
        return fragment
    }

    override fun isPinLockable(): Boolean = true

    override fun getGAName(): String = "GalleryActivity"
}
