/*
 * Shows a full-width AlertDialog anchored to the bottom of the screen, and can put an
 * indeterminate progress dialog over the host activity while work runs. The progress dialog is
 * built on the first showProgress call and reused after that. Cancelling it, or dismissing this
 * dialog, cancels every HttpClient request tagged with the ShareNoteDialog class.
 */
package com.obnevio.share.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import httpclient.HttpClient
import com.obnevio.evertask.R

open class ShareBaseDialog(context: Context) : AlertDialog(context, R.style.ShareNoteDialog) {
    /**
     * Stays null until the first showProgress call and is reused after that.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Host activity that owns the progress dialog; while it is null or destroyed, showProgress
     * does nothing.
     */
    var activity: Activity? = null

    open fun showProgress() {
        if (activity == null || activity!!.isDestroyed)
            return
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
                progressDialog!!.setMessage(activity!!.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener(DialogInterface.OnCancelListener {
                    HttpClient.getInstance().cancelByTag(ShareNoteDialog::class.java)
                    progressDialog!!.dismiss()
                })
            }
            if (!progressDialog!!.isShowing)
                progressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun dismiss() {
        HttpClient.getInstance().cancelByTag(ShareNoteDialog::class.java)
        super.dismiss()
    }


    open fun dismissProgress() {
        try {
            // The dismiss happens only on the main thread; a call from any other thread leaves the
            // progress dialog visible.
            if ((android.os.Looper.myLooper()) == android.os.Looper.getMainLooper()) {
                if (progressDialog != null && progressDialog!!.isShowing)
                    progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    open fun isProgressShowing(): Boolean {
        // This is false before the first showProgress call, because the progress dialog does not
        // exist yet.
        return progressDialog != null && progressDialog!!.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)

        // Pins the window to the bottom edge, with full width and the height of its content.
        val window = window
        if (window != null) {
            window!!.setGravity(Gravity.BOTTOM)
            val layoutParams = window!!.getAttributes()
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window!!.setAttributes(layoutParams)
        }
    }



}
