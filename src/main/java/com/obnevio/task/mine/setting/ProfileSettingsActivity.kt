/*
 * An activity shell that supplies the profile settings fragment as its content and reports the
 * screen as pin-lockable.
 */
package com.obnevio.task.mine.setting

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Screen that hosts [ProfileSettingsFragment].
 */
class ProfileSettingsActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = ProfileSettingsFragment()

    override fun isPinLockable(): Boolean = true
}
