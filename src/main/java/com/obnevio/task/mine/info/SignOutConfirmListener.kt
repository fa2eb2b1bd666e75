/*
 * Runs once sign-out is confirmed: with a one-click set-password URL the account is first offered
 * a password dialog, otherwise logOut runs at once.
 */
package com.obnevio.task.mine.info

import android.content.DialogInterface
import android.content.Intent
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.password.SetPasswordDialogFragment

internal class SignOutConfirmListener(private val fragment: ProfileInfoFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val info = fragment.account.info()
        if (info.hasOneClickSetPasswordUrl()) {
            SetPasswordDialogFragment.createDialog(
                fragment.hostActivity,
                3,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Negative logs out without setting a password; positive opens user setup;
                        // any other button, such as neutral, does nothing.
                        if (which != DialogInterface.BUTTON_NEGATIVE) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                val setupIntent =
                                    Intent(fragment.hostActivity, UserSetupActivity::class.java)
                                // The result returns to the fragment under userSetupRequestCode.
                                fragment.startActivityForResult(
                                    setupIntent,
                                    fragment.userSetupRequestCode
                                )
                            }
                        } else {
                            ProfileInfoFragment.logOut(fragment)
                        }
                    }
                }).show()
        } else {
            ProfileInfoFragment.logOut(fragment)
        }
    }
}
