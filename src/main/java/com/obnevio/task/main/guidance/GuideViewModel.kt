/*
 * Keeps the guide category cards and tracks which of them are selected, capping the selection at
 * two. populateGuides publishes all six cards through selectionFlow and seeds taskList with the
 * two preselected ones. toggleSelection expects the card's select flag to be already flipped and
 * updates taskList to match, deselecting older cards as needed.
 */
package com.obnevio.task.main.guidance

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.obnevio.evertask.R
import kotlinx.coroutines.flow.MutableStateFlow

internal class GuideViewModel(application: Application) : AndroidViewModel(application) {

    val selectionFlow by lazy { MutableStateFlow(emptyList<GuideTaskList>()) }

    private val taskList by lazy { mutableListOf<GuideTaskList>() }

    val taskLists: List<GuideTaskList>
        get() = taskList

    fun populateGuides() {
        val list = mutableListOf(
            GuideTaskList(R.string.task_guide_life, R.drawable.ic_guide_life, "life", true),
            GuideTaskList(R.string.task_guide_book_list, R.drawable.ic_guide_booklist, "reading", true),
            GuideTaskList(R.string.task_guide_work, R.drawable.ic_guide_work, "work"),
            GuideTaskList(R.string.task_guide_study, R.drawable.ic_guide_study, "study"),
            GuideTaskList(R.string.task_guide_target, R.drawable.ic_guide_target, "goal"),
            GuideTaskList(R.string.task_guide_anniversary, R.drawable.ic_guide_anniversary, "anniversary"),
        )

        taskList.addAll(list.take(2))
        selectionFlow.value = list
    }

    /**
     * For example, with life and reading held, selecting work deselects life and leaves reading
     * then work; a card turned off is simply removed. selectionFlow is not re-emitted here.
     */
    fun toggleSelection(item: GuideTaskList) {
        if (item.select) {
            // At most two stay selected: the most recent earlier one and the new item
            if (taskList.size >= 2) {
                taskList.take(taskList.size - 1).forEach{
                    it.select = false
                }
                val temp = taskList.last()
                taskList.clear()
                taskList.add(temp)
            }
            taskList.add(item)
        } else {
            taskList.remove(item)
        }
    }
}
