/*
 * Hosts a MaterialPreviewFragment, giving it the launching intent and that intent's extras as
 * arguments.
 */
package com.obnevio.library

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MaterialPreviewActivity : EvernoteFragmentActivity() {
    /**
     * Pin-lockable, so the preview is covered by the app's PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getGAName(): String {
        return "MaterialPreviewActivity"
    }

    override fun createFragment(): EvernoteFragment {
        // init fragment
        val intent:Intent = intent
        val fragment = MaterialPreviewFragment()
        fragment.setPendingIntent(intent)
        fragment.arguments = intent.extras
        return fragment

    }
}
