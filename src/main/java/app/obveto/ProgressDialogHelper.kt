/*
 * Keeps one shared indeterminate progress dialog for the app. showProgress builds it on the
 * currently visible activity when none exists and shows it if it is hidden. dismissProgress hides
 * it and drops the reference, so the next show builds a fresh dialog on whatever activity is then
 * visible. Errors in either path are only logged or printed.
 */
package app.obveto

import android.app.Activity
import android.app.ProgressDialog
import android.util.Log
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import org.jetbrains.anko.AnkoLogger

object ProgressDialogHelper : AnkoLogger {

    /**
     * Non-null from creation until dismissProgress, including after a back-press cancel, which
     * CancelListener ignores.
     */
    private var progressDialog: ProgressDialog? = null


    // The dialog is always attached to the currently visible activity; the argument is not used
    fun showProgress(activity: Activity? = null) {
        try {
            // Reusing an existing dialog keeps it bound to the activity it was first built on.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(
                    AppComponents.visibility().currentActivity,
                    R.style.Base_Theme_Evernote_Light_Dialog
                )
                progressDialog!!.setMessage(Evernote.getEvernoteApplicationContext()!!
                    .getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener(CancelListener)
            }
            // Prevents show() being called on a dialog that is already visible when several
            // callers request progress.
            if (!isProgressShowing()) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO))
                Log.i(loggerTag, e.toString())
        }
    }

    fun dismissProgress() {
        try {
            if (isProgressShowing()) {
                progressDialog!!.dismiss()
            }
            // Cleared even if the dialog was not showing, so a cancelled dialog is rebuilt on the
            // next show.
            progressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isProgressShowing(): Boolean = if (progressDialog != null) {
        progressDialog!!.isShowing
    } else {
        false
    }
}
