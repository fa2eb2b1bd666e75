/*
 * Hosts TrialInstructionFragment as this activity's fragment and marks the screen as subject to
 * the app's PIN lock.
 */
package com.obnevio.task.mine.setting

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class TrialInstructionActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return TrialInstructionFragment()
    }

    override fun isPinLockable(): Boolean = true
}
