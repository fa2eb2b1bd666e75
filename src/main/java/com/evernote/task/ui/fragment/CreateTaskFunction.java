/*
 * Builds a Task from the current state of TaskInputFragment and inserts it through the fragment's
 * taskCreator, returning the insert's Observable. The Boolean input says whether a task rule
 * applies. If it does, the task takes the rule's id, uses its own GUID as parent id, and gets a
 * default due time when none is set. Every fragment field read here must be set before apply runs.
 */
package com.evernote.task.ui.fragment;

import android.support.v4.media.a_2;

import com.evernote.task.model.Task;

import java.util.Calendar;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class CreateTaskFunction implements Function<Boolean, Observable<Boolean>> {
    final TaskInputFragment fragment;

    CreateTaskFunction(TaskInputFragment taskInputFragment) {
        this.fragment = taskInputFragment;
    }

    @Override // io.reactivex.functions.Function
    public Observable<Boolean> apply(Boolean hasTaskRule) throws Exception {
        Task.TaskBuilder taskBuilder = Task.newTask();
        taskBuilder.setGuid(this.fragment.newGuid);
        taskBuilder.setTaskListTitle(this.fragment.taskListTitle);
        // Trimming keeps leading and trailing spaces out of the stored title.
        taskBuilder.setTitle(this.fragment.inputEditText.getText().toString().trim());
        taskBuilder.setDueTime(this.fragment.dueTime);
        taskBuilder.setReminderTime(this.fragment.reminderTime);
        taskBuilder.setPriorityLevel(this.fragment.priority);
        taskBuilder.setTaskListId(this.fragment.taskListGuid);
        taskBuilder.setReminderType(this.fragment.reminderType);
        taskBuilder.setIncludeTimeInDueTime(this.fragment.includeTime);
        taskBuilder.setTaskNotes(this.fragment.relatedNotes);
        if (hasTaskRule.booleanValue()) {
            taskBuilder.setRuleId(this.fragment.taskRule.ruleGuid);
            // The parent id is the new task's own GUID, the same value passed to setGuid above.
            taskBuilder.setParentId(this.fragment.newGuid);
            // A due time of zero or less counts as unset, and the value set earlier on the builder
            // is then replaced.
            if (this.fragment.dueTime <= 0L) {
                // Recurring tasks without a due time default to today at noon
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                taskBuilder.setDueTime(a_2.setFieldsAndGetMillis(cal, 13, 0, 14, 0));
            }
        }
        return this.fragment.taskCreator.insert(taskBuilder.build());
    }
}
