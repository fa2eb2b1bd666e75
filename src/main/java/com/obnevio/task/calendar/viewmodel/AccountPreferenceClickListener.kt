/*
 * Dialog button handler that closes the dialog, then has LoginUtil open phone number management
 * for the stored activity, tagged with the account preference page.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Activity
import android.content.DialogInterface
import com.obnevio.login.LoginUtil

class AccountPreferenceClickListener(private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        LoginUtil.startPhoneNumberManagement(activity, "account_preference_page")
    }
}
