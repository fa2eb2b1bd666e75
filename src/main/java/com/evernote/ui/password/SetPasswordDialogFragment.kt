package com.evernote.ui.password

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.EvernoteDialogFragment
import com.obnevio.evertask.R

/**
 * Asks a user whose account has no password yet to set one before going on. The positive button
 * ("set password") and the negative one (go on without: for [TYPE_SIGN_OUT], sign out) both go to
 * the caller's listener.
 *
 * As a dialog fragment (argument "mode": [MODE_PASSWORD] when only the password is missing,
 * [MODE_NAME_AND_PASSWORD] when the name is missing too) its clicks go to the parent fragment or
 * activity's [EvernoteDialogFragment.DialogClickListener], under the tag [getDialogTag].
 */
class SetPasswordDialogFragment : EvernoteDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mode = arguments?.getInt(ARG_MODE, MODE_PASSWORD) ?: MODE_PASSWORD
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.set_password)
            .setMessage(
                if (mode == MODE_NAME_AND_PASSWORD) R.string.set_password_and_name_message
                else R.string.set_password_message
            )
            .setPositiveButton(R.string.set_password, this)
            .setNegativeButton(R.string.not_now, this)
            .create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        handleDialogClick(dialog, which)
    }

    override fun getDialogTag(): String = TAG

    companion object {
        /** Shown before signing out. */
        const val TYPE_SIGN_OUT = 3

        const val TAG = "SetPasswordDialogFragment"
        const val ARG_MODE = "mode"
        /** The account has a full name: only the password is asked. */
        const val MODE_PASSWORD = 1
        /** The account's name is missing too. */
        const val MODE_NAME_AND_PASSWORD = 2

        @JvmStatic
        fun createDialog(activity: Activity, type: Int, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(activity)
                .setTitle(R.string.set_password)
                .setMessage(if (type == TYPE_SIGN_OUT) R.string.sign_out_conf else R.string.set_password_message)
                .setPositiveButton(R.string.set_password, listener)
                .setNegativeButton(if (type == TYPE_SIGN_OUT) R.string.sign_out else R.string.cancel, listener)
                .create()
    }
}
