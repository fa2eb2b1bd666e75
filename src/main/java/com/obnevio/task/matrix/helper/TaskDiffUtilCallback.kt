/*
 * Tells DiffUtil how two task lists differ. Rows match by guid, and a matched row counts as
 * unchanged only when the whole Task equals its old entry.
 */
package com.obnevio.task.matrix.helper

import androidx.recyclerview.widget.DiffUtil
import com.evernote.task.model.Task

class TaskDiffUtilCallback(
    var newList: List<Task>,
    var oldList: List<Task>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].guid == oldList[oldItemPosition].guid
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition] == oldList[oldItemPosition]
    }

}
