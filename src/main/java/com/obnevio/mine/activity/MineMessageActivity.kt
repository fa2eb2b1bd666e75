/*
 * Shows the user's messages in a single fragment container. start() launches the activity with a
 * mode extra, and onCreate turns that mode into either the profile message container or the
 * message thread list, chosen by the account. The fragment replaces the container contents and is
 * added to the back stack. Back and home presses close the whole activity instead of popping that
 * stack.
 */
package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AppComponents
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R
import converters.GroupTypeConverters
import java.util.logging.Logger

class MineMessageActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener {
    init {
        Logger.getLogger("MineMessageActivity")
    }

    companion object {
        /**
         * This is the only FRAGMENT_ID value that onCreate turns into a fragment. Any other value,
         * including the default 0, leaves the container empty.
         */
        const val MODE_MESSAGE = 3750

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MineMessageActivity::class.java)
            intent.putExtra("FRAGMENT_ID", MODE_MESSAGE)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_redesign_my_message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppComponents.accountManager().addAccountExtraToIntent(intent, account)
        super.onCreate(savedInstanceState)

        val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
        // The mode is resolved first to a class name and then to an instance. An unknown mode
        // gives null at both steps, so no transaction is made.
        var fragmentName: String? = when (fragmentId) {
            MODE_MESSAGE -> if (GroupTypeConverters.useProfileMessages(account))
                ProfileMyMessageContainerFragment::class.java.name
            else
                MessageThreadListFragment::class.java.name
            else -> null
        }
        var fragment: EvernoteFragment? = when (fragmentName) {
            ProfileMyMessageContainerFragment::class.java.name -> ProfileMyMessageContainerFragment()
            MessageThreadListFragment::class.java.name -> MessageThreadListFragment()
            else -> null
        }
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.redesign_message_fragment_container, fragment)
            transaction.addToBackStack("")
            // Lets the commit go through even after state has been saved, at the cost of losing
            // the change on restore.
            transaction.commitAllowingStateLoss()
        }
        Tracker.trackEvent("my", "notification", "show", null)
    }

    /**
     * Finishing instead of popping means the empty container left after popping the only
     * back-stack entry is never shown.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onBackStackChanged() {
        mMainFragment = supportFragmentManager.findFragmentByTag(
            "EVERNOTE_MAIN_FRAGMENT"
        ) as EvernoteFragment
        refreshToolbar()
    }
}
