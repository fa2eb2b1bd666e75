/*
 * A callable that hands the index it receives straight to onLongClick; invoke reads no other
 * constructor value.
 */
package com.obnevio.task.tomato

import android.content.Context

internal class LongClickForwarder(
    private val tomatoTimeSetDialog: TomatoTimeSetDialog,
    private val onClickAdd: () -> Unit,
    private val onTimeSelected: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
    private val list: List<Int>,
    private val context: Context
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        onLongClick(index)
    }
}
