package com.obnevio.task.mine.setting

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Hosts [DarkModelFragment], the light / dark / follow-system choice; the pin lock applies to this
 * screen.
 */
class DarkModelActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = DarkModelFragment()

    override fun isPinLockable(): Boolean = true
}
