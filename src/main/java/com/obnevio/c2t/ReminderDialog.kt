/*
 * Configures an Anko alert builder as a non-cancelable reminder with the bind-before-export
 * message and a got-it button that only closes it; UnboundPromptDialog shows it.
 */
package com.obnevio.c2t

import android.content.DialogInterface
import com.obnevio.evertask.R
import org.jetbrains.anko.AlertBuilder

object ReminderDialog : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        builder.titleResource = R.string.reminder_word
        builder.messageResource = R.string.before_export_bind_et_reminder
        builder.positiveButton(R.string.got_it) {}
    }
}
