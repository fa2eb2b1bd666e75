/*
 * Opens the account info screen. It builds an explicit intent for EvernotePreferenceActivity that
 * names AccountInfoPreferenceFragment as the fragment to show, then attaches the fragment's
 * account through the account manager. Finally it records a click event and starts the activity.
 */
package com.obnevio.task.mine.setting

import android.content.Intent
import android.preference.PreferenceActivity
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.util.AppComponents

internal class OpenAccountInfoClickListener(
    private val fragment: ProfileSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val preferencesIntent = Intent().apply {
            setClass(fragment.requireContext(), EvernotePreferenceActivity::class.java)
            putExtra(
                PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                AccountInfoPreferenceFragment::class.java.name
            )
        }
        AppComponents.accountManager().putAccountInIntent(preferencesIntent, fragment.account)
        Tracker.trackEvent(
            "internal_android_click",
            "NoteListFragment",
            "accountInfo",
            0L
        )

        // CLEAR_TOP reuses an instance already on the stack and drops the activities above it,
        // instead of adding a second copy.
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        fragment.startActivity(preferencesIntent)
    }
}
