/*
 * Hosts the reminder list. It supplies the layout, allows PIN lock, and creates a
 * ReminderListFragment whose arguments are the launching intent's extras with the account added.
 */
package com.obnevio.reminder

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.obnevio.evertask.R

/**
 * Activity that hosts the reminder list.
 */
class ReminderListActivity : EvernoteFragmentActivity() {

    override fun getLayoutId() = R.layout.redesign_activity_reminder

    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment {
        val taskFragment = ReminderListFragment()
        val accountManager = AppComponents.accountManager()
        val bundle = accountManager.addAccountExtraToBundle(intent.extras, account)
        // When no bundle is returned, the fragment is left without arguments.
        if (bundle != null) {
            taskFragment.arguments = bundle
        }
        return taskFragment
    }
}
