/*
 * Runnable wrapper that dismisses the held CustomToastDialog whenever it runs.
 */
package com.obnevio.vip.ui

class CustomToastDialogDismissTask (private val dialog: CustomToastDialog) : Runnable {

    override fun run() {
        dialog.dismiss()
    }
}
