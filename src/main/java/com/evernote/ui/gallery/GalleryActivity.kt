package com.evernote.ui.gallery

import android.content.Intent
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

    /** The markup the gallery starts for a picture (request 2) answers the gallery's fragment. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2 -> mainFragment?.onActivityResult(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getGAName(): String = "GalleryActivity"
}
