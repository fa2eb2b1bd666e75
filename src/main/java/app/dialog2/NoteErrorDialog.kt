/*
 * Shows an alert dialog that explains a numeric note error, plus an optional indeterminate
 * progress dialog over the same context. showError maps codes 1, 2, 4, 5 and 6 through
 * ErrorMappings to message and title resources, then shows itself with an OK button wired to
 * DismissClickListener. Any other code only shows a network-unreachable toast. showProgress and
 * dismissProgress share one lazily created ProgressDialog, and cancelling it also passes this
 * dialog to HttpClient's cancel.
 */
package app.dialog2

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import httpclient.HttpClient

/**
 * There must be a current activity at construction, or the !! throws.
 */
open class NoteErrorDialog : AlertDialog(AppComponents.visibility().currentActivity()!!, R.style.Base_Theme_Evernote_Light_Dialog) {
    val errorCodePrimary = 4011
    val errorCodeSecondary = 4001
    /**
     * Created on the first showProgress call and reused afterwards; null until then.
     */
    private var progressDialog: ProgressDialog? = null
    val emptyText = ""

    val ownerIdKey = "ownerId"
    val shardIdKey = "shardId"
    val guidKey = "guid"
    val spaceOwnerIdKey = "spaceOwnerId"

    fun dismissProgress() {
        try {
            // Called off the main thread, this does nothing and the progress dialog stays showing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.setMessage(context.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                // Touch-outside cannot cancel, so this runs on back press or cancel(); it hands
                // this dialog to HttpClient's cancel before closing the progress dialog.
                progressDialog!!.setOnCancelListener {
                    HttpClient.getInstance().cancel(this@NoteErrorDialog)
                    progressDialog!!.dismiss()
                }
            }
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showError(error: Int) {
        var id = -1
        var titleId = -1
        var message = emptyText
        if (error == 1 || error == 2 || error == 4 || error == 5 || error == 6) {
            // the error code is translated to a message case and a title case
            when (ErrorMappings.messageCases[error - 1]) {
                1 -> id = R.string.dialog_please_login_to_join
                2 -> id = R.string.dialog_en_account_message
                3 -> id = R.string.dialog_no_permission_message
                4 -> id = R.string.dialog_unable_join_message
                5 -> id = R.string.note_not_found
            }
            when (ErrorMappings.titleCases[error - 1]) {
                1 -> titleId = R.string.dialog_no_permission_title
            }
        } else {
            ToastUtils.showText(Evernote.getAppContext().resources.getString(R.string.network_is_unreachable), 1)
            return
        }
        // Unless the title case is 1, the title is left as it was.
        if (titleId != -1) {
            setTitle(context.resources.getString(titleId))
        }
        if (id != -1) {
            message = context.resources.getString(id)
        }
        setMessage(message)
        setButton(
            DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.ok),
            DismissClickListener(this)
        )
        show()

    }


}
