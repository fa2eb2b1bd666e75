/*
 * Dialog cancel listener whose handler takes no action.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object CancelListener : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
    }
}
