/*
 * An activity shell that supplies the settings fragment as content and reports the screen as
 * pin-lockable.
 */
package com.obnevio.task.mine.setting

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Screen that hosts [SettingsFragment].
 */
class SettingsActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = SettingsFragment()

    override fun isPinLockable(): Boolean = true
}
