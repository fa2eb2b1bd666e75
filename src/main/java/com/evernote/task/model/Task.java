/*
 * Holds one task as read from a database cursor, built through TaskBuilder and written back as
 * ContentValues, while also acting as a calendar entry and a Gson sync record. fromCursor copies
 * each column into a builder, whose package-private constructor copies the builder into the public
 * fields. toContentValues goes the other way and skips fields that hold marker values, so an
 * update of an existing row keeps those columns. equals compares the stored fields but hashCode
 * uses only the guid; equal tasks always share a guid, so the two stay consistent.
 */
package com.evernote.task.model;

import com.obnevio.task.calendar.common.CalendarItem;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.annotations.SerializedName;

import common.UpdateTimeAware;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A task, stored in the task table (data_type 0) next to task lists and synced. taskState 0 means
 * finished and 1 open; -1 in a time field means unset, and -2 in a field (set for inactive sync
 * records) means "leave the stored column as it is". Transient fields are local state and never go
 * to Gson.
 */
public class Task extends CalendarItem implements Operational, UpdateTimeAware, Serializable {

    /**
     * May be null or empty: getIGuid then returns "" and toContentValues writes a freshly
     * generated id.
     */
    @SerializedName("taskGuid")
    public String guid;

    @SerializedName("taskListGuid")
    public String taskListId;

    @SerializedName("taskListTitle")
    public String taskListTitle;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    /**
     * -1 means no due date; getStartTime and getEndTime pass this value on unchanged.
     */
    @SerializedName("dueTime")
    public long dueTime = -1;

    @SerializedName("reminderTime")
    public long reminderTime = -1;

    @SerializedName("reminderType")
    public int reminderType;

    @SerializedName("isIncludeTimeInDueTime")
    public boolean isIncludeTimeInDueTime;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("updatedTime")
    public long updatedTime;

    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;

    /**
     * New tasks start open; isTaskFinished tests for exactly 0.
     */
    @SerializedName("taskState")
    public int taskState = 1;

    @SerializedName("finishedTime")
    public long finishedTime = -1;

    @SerializedName("sortIndex")
    public int sortIndex;

    @SerializedName("ruleId")
    public String ruleId;

    @SerializedName("priorityLevel")
    public int priorityLevel;

    /**
     * Written by toContentValues whenever it is -1 or more.
     */
    @SerializedName("syncState")
    public int syncState;

    /**
     * The sync service sets 0 new, 1 changed or 2 deleted; toContentValues never writes it and
     * equals ignores it.
     */
    @SerializedName("operation")
    public int operation;

    /**
     * May be null; isLinkingNoteSet and the builder constructor both allow for that.
     */
    @SerializedName("taskNotes")
    public List<TaskNote> taskNotes;

    /**
     * Local-only columns and state.
     */
    public transient long syncTime;
    /**
     * Skipped by toContentValues when negative, like active below.
     */
    public transient int dirty;
    public transient int active;
    public transient int dataType = 0;
    /**
     * Set from the builder's note list size or from the task_note_count column; equals compares
     * it.
     */
    public transient int taskNoteCount;
    /**
     * UI selection only: not stored and not compared in equals.
     */
    public transient boolean isSelected;
    /** Set for sync records whose note links must not be rewritten. */
    public transient boolean ignoreTaskNote;

    public Task() {
    }

    /**
     * Any other state, including a negative marker, counts as not finished.
     */
    public boolean isTaskFinished() {
        return taskState == 0;
    }

    // CalendarItem: the calendar lists tasks and schedule events together.

    @Override
    public int getType() {
        return CalendarItem.TYPE_TASK;
    }

    @Override
    public String getITitle() {
        // The calendar never receives null: a missing title becomes "".
        return title == null ? "" : title;
    }

    @Override
    public String getIGuid() {
        return guid == null ? "" : guid;
    }

    @Override
    public long getICreateTime() {
        return createTime;
    }

    @Override
    public long getIFinishTime() {
        // Stays -1 for a task that was never finished.
        return finishedTime;
    }

    @Override
    public boolean isFinished() {
        return isTaskFinished();
    }

    /** A task takes no time span: it starts and ends at its due time. */
    @Override
    public long getStartTime() {
        return dueTime;
    }

    @Override
    public long getEndTime() {
        return dueTime;
    }

    /** A due date without a time of day is an all-day entry. */
    @Override
    public boolean isAllDay() {
        return !isIncludeTimeInDueTime;
    }

