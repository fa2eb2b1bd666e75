/*
 * Builds the flat adapter list for the month view, with tasks and events under two expandable
 * category headers. fillData rebuilds everything and notifies the listener. hideCategoryList and
 * showCategoryList then remove or reinsert a header's children in items, using childDataMap to
 * find them. The listener always receives the same items instance.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.evernote.task.model.TaskCategory
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.ScheduleEvent
import logging.Logger2
import me.drakeet.multitype.Items

class MonthListDataWrapper(
    unCompletedCategoryTitle: String,
    otherCategoryTitle: String,
    private val dataChangeListener: (Items) -> Unit
) {


    /**
     * Keys follow the order the headers were added, tasks first. The values are the tasks and
     * agendas fields themselves, so they change whenever fillData clears and refills those lists.
     */
    private val childDataMap = LinkedHashMap<TaskCategory, List<CalendarItem>>()
    private val tasks: MutableList<CalendarItem> = mutableListOf()
    private val agendas: MutableList<CalendarItem> = mutableListOf()
    /**
     * Header objects are created once and reused on every fill; only their child count and
     * expanded flag are reset.
     */
    private val taskCategory = TaskCategory().apply {
        this.isExpanded = true
        this.categoryName = unCompletedCategoryTitle
        this.categoryId = unCompletedCategoryTitle
    }
    private val eventCategory = TaskCategory().apply {
        this.isExpanded = true
        this.categoryName = otherCategoryTitle
        this.categoryId = otherCategoryTitle
    }
    internal val items = Items()

    fun getItems(): Items {
        return items;
    }

    fun fillData(tasks: List<Task>, events: List<ScheduleEvent>) {

        items.clear()
        this.tasks.clear()
        agendas.clear()
        childDataMap.clear()

        // With no tasks and no events, items holds a single EmptyItem and childDataMap stays
        // empty, so show and hide only notify.
        if (tasks.isEmpty() && events.isEmpty()) {
            items.add(EmptyItem())
            dataChangeListener.invoke(items);
            return;
        }

        runCatching {
            val dataList = arrayListOf<Any>()
            dataList.addAll(tasks)
            dataList.addAll(events)
            // The two callbacks collect the task items and agenda items that splitItems separates
            // out of the mixed list.
            CalendarDataLoader.splitItems(dataList, {
                this.tasks.addAll(it)
            }, {
                agendas.addAll(it)
            })
            if (this.tasks.isNotEmpty()) {
                taskCategory.setChildCount(this.tasks.size)
                taskCategory.isExpanded = true
                items.add(taskCategory)
                items.addAll(this.tasks)
                childDataMap[taskCategory] = this.tasks
            }

            if (agendas.isNotEmpty()) {
                eventCategory.setChildCount(agendas.size)
                eventCategory.isExpanded = true
                items.add(eventCategory)
                items.addAll(agendas)
                childDataMap[eventCategory] = agendas
            }

            dataChangeListener.invoke(items);

        }.onFailure { throwable ->
            val logger = Logger2
            // On failure the listener is not called, and items may stay partly filled until the
            // next fillData.
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "MonthListDataWrapper fillData error $throwable")
            }
        }
    }

    fun hideCategoryList(categoryId: String) {
        runCatching {
            val category =
                childDataMap.keys.firstOrNull { category -> category.categoryId == categoryId }
            category?.let {
                val temp = childDataMap[it]
                if (temp != null) {
                    // Children are removed by equality and the header stays in place, so
                    // showCategoryList can find its position later.
                    items.removeAll(temp)
                }
            }
            dataChangeListener.invoke(items)
        }.onFailure {
            val logger = Logger2
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "MonthListDataWrapper hideCategoryList error $it")
            }
        }
    }

    fun showCategoryList(categoryId: String) {
        runCatching {
            val category =
                childDataMap.keys.firstOrNull { category -> category.categoryId == categoryId }
            category?.let {
                val temp = childDataMap[it]
                // Children go back right after their header; for example, a header at index 3 gets
                // its children from index 4 on.
                val position = items.indexOf(it)
                temp?.let { t ->
                    items.addAll(position + 1, t)
                }
            }

            dataChangeListener.invoke(items)
        }.onFailure {
            val logger = Logger2
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "MonthListDataWrapper showCategoryList error $it")
            }
        }
    }
}
