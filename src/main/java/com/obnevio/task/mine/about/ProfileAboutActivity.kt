/*
 * An activity shell that supplies the about fragment as its content and reports the screen as
 * pin-lockable.
 */
package com.obnevio.task.mine.about

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Screen that hosts [ProfileAboutFragment].
 */
class ProfileAboutActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = ProfileAboutFragment()

    override fun isPinLockable(): Boolean = true
}