    public boolean hasRule() {
        // A null ruleId and an empty one both mean the task does not repeat.
        return !TextUtils.isEmpty(ruleId);
    }

    public boolean isLinkingNoteSet() {
        // Either source is enough: the count comes from a cursor, the list from sync or the
        // builder.
        return taskNoteCount > 0 || (taskNotes != null && !taskNotes.isEmpty());
    }

    public boolean isReminderTimeSet() {
        // Only a positive time counts, so -1 (unset), 0 and the -2 marker all read as no reminder.
        return reminderTime > 0;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    @Override
    public long getUpdateTime() {
        return updatedTime;
    }

    public static Task fromCursor(Cursor cursor) {
        // Reads no note count, so taskNoteCount stays 0.
        return fromCursor(cursor, false);
    }

    /**
     * With withNoteCount the cursor must also contain a task_note_count column (the number of
     * linked notes).
     */
    @SuppressLint("Range")
    public static Task fromCursor(Cursor cursor, boolean withNoteCount) {
        // A null cursor gives a null task, so callers must check the result.
        if (cursor == null) {
            return null;
        }
        TaskBuilder builder = newTask();
        // The cursor must carry every column read here; the Range suppression only silences lint
        // about getColumnIndex possibly returning -1.
        builder.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        builder.setTaskListId(cursor.getString(cursor.getColumnIndex("task_list_id")));
        builder.setTaskListTitle(cursor.getString(cursor.getColumnIndex("task_list_title")));
        builder.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
        builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        builder.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        builder.setDueTime(cursor.getLong(cursor.getColumnIndex("due_time")));
        builder.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder_time")));
        builder.setReminderType(cursor.getInt(cursor.getColumnIndex("reminder_type")));
        // The flag is stored as an int: only 1 reads as true and any other value as false.
        builder.setIncludeTimeInDueTime(cursor.getInt(cursor.getColumnIndex("is_include_time_in_due_time")) == 1);
        builder.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        builder.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        // the client update time is filled from the same updated_time column, as for task lists
        builder.setClientUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        builder.setTaskState(cursor.getInt(cursor.getColumnIndex("task_state")));
        builder.setFinishedTime(cursor.getLong(cursor.getColumnIndex("finished_time")));
        builder.setSortIndex(cursor.getInt(cursor.getColumnIndex("sort_index")));
        builder.setSyncTime(cursor.getLong(cursor.getColumnIndex("sync_time")));
        builder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        builder.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        builder.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        builder.setRuleId(cursor.getString(cursor.getColumnIndex("rule_id")));
        builder.setPriorityLevel(cursor.getInt(cursor.getColumnIndex("priority_level")));
        // The builder gets no note list, so the constructor sets taskNoteCount to 0.
        Task task = builder.build();
        if (withNoteCount) {
            // Replaces the 0 set by build with the counted number of linked notes.
            task.taskNoteCount = cursor.getInt(cursor.getColumnIndex("task_note_count"));
        }
        return task;
    }

    /**
     * Times of -2 and flags below 0 (the inactive sync markers) are not written, so an update
     * leaves those columns untouched; -1 is written and clears a time.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Each call with a blank guid makes a new id and does not store it in the field, so two
        // calls give two different guids.
        values.put("guid", TextUtils.isEmpty(guid) ? Evernote.randomUuid() : guid);
        // Null strings are left out, so an update keeps the stored text; an empty string is
        // written and clears it.
        if (taskListId != null) {
            values.put("task_list_id", taskListId);
        }
        if (taskListTitle != null) {
            values.put("task_list_title", taskListTitle);
        }
        if (parentId != null) {
            values.put("parent_id", parentId);
        }
        if (title != null) {
            values.put("title", title);
        }
        if (description != null) {
            values.put("description", description);
        }
        // Example: -1 is written and clears the due date, while -2 fails the test and leaves
        // due_time as stored.
        if (dueTime >= -1) {
            values.put("due_time", dueTime);
        }
        if (reminderTime >= -1) {
            values.put("reminder_time", reminderTime);
        }
        if (reminderType >= 0) {
            values.put("reminder_type", reminderType);
        }
        // A boolean has no marker value, so this column is always written.
        values.put("is_include_time_in_due_time", isIncludeTimeInDueTime ? 1 : 0);
        // A createTime of 0 is skipped, so an update never wipes the stored creation time.
        if (createTime > 0) {
            values.put("create_time", createTime);
        }
        // The later of the two times wins. For example, updatedTime 100 and clientUpdatedTime 250
        // store 250; both 0 store nothing.
        long updated = Math.max(updatedTime, clientUpdatedTime);
        if (updated > 0) {
            values.put("updated_time", updated);
        }
        // A negative state is the inactive marker and leaves task_state as stored.
        if (taskState >= 0) {
            values.put("task_state", taskState);
        }
        if (finishedTime >= -1) {
            values.put("finished_time", finishedTime);
        }
        // The default 0 is not written, so a task without its own index keeps the stored
        // sort_index.
        if (sortIndex > 0) {
            values.put("sort_index", sortIndex);
        }
        if (syncTime >= -1) {
            values.put("sync_time", syncTime);
        }
        if (syncState >= -1) {
            values.put("sync_state", syncState);
        }
        // A negative flag (the inactive marker) leaves the column untouched.
        if (dirty >= 0) {
            values.put("dirty", dirty);
        }
        if (active >= 0) {
            values.put("active", active);
        }
        // Written even when null, so a task without a rule clears any stored rule_id.
        values.put("rule_id", ruleId);
        values.put("priority_level", priorityLevel);
        // Always 0, whatever the dataType field holds; the sync code finds tasks by data_type=0
        // and lists by data_type=1.
        values.put("data_type", 0);
        return values;
    }

    /**
     * The only way to get a builder, since its constructor is private.
     */
    public static TaskBuilder newTask() {
        return new TaskBuilder();
    }

    /**
     * The taskNotes list is shared by reference with the builder, not copied.
     */
    Task(TaskBuilder builder) {
        this.guid = builder.guid;
        this.taskListId = builder.taskListId;
        this.taskListTitle = builder.taskListTitle;
        this.parentId = builder.parentId;
        this.title = builder.title;
        this.description = builder.description;
        this.dueTime = builder.dueTime;
        this.reminderTime = builder.reminderTime;
        this.reminderType = builder.reminderType;
        this.isIncludeTimeInDueTime = builder.isIncludeTimeInDueTime;
        this.createTime = builder.createTime;
        this.updatedTime = builder.updatedTime;
        this.clientUpdatedTime = builder.clientUpdatedTime;
        // The builder keeps the state in its field named status.
        this.taskState = builder.status;
        this.finishedTime = builder.finishedTime;
        this.sortIndex = builder.sortIndex;
        this.ruleId = builder.ruleId;
        this.priorityLevel = builder.priorityLevel;
        this.syncState = builder.syncState;
        this.syncTime = builder.syncTime;
        this.dirty = builder.dirty;
        this.active = builder.active;
        this.taskNotes = builder.taskNotes;
        // The note count comes from the list size here; fromCursor may overwrite it afterwards.
        this.taskNoteCount = builder.taskNotes == null ? 0 : builder.taskNotes.size();
    }

    /**
     * Builder of a new task (open, no due or reminder time). Its fields are public so Kotlin
     * callers can set them in an apply block; Java callers use the setters; both setter forms
     * return the builder.
     */
    public static final class TaskBuilder {
        public String guid;
        public String taskListId;
        public String taskListTitle;
        public String parentId;
        public String title;
        public String description;
        /**
         * The same -1 defaults as the task fields, so a built task has no due or reminder time
         * unless one is set.
         */
        public long dueTime = -1;
        public long reminderTime = -1;
        public int reminderType;
        public boolean isIncludeTimeInDueTime;
        public long createTime;
        public long updatedTime;
        public long clientUpdatedTime;
        /** The task state: 1 open, 0 finished. */
        public int status = 1;
        public long finishedTime = -1;
        public int sortIndex;
        public String ruleId;
        public int priorityLevel;
        public int syncState;
        public long syncTime;
        public int dirty;
        public int active;
        public List<TaskNote> taskNotes;

        /**
         * Private, so builders come only from Task.newTask.
         */
        private TaskBuilder() {
        }

        public TaskBuilder setGuid(String guid) { this.guid = guid; return this; }
        public TaskBuilder guid(String guid) { return setGuid(guid); }

        public TaskBuilder setTaskListId(String taskListId) { this.taskListId = taskListId; return this; }
        public TaskBuilder taskListId(String taskListId) { return setTaskListId(taskListId); }

        public TaskBuilder setTaskListTitle(String taskListTitle) { this.taskListTitle = taskListTitle; return this; }
        public TaskBuilder taskListTitle(String taskListTitle) { return setTaskListTitle(taskListTitle); }

        public TaskBuilder setParentId(String parentId) { this.parentId = parentId; return this; }

        public TaskBuilder setTitle(String title) { this.title = title; return this; }
        public TaskBuilder title(String title) { return setTitle(title); }

        public TaskBuilder setDescription(String description) { this.description = description; return this; }

        public TaskBuilder setDueTime(long dueTime) { this.dueTime = dueTime; return this; }
        public TaskBuilder dueTime(long dueTime) { return setDueTime(dueTime); }

        public TaskBuilder setReminderTime(long reminderTime) { this.reminderTime = reminderTime; return this; }
        public TaskBuilder reminderTime(long reminderTime) { return setReminderTime(reminderTime); }

        public TaskBuilder setReminderType(int reminderType) { this.reminderType = reminderType; return this; }
        public TaskBuilder reminderType(int reminderType) { return setReminderType(reminderType); }

        public TaskBuilder setIncludeTimeInDueTime(boolean includeTime) { this.isIncludeTimeInDueTime = includeTime; return this; }

        public TaskBuilder setCreateTime(long createTime) { this.createTime = createTime; return this; }

        public TaskBuilder setUpdatedTime(long updatedTime) { this.updatedTime = updatedTime; return this; }

        public TaskBuilder setClientUpdatedTime(long clientUpdatedTime) { this.clientUpdatedTime = clientUpdatedTime; return this; }

        /**
         * Stores the value in status, which the constructor copies to taskState.
         */
        public TaskBuilder setTaskState(int taskState) { this.status = taskState; return this; }

        public TaskBuilder setFinishedTime(long finishedTime) { this.finishedTime = finishedTime; return this; }

        public TaskBuilder setSortIndex(int sortIndex) { this.sortIndex = sortIndex; return this; }

        public TaskBuilder setRuleId(String ruleId) { this.ruleId = ruleId; return this; }

        public TaskBuilder setPriorityLevel(int priorityLevel) { this.priorityLevel = priorityLevel; return this; }

        public TaskBuilder setSyncState(int syncState) { this.syncState = syncState; return this; }

        public TaskBuilder setSyncTime(long syncTime) { this.syncTime = syncTime; return this; }

        public TaskBuilder setDirty(int dirty) { this.dirty = dirty; return this; }

        public TaskBuilder setActive(int active) { this.active = active; return this; }

        public TaskBuilder setTaskNotes(List<TaskNote> taskNotes) { this.taskNotes = taskNotes; return this; }
        public TaskBuilder taskNotes(List<TaskNote> taskNotes) { return setTaskNotes(taskNotes); }

        /**
         * Each call makes a new Task from the builder's current fields.
         */
        public Task build() {
            return new Task(this);
        }
    }

    /**
     * Two tasks are equal when every stored field matches (the list diff compares contents this
     * way); the hash uses the guid only.
     */
    @Override
    public boolean equals(Object o) {
        // Sync and local columns (syncState, syncTime, dirty, active, operation) and isSelected
        // are not compared; two copies of one task that differ only in dirty are still equal.
        if (this == o) return true;
        if (!(o instanceof Task)) return false;
        Task t = (Task) o;
        return dueTime == t.dueTime && reminderTime == t.reminderTime && reminderType == t.reminderType
                && isIncludeTimeInDueTime == t.isIncludeTimeInDueTime && createTime == t.createTime
                && updatedTime == t.updatedTime && clientUpdatedTime == t.clientUpdatedTime
                && taskState == t.taskState && finishedTime == t.finishedTime && sortIndex == t.sortIndex
                && priorityLevel == t.priorityLevel && taskNoteCount == t.taskNoteCount
                && Objects.equals(guid, t.guid) && Objects.equals(taskListId, t.taskListId)
                && Objects.equals(taskListTitle, t.taskListTitle) && Objects.equals(parentId, t.parentId)
                && Objects.equals(title, t.title) && Objects.equals(description, t.description)
                && Objects.equals(ruleId, t.ruleId) && Objects.equals(taskNotes, t.taskNotes);
    }

    @Override
    public int hashCode() {
        // Tasks with a null guid all hash to 0; equal tasks always share a guid, so equal tasks
        // always share a hash.
        return guid == null ? 0 : guid.hashCode();
    }
}
