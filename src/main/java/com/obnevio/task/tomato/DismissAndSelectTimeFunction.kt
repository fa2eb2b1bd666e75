/*
 * A callable that closes the dialog, then passes the received index to onTimeSelected; invoke
 * reads only dialog and onTimeSelected.
 */
package com.obnevio.task.tomato

import android.app.Dialog
import android.content.Context

internal class DismissAndSelectTimeFunction(
    private val dialog: Dialog,
    private val tomatoTimeSetDialog: TomatoTimeSetDialog,
    private val onClickAdd: () -> Unit,
    private val onTimeSelected: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
    private val list: List<Int>,
    private val context: Context
): ((Int) -> Unit) {
    override fun invoke(index: Int) {
        dialog.dismiss()
        onTimeSelected(index)
    }
}
