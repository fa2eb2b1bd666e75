/*
 * Builds the task home list for a fixed-list presenter. The list holds a section title, the
 * template and assistant entries, then the user's task lists. A promotion banner may be inserted
 * from the AdPromotionBanner callback and removed later through deleteTask.
 */
package com.evernote.task.ui.presenter

import com.evernote.Evernote
import com.evernote.task.model.Promotion
import com.evernote.task.model.SmartListType
import com.evernote.task.model.TaskHomeItem
import com.evernote.task.model.TaskList
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import me.drakeet.multitype.Items
import ai.AdPromotionBanner
import app.auth.ServiceLevel
import app.tasks.ui.FixedListPresenter
import contract.TaskView2

class TaskListPresenter(view: TaskView2) : FixedListPresenter(view) {

    init {
        // The fixed smart lists come from SmartListType and are set once, when the presenter is
        // created.
        fixedLists = SmartListType.getFixedList()
    }

    override fun addTaskItems(taskListsWrapper: Items, taskLists: List<TaskList>) {
        val application = Evernote.getEvernoteApplication()
        taskListsWrapper.add(application.resources.getString(R.string.task_list))
        taskListsWrapper.add(TaskHomeItem.TEMPLATE)
        taskListsWrapper.add(TaskHomeItem.ASSISTANT)
        taskListsWrapper.addAll(taskLists)
        AdPromotionBanner.showAdPromotion { promotion: Promotion ->
            runCatching {
                // the free-trial promotion is not shown to Plus users
                if (promotion.url?.startsWith("evertask://freetrial") == true) {
                    // Any failure in this account lookup is swallowed by runCatching, and then no
                    // banner is added.
                    val accountManager = AppComponents.accountManager()
                    val info = accountManager.account.info()
                    val isPlus = info.serviceLevel == ServiceLevel.PLUS
                    if (!isPlus) {
                        // Index 4 counts from the start of the wrapper. If the wrapper started
                        // empty and holds one task list, the size is 4 and the banner goes last.
                        // With no task lists the size is 3, so add throws, and runCatching drops
                        // the banner.
                        taskListsWrapper.add(4, promotion)
                    }
                } else {
                    taskListsWrapper.add(4, promotion)
                }
            }
        }
    }
    fun deleteTask(promotion: Promotion?){
        // Failures from removal or refresh are swallowed, and a null promotion is passed to remove
        // unchanged.
        runCatching {
            adapter.remove(promotion)
            view.refreshAdapter()
        }
    }
}
