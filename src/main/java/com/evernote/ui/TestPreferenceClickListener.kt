/*
 * Dispatches on the clicked preference's key. Some keys start background threads, some open
 * screens, and some throw or log test exceptions. Keys with no branch are logged and toasted.
 * Every branch ends at the same return, so each click counts as handled.
 */
package com.evernote.ui

import android.content.Intent
import android.preference.Preference
import android.webkit.CookieManager
import com.evernote.billing.RenewExpiredActivity
import com.evernote.billing.RenewExpiringActivity
import com.evernote.qa.EvernoteBannersQActivity
import com.evernote.util.ToastUtils

/**
 * Runs the test action behind each clickable row of the test settings screen. Rows without an
 * action here only say so.
 */
class TestPreferenceClickListener(val activity: TestPreferenceActivity) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "show_account_size" -> StorageReportThread(this).start()
            "export_database" -> CopyDatabaseThread(this).start()
            "reload_promo" -> ResetPreferencesThread(this).start()
            "unset_default_business_notebook" -> Thread(BusinessNotebookSyncRunnable(this)).start()
            "trigger_full_database_resync" -> activity.resyncWorkspaces()
            "remove_all_cookies" -> {
                // With a null callback, the outcome of the removal is not reported back, and the
                // toast follows right away.
                CookieManager.getInstance().removeAllCookies(null)
                ToastUtils.showText("Cookies removed", 0)
            }
            "RenewExpiredActivity" -> activity.startActivity(Intent(activity, RenewExpiredActivity::class.java))
            "RenewExpiringActivity" -> activity.startActivity(Intent(activity, RenewExpiringActivity::class.java))
            "evernote_banners_qa" -> activity.startActivity(Intent(activity, EvernoteBannersQActivity::class.java))
            "evernote_settings" -> activity.startActivity(Intent(activity, EvernotePreferenceActivity::class.java))
            "evernote_acc_settings" -> activity.startActivity(
                Intent(activity, EvernotePreferenceActivity::class.java)
                    .putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
            )
            "crash_hard", "crash_on_ui_thread" -> throw RuntimeException("Test crash from " + preference.key)
            "crash_soft" -> activity.handler.post { throw RuntimeException("Test crash from " + preference.key) }
            "crash_nonfatal" -> TestPreferenceActivity.LOGGER.error("Test non-fatal error", RuntimeException(preference.key))
            else -> {
                // Keys with no branch above land here, so a row added to the screen without an
                // action only reports itself.
                TestPreferenceActivity.LOGGER.info("test action not available: " + preference.key, null)
                ToastUtils.showText("Not available: " + preference.key, 0)
            }
        }
        // Returning true tells the preference framework the click is handled, so it skips its own
        // default handling of the row.
        return true
    }
}
