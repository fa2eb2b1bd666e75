/*
 * Shows the soft keyboard for the dialog's edit field, then wires up the dialog's listeners.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class ShowKeyboardRunnable(private val dialog: SmartTableFormatDialog) : Runnable {

    override fun run() {
        val systemService = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        systemService.showSoftInput(dialog.editText, 0)
        // Listeners are attached only after the keyboard request has been made.
        dialog.attachListeners()
    }
}
