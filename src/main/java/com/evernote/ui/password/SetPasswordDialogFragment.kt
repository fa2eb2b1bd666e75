package com.evernote.ui.password

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obnevio.evertask.R

/**
 * Asks a user whose account has no password yet to set one before going on. The positive button
 * ("set password") and the negative one (go on without: for [TYPE_SIGN_OUT], sign out) both go to
 * the caller's listener.
 */
class SetPasswordDialogFragment private constructor() {

    companion object {
        /** Shown before signing out. */
        const val TYPE_SIGN_OUT = 3

        @JvmStatic
        fun createDialog(activity: Activity, type: Int, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(activity)
                .setTitle(R.string.set_password)
                .setMessage(R.string.sign_out_conf)
                .setPositiveButton(R.string.set_password, listener)
                .setNegativeButton(if (type == TYPE_SIGN_OUT) R.string.sign_out else R.string.cancel, listener)
                .create()
    }
}
