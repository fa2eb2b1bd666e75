package com.obnevio.task.tomato

import android.content.Context

/**
 * Used as the add-tile callback of the quick-set dialog: forwards the click to onClickAdd, which
 * opens the duration editor. The other constructor values are held but not read here.
 */
internal class TomatoAddDurationAction(
    private val tomatoTimeSetDialog: TomatoTimeSetDialog,
    private val onClickAdd: () -> Unit,
    private val onTimeSelected: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
    private val list: List<Int>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        onClickAdd()
    }
}
