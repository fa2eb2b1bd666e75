package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The materials library screen (home header entry, obnevio://library, ScreenshotActivity):
 * hosts LibraryListFragment. The launch intent's extras become the fragment's arguments; a
 * screenshot URI sent as the intent data is passed on under EXTRA_ADD_URI.
 */
class LibraryActivity : EvernoteFragmentActivity() {
    /**
     * Always true, so this screen is covered by the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment? {
        val intent: Intent = getIntent()
        val fragment = LibraryListFragment()
        val args = intent.extras ?: Bundle()
        intent.data?.let { args.putParcelable(EXTRA_ADD_URI, it) }
        fragment.setArguments(args)
        return fragment
    }

    override fun getGAName(): String? {
        return "LibraryActivity"
    }

    companion object {
        const val EXTRA_ADD_URI = "EXTRA_ADD_URI"
    }
}
