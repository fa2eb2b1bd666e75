/*
 * Decides whether a sub-app route must be stopped. This happens when no one is logged in, when the
 * link carries no uid, or when the uid differs from the current account's mapped uid. In the last
 * case it shows a dialog, on the current activity or through a deferred callback. The dialog asks
 * the user to switch account from the account info settings screen.
 */
package app.subapp.route

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.util.AppComponents
import com.evernote.util.StringUtils
import com.obnevio.evertask.R
import com.obnevio.subapp.manager.SubAppManager
import com.obnevio.subapp.model.SubAppInfo
import dialog.DialogHelper as DialogUtils
import logging.Logger2 as Logger
import user.UserIdMapper

/**
 * Sub App路由
 *
 */
class SubAppRouter {

    internal fun showDialog(topActivity: Activity, subAppInfo: SubAppInfo?) {
        // A null subAppInfo leaves the app name empty in the formatted summary.
        val appName = subAppInfo?.let { topActivity.getString(it.appNameRes) } ?: ""
        val summary = topActivity.getString(R.string.dialog_subapp_inconsistent_account_summary)
        // The confirm action opens account info; the cancel action resets the SubAppManager
        // timestamp to 0.
        DialogUtils.buildDialog(topActivity, "",
                String.format(summary, appName),
                topActivity.getString(R.string.dialog_subapp_inconsistent_account_btn_switch),
                topActivity.getString(R.string.dialog_subapp_inconsistent_account_btn_cancel),
                Runnable { openAccountInfo(topActivity) },
                Runnable { SubAppManager.setTimestamp(0L) }).show()
    }

    private fun openAccountInfo(activity: Activity) {
        val intent = Intent()
        intent.setClass(Evernote.getAppContext(), EvernotePreferenceActivity::class.java)
        // PreferenceActivity's show-fragment extra opens the settings screen directly on the
        // account info fragment.
        intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        // CLEAR_TOP brings back an existing settings activity in the task and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }

    /**
     * Returns true when the route is handled here: no login, missing uid, or a uid
     * that does not belong to the current account (a switch dialog is shown then).
     */
    fun shouldIntercept(uri: Uri, subAppInfo: SubAppInfo?): Boolean {
        if (!android.support.v4.media.a_2.hasActiveAccount("AppComponents.accountManager()")) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "app_routerapp not login")
            }
            return true
        }
        val userId = uri.getQueryParameter("uid")
        if (StringUtils.isEmpty(userId)) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "app_routerpay wall userId is empty")
            }
            return true
        }
        if (userId != null) {
            val currentUserId = AppComponents.accountManager().currentAccount.getUserId()
            // Example: uid=abc in the link against a current user mapped to xyz is a mismatch, so
            // the route is intercepted with a switch dialog.
            if (UserIdMapper.getInstance().toUid(currentUserId.toString()) != userId) {
                val activity = android.support.v4.media.b_2.currentActivity("AppComponents.visibility()")
                // Without a current activity, the dialog is handed to
                // SubAppManager.runWithTopActivity, wrapped in SubAppDialogCallback.
                if (activity == null) {
                    SubAppManager.runWithTopActivity(SubAppDialogCallback(this, subAppInfo))
                } else {
                    showDialog(activity, subAppInfo)
                }
                return true
            }
        }
        // The route proceeds only for a logged-in user whose mapped uid equals the link's uid.
        return false
    }
}
