/*
 * Builds a debug-info report and a zipped log bundle on a background thread, then hands the zip to
 * a share intent. An indeterminate progress dialog is shown while the work runs. onPreExecute
 * shows the dialog through the weakly held activity host. doInBackground delegates to the
 * overridable doInBackgroundInternal, which fills logBuilder and returns the zip. onPostExecute
 * dismisses the dialog before afterPostExecute copies the zip into the external cache and shares
 * it. logBuilder is shared between the background step and the share step, because its text
 * becomes the intent's EXTRA_TEXT.
 */
package com.evernote.util

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import androidx.annotation.UiThread
import androidx.core.content.FileProvider
import app.resource.lookup.SharingIntentHelper
import services.ServiceLocator
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.ui.ActivityHost
import com.evernote.ui.helper.ShareUtils
import com.obnevio.evertask.R
import logging.Logger2
import java.io.File
import java.lang.ref.WeakReference

open class SendLogTask(activity: ActivityHost) : AsyncTask<Void, Void, File>() {

    /**
     * Held weakly so the task does not keep a host alive. Every UI step re-reads it and skips its
     * work when the host is gone or isExited.
     */
    private var activityRef = WeakReference<ActivityHost?>(activity)
    @JvmField
    protected var context: Context = Evernote.getAppContext()
    protected var progressDialog: ProgressDialog? = null
    /**
     * Set once onPreExecute has shown a dialog; attachActivity needs it, together with a showing
     * dialog, before it re-shows the dialog on a new host.
     */
    private var dialogShown = false
    @JvmField
    protected val logBuilder = StringBuilder()

    /**
     * Runs from the dialog's cancel listener. It only cancels while RUNNING, so cancelling before
     * the task starts or after it finishes does nothing.
     */
    private fun cancelSendLogTask() {
        if (status == Status.RUNNING) {
            cancel(true)
        }
    }

    private fun dismissProgressDialog() {
        val activity = activityRef.get()
        // The field is cleared only after a real dismiss; a dialog that is not showing stays
        // referenced.
        if (activity != null && !activity.isExited) progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                progressDialog = null
            }
        }
    }

    private fun showProgressDialog(message: String) {
        val activity = activityRef.get()
        // When the host is missing or exited, no dialog is built and progressDialog keeps its
        // previous value.
        if (activity != null && !activity.isExited) progressDialog = ProgressDialog(activity.self()).apply {
            isIndeterminate = true
            setMessage(message)
            setCancelable(true)
            setOnCancelListener { cancelSendLogTask() }
            show()
        }
    }

    /**
     * A null zip means the background step produced nothing, so nothing is shared.
     */
    protected open fun afterPostExecute(logZipFile: File?) {
        if (logZipFile == null) return
        // The URI returned here is not used; sharing goes through the FileProvider URI of the
        // cache copy below.
        ServiceLocator.getComponent(
            context,
            EvernoteComponent::class.java
        ).getComposerComponent().createContentUri(logZipFile, SharingIntentHelper.AccessMode.READ)
        val sendIntent = Intent(Intent.ACTION_SEND)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_TEXT, logBuilder.toString())
            .setType("application/zip")

        try {
            val activity = activityRef.get()
            if (activity != null && !activity.isExited) {
                // Shares a copy in the external cache under the same file name, and builds the
                // FileProvider URI for that copy rather than for the original zip.
                val tempLogFile = File(this.context.externalCacheDir, logZipFile.name)
                FileUtils2.copyFile(logZipFile, tempLogFile)

                // add for wechat support
                val zipUri =
                    FileProvider.getUriForFile(context, "com.obnevio.evertask", tempLogFile)
                val packageName = "com.tencent.mm"
                // Read access is granted explicitly to this one package, on top of the intent's
                // grant flag.
                zipUri?.let {
                    this@SendLogTask.context.grantUriPermission(
                        packageName,
                        it,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                sendIntent.putExtra(Intent.EXTRA_STREAM, zipUri)
                ShareUtils(
                    activity.self(),
                    AppComponents.accountManager().account,
                ).shareViaIntent(sendIntent, true, null, null, "application/zip", zipUri)
            }
        } catch (e: Exception) {
            // Any failure while copying or sharing is logged and not rethrown, so the task simply
            // ends.
            logger.error("starting activity error${e.message}", e)
        }
    }

    @UiThread
    fun attachActivity(activity: ActivityHost?) {
        this.activityRef = WeakReference(activity)
        // Re-runs onPreExecute so that a dialog is built on the newly attached host.
        if (progressDialog?.isShowing == true && dialogShown) {
            onPreExecute()
        }
    }

    /**
     * Appends the debug info and two line separators to logBuilder, then zips using that same
     * builder. Subclasses can override this to change what is collected.
     */
    protected open fun doInBackgroundInternal(): File? {
        logBuilder.append(DebugReport.buildDebugInfo(this.context, true))
        logBuilder.append(DebugReport.LINE_SEPARATOR).append(DebugReport.LINE_SEPARATOR)
        return DebugReport.buildLogZip(this.context, logBuilder)
    }

    override fun onPreExecute() {
        // Without a host, no dialog is shown and dialogShown stays false.
        if (activityRef.get() == null) return
        showProgressDialog(context.getString(R.string.retrieving_log))
        dialogShown = true
    }

    override fun doInBackground(vararg voids: Void?): File? {
        logger.info("doInBackground()", null)
        return doInBackgroundInternal()
    }

    override fun onPostExecute(logZipFile: File?) {
        // Dismisses first, so the progress dialog is gone before the share UI opens.
        dismissProgressDialog()
        afterPostExecute(logZipFile)
    }

    companion object {
        /** The send-log tasks' logger (subclasses in Java read it as SendLogTask.LOGGER). */
        @JvmField
        val LOGGER: Logger2 = Logger2.getLogger(SendLogTask::class.java)
        /**
         * Protected alias of LOGGER, for use inside this class and subclasses.
         */
        protected val logger: Logger2 get() = LOGGER
    }
}
