/*
 * Builds SQL that selects tasks joined to their notes, filtered by due-date window, task list and
 * priority, and runs it on the IO dispatcher to turn the rows into Task objects.
 * loadTaskByWhereClause calls buildWhereClause with no priority filter and maps each cursor row.
 * updateTask saves a task through TaskRepository. Both suspend functions swallow failures: loading
 * then returns an empty list, and updating reports nothing.
 */
package com.obnevio.task.matrix.helper

import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.util.AppComponents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.task.TaskRepository

object TaskPriorityHelper {
    /**
     * 根据日程分组类型和优先级拼接where查询条件
     *
     * @param filter 按时间分组
     * @param priority 按优先级分组
     * @return 拼接后的查询语句
     */
    @JvmStatic
    fun buildWhereClause(taskListGuid: String, filter: Int, priority: Int): String {
        // An empty guid or "all_task_list" adds no list filter. Any other guid is wrapped in
        // double quotes with its inner quotes doubled, e.g. ab"c becomes "ab""c".
        val listJoin = if (taskListGuid.isEmpty()) "" else if ("all_task_list" == taskListGuid) "" else " AND task_list_id = %s".format(
            "\"${taskListGuid.replace("\"", "\"\"")}\""
        )

        // Any negative priority, such as the -1 the loader passes, leaves out the priority filter.
        val priorityNess = if (priority > -1) " AND priority_level = %s".format(
            priority.toString()
        ) else ""
        // Filters 1 to 3 cover local midnight today up to 1, 3 or 7 days later, as UTC epoch
        // milliseconds. 4 is the current month, 5 is no due time and 6 is task_state 1. Any other
        // value keeps only the base conditions.
        val timeClause = when (filter) {
            1 -> "due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000 AND due_time<strftime('%s', date('now', '1 days', 'localtime'), 'utc')*1000 AND data_type=0 AND active=0"
            2 -> "due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000 AND due_time<strftime('%s', date('now', '3 days', 'localtime'), 'utc')*1000 AND data_type=0 AND active=0"
            3 -> "due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000 AND due_time<strftime('%s', date('now', '7 days', 'localtime'), 'utc')*1000 AND data_type=0 AND active=0"
            4 -> "due_time>=strftime('%s', date('now', 'localtime', 'start of month'), 'utc')*1000 AND due_time<strftime('%s', date('now', 'localtime', 'start of month', '+1 month'), 'utc')*1000 AND data_type=0 AND active=0"
            5 -> "due_time<=0 AND data_type=0 AND active=0"
            6 -> "task_state=1 AND data_type=0 AND active=0"
            else -> "data_type=0 AND active=0"
        }
        val whereClause = timeClause + listJoin + priorityNess
        // GROUP BY task.guid collapses several joined note rows into one row per task.
        return "SELECT * FROM task LEFT JOIN task_note ON task.guid=task_note.task_guid WHERE (%s) GROUP BY task.guid".format(
            whereClause
        )
    }

    suspend fun loadTaskByWhereClause(taskListGuid: String, filter: Int): List<Task> {
        return runCatching {
            val tasks: MutableList<Task> = ArrayList()
            withContext(Dispatchers.IO) {
                // If the account or database cannot be reached, this is null, the query is skipped
                // and the list stays empty.
                val database = runCatching {
                    AppComponents.accountManager().account.databaseHelper.writableDatabase
                }.getOrNull()

                database?.rawQuery(buildWhereClause(taskListGuid, filter, -1), null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val task = Task.fromCursor(cursor, false)
                        val taskNote = TaskNote.fromCursor(cursor)
                        // A note is attached only when the join found one with a non-empty guid.
                        // Tasks without notes are still added.
                        if (!(taskNote == null || taskNote.noteGuid.isNullOrEmpty())) {
                            task.taskNotes = listOfNotNull(taskNote)
                        }
                        tasks.add(task)
                    }
                }

            }
            tasks
        }.getOrElse {
            emptyList()
        }
    }

    suspend fun updateTask(task: Task) {
        runCatching {
            withContext(Dispatchers.IO) {
                TaskRepository().updateTask(task)
                    .commit()
            }
        }
    }
}
