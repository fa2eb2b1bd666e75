/*
 * Configures an Anko alert builder as a non-cancelable error dialog with an optional title, the
 * given message and an OK button that only closes it.
 */
package com.obnevio.c2t

import android.content.DialogInterface
import androidx.annotation.StringRes
import com.obnevio.evertask.R
import org.jetbrains.anko.AlertBuilder

class ErrorDialog(private      val titleRes: Int?,
                       @StringRes  private val messageRes: Int) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        // A null title leaves the builder's title unset.
        titleRes?.let { builder.titleResource = it }
        builder.messageResource = messageRes
        builder.positiveButton(R.string.ok) {}
    }
}
