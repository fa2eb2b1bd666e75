/*
 * Opens a workspace detail screen from a URI whose last path segment is the workspace guid. When
 * the app is visible or the PIN lock feature is on, it looks the workspace up in the activity's
 * account and starts the screen directly. Otherwise it shows a blocking progress dialog. On a
 * background thread it then picks the logged-in business account with workspaces enabled, loads
 * the workspace, activates that account and posts a TaskHomeActivity launch that carries the
 * detail intent.
 */
package ext.com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evernote.client.BaseAccount as Account
import com.evernote.client.AccountUtils
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.AppComponents
import com.evernote.util.FeatureFlags
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import kotlin.concurrent.thread
import logging.Logger2 as Logger
object SpaceLauncher {

    /** Same as [startSpaceActivity2]. */
    @JvmStatic
    fun launch(activity: URIBrokerActivity, intent: Intent) = startSpaceActivity2(activity, intent)

    @JvmStatic
    fun startSpaceActivity2(activity:URIBrokerActivity,intent :Intent){

        val uri=intent.data

        // With no URI or no last path segment there is no guid to look up, so the call returns
        // without starting anything.
        if(uri==null)
        {
            Logger.d(message = "Intent doesn't have URI: $intent")
            return
        }
        val workspaceGuid=uri.lastPathSegment
        if(workspaceGuid==null)
        {
            return
        }
        Logger.d(message = "startSpaceActivity entered: ")

        val appVisibility = AppComponents.visibility()

        if (appVisibility.isVisible() || PinLockHelper.isFeatureEnabled()) {
            Logger.d(message = "application is visible or pinlock is enabled. Just start space activity")
            // With subscribeOn io and no observeOn, this callback, including startActivity and the
            // toast, runs on an io scheduler thread.
            activity.getAccount().workspaceDao().getWorkspace(workspaceGuid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe { result, error ->
                if (error == null) {
                    val spaceIntent = WorkspaceDetailFragment.createIntent(activity.getAccount(), workspaceGuid, result.workspace.name)
                    activity.startActivity(spaceIntent)
                } else {
                    Logger.d(message = "startSpaceActivity()::$error")
                    ToastUtils.showShortMessage(R.string.space_not_found)
                }
            }
            return
        }
        Logger.d(message = "application is not visible, checking if sync and/or account change is needed ...")

        // Neither back nor an outside touch can cancel the dialog, so it stays until the finally
        // block dismisses it.
        val ph = ProgressDialog(activity)
        ph.setMessage(activity.getString(R.string.syncing))
        ph.setCanceledOnTouchOutside(false)
        ph.setCancelable(false)
        ph.setIndeterminate(true)
        ph.show()

        thread {
            try {
                val accountManager = AppComponents.accountManager()
                val linkedNotebookAccount: Account

                // Only a business account counts, and only if the WORKSPACES feature is enabled
                // for it; in every other case a toast or the login screen is shown and the thread
                // returns.
                if (accountManager.hasLoggedInAccount()) {
                    val account = AccountUtils.getBusinessAccount()

                    if (account != null && AppComponents.features().isEnabled(FeatureFlags.Feature.WORKSPACES,account)) {
                        linkedNotebookAccount = account
                    } else {
                        Logger.d(message = "startSpaceActivity():: no business account with spaces is logged in")
                        ToastUtils.showShortMessage(R.string.space_not_found)
                        return@thread
                    }
                } else {
                    Logger.d(message = "startSpaceActivity()::no logged in accounts")
                    DisplayUtils.showLoginScreen(activity, 0, false)
                    return@thread
                }

                // The explicit BiConsumer types result as nullable; the result!! below assumes
                // that result is non-null whenever error is null.
                linkedNotebookAccount.workspaceDao().getWorkspace(workspaceGuid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(object : io.reactivex.functions.BiConsumer<WorkspaceDataObject,Throwable>{
                    override fun accept(result: WorkspaceDataObject?, error: Throwable?) {
                        if (error == null) {
                            val spaceIntent = WorkspaceDetailFragment.createIntent(linkedNotebookAccount, workspaceGuid,result!!.workspace.name)
                            AppComponents.accountManager().activateAccount(linkedNotebookAccount)
                            AppComponents.accountManager().addAccountExtraToIntent(spaceIntent, linkedNotebookAccount)

                            // open TaskHomeActivity first; it carries the space intent as the preserved intent
                            val finalIntent2 = AppComponents.accountManager().addAccountExtraToIntent(Intent("com.obnevio.action.DUMMY_ACTION").setClass(activity, TaskHomeActivity::class.java).putExtra("EXTRA_PRESERVED_INTENT", spaceIntent), linkedNotebookAccount)

                            // Posting to the main looper moves the final startActivity onto the
                            // main thread.
                            Handler(Looper.getMainLooper()).post(DelayedNoteOpener(activity, finalIntent2!!))
                        } else {
                            Logger.d(message = "startSpaceActivity()::$error")
                            ToastUtils.showShortMessage(R.string.space_not_found)
                        }
                    }
                })

            } finally {
                // The finally block runs once subscribe returns, and with subscribeOn io that can
                // be before the workspace lookup completes; finish is called on every path,
                // including the early returns.
                if (!activity.isExited()) {
                    ph.dismiss()
                }
                activity.finish()
            }
        }
    }
}
