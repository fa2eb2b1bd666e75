/*
 * Sends a share notification for noteGuid when a dialog button is pressed, attaching the active
 * account's email and account number. The message is wrapped in a JSON array, which stays empty if
 * the message is null. Nothing is sent when noteGuid is null.
 */
package com.obnevio.profile.dialog

import android.content.DialogInterface
import com.evernote.util.AppComponents
import com.google.gson.JsonArray
import app.sharing.SharedNoteManager

class ApplyPermissionClickListener constructor(private val message: String?, private val noteGuid: String?) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val orderName: String = AppComponents.accountManager().activeAccountOrDefault.info().email

        val jsonObject = JsonArray()
        if (message != null) {
            jsonObject.add(message)
        }

        noteGuid?.let {
            SharedNoteManager().sendNotification(jsonObject, orderName, 6, it, AppComponents.accountManager().activeAccountOrDefault.info().accountNumber.toString())
        }
    }
}
