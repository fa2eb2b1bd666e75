/*
 * Click handler for the join-request dialog. It shows progress, then asks VelviTraRequest to check
 * access for the space with the given email and message. The reply decides whether to open the
 * space, show an error dialog, or tell the user the request was sent. Every callback path
 * dismisses the progress dialog first.
 */
package app.obveto

import android.app.AlertDialog
import android.content.DialogInterface
import app.callback.FailureCallback
import com.evernote.util.AppComponents
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import java.util.Objects

internal class RequestJoinListener(
    private val owner: VelviTraManager,
    private val spaceGuid: String,
    private val email: String,
    private val message: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        ProgressDialogHelper.showProgress()

        // Lazily creates the shared VelviTraRequest before its first use.
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest().also {
                    VelviTraRequest.instance = it
                }
            }
        }

        VelviTraRequest.instance!!.checkSignedAccess(spaceGuid, email, message, object : FailureCallback {
            override fun onError(exception: ErrorHandler.ApiException) {
                ProgressDialogHelper.dismissProgress()
                // Error code 11017 opens the space through owner; any other code is passed to
                // owner's error dialog.
                if (exception.code == 11017)
                    owner.openSpace(spaceGuid)
                else
                    owner.showErrorDialog(exception.code)
            }

            // onCancel is the path that reports the request as sent.
            override fun onCancel() {
                ProgressDialogHelper.dismissProgress()
                val alert = Objects
                    .requireNonNull(owner)
                    .run {
                        val builder = AlertDialog.Builder(AppComponents.visibility().currentActivity, R.style.Base_Theme_Evernote_Light_Dialog)
                            .setPositiveButton(R.string.got_it, GotItListener)
                            .setTitle(R.string.co_space_sent_successfully)
                            .setMessage(R.string.co_space_request_approved)
                            .setCancelable(false)
                        builder.create()
                    }
                alert.show()
            }
        })
    }

}
