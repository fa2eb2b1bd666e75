/*
 * Hosts MaterialDetailFragment behind the PIN lock, giving it both the launching intent and that
 * intent's extras as its arguments, and reports itself under a fixed analytics name.
 */
package com.obnevio.library

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MaterialDetailActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment? {
        val intent: Intent = getIntent()
        val fragment = MaterialDetailFragment()
        fragment.pendingIntent = intent
        fragment.setArguments(intent.extras)
        return fragment
    }


    override fun getGAName(): String? {
        return "MaterialDetailActivity"
    }
}
