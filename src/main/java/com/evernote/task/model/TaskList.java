/*
 * Represents a user task list as it moves between the local database, Gson sync payloads and list
 * adapters. fromCursor reads a row through TaskListBuilder into the package-private constructor,
 * and toContentValues writes the object back as column values. The TaskListItem methods supply the
 * guid, title, count and icon for display. The transient fields (sync time, active, dirty, data
 * type and task count) stay local, because Gson and Java serialization both skip them.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.util.NullSafeStrings;
import com.google.gson.annotations.SerializedName;
import com.obnevio.evertask.R;

import common.UpdateTimeAware;

import java.io.Serializable;

public class TaskList implements Operational, UpdateTimeAware, TaskListItem, Serializable {

    @SerializedName("taskListGuid")
    public String guid;

    @SerializedName("title")
    public String title;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("updatedTime")
    public long updatedTime;

    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;

    @SerializedName("importantLevel")
    public int importantLevel;

    @SerializedName("specialListType")
    public int listType;

    @SerializedName("syncState")
    public int syncState;

    @SerializedName("operation")
    public int operation;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("sortType")
    public int sortType;

    @SerializedName("sortIndex")
    public int sortIndex;

    /**
     * These local bookkeeping values never reach a sync payload. dataType starts at 1 on every new
     * object, including objects made by the builder.
     */
    public transient long syncTime;
    public transient int active;
    public transient int dirty;
    public transient int dataType = 1;

    /**
     * getItemCount returns this value, but neither fromCursor nor the builder sets it, so it is
     * zero until assigned.
     */
    public transient int taskCount;

    /**
     * Returns null for a null cursor. Otherwise it reads the row at the cursor's current position,
     * so the caller must first move the cursor to a valid row. parentId, importantLevel and
     * operation are not read from the row.
     */
    public static TaskList fromCursor(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        TaskListBuilder builder = newTaskList();

        builder.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        builder.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        builder.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        // the client update time is filled from the same updated_time column
        builder.setClientUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        builder.setSyncTime(cursor.getLong(cursor.getColumnIndex("sync_time")));
        builder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        builder.setSortType(cursor.getInt(cursor.getColumnIndex("sort_type")));
        builder.setSortIndex(cursor.getInt(cursor.getColumnIndex("sort_index")));
        builder.setListType(cursor.getInt(cursor.getColumnIndex("special_list_type")));
        builder.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        builder.setActive(cursor.getInt(cursor.getColumnIndex("active")));

        return builder.build();
    }

    public static TaskListBuilder newTaskList() {
        return new TaskListBuilder();
    }

    /**
     * Copies every builder value, then sets importantLevel and operation to 0. parentId stays null
     * and dataType keeps its initial value of 1.
     */
    TaskList(TaskListBuilder builder) {
        this.guid = builder.guid;
        this.title = builder.title;
        this.updatedTime = builder.updatedTime;
        this.clientUpdatedTime = builder.clientUpdatedTime;
        this.createTime = builder.createTime;
        this.sortType = builder.sortType;
        this.sortIndex = builder.sortIndex;
        this.listType = builder.listType;
        this.importantLevel = 0;
        this.syncState = builder.syncState;
        this.operation = 0;
        this.syncTime = builder.syncTime;
        this.dirty = builder.dirty;
        this.active = builder.active;
    }

    /**
     * Builder fields default to null and zero, so any value left unset reaches the TaskList that
     * way. Each short-named method is an alias that calls the matching setter.
     */
    public static final class TaskListBuilder {
        private String guid;
        private String title;
        private long updatedTime;
        private long clientUpdatedTime;
        private long createTime;
        private int sortType;
        private int sortIndex;
        private int listType;
        private int syncState;

        private long syncTime;
        private int dirty;
        private int active;

        private TaskListBuilder() {
        }

        public TaskListBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public TaskListBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TaskListBuilder setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
            return this;
        }

        public TaskListBuilder setClientUpdatedTime(long clientUpdatedTime) {
            this.clientUpdatedTime = clientUpdatedTime;
            return this;
        }

        public TaskListBuilder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public TaskListBuilder setSortType(int sortType) {
            this.sortType = sortType;
            return this;
        }

        public TaskListBuilder setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
            return this;
        }

        public TaskListBuilder setListType(int listType) {
            this.listType = listType;
            return this;
        }

        public TaskListBuilder setSyncState(int syncState) {
            this.syncState = syncState;
            return this;
        }

        public TaskListBuilder setSyncTime(long syncTime) {
            this.syncTime = syncTime;
            return this;
        }

        public TaskListBuilder setDirty(int dirty) {
            this.dirty = dirty;
            return this;
        }

        public TaskListBuilder setActive(int active) {
            this.active = active;
            return this;
        }

        public TaskListBuilder guid(String guid) { return setGuid(guid); }

        public TaskListBuilder title(String title) { return setTitle(title); }

        public TaskListBuilder createTime(long createTime) { return setCreateTime(createTime); }

        public TaskListBuilder clientUpdatedTime(long clientUpdatedTime) { return setClientUpdatedTime(clientUpdatedTime); }

        public TaskListBuilder dirty(int dirty) { return setDirty(dirty); }

        public TaskListBuilder syncState(int syncState) { return setSyncState(syncState); }

        public TaskList build() {
            return new TaskList(this);
        }
    }

    @Override
    public String getItemGuid() {
        return guid;
    }

    @Override
    public String getItemTitle() {
        return title;
    }

    @Override
    public long getUpdateTime() {
        return updatedTime;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    /**
     * Sets the code that getOperation returns; the constructor always starts it at 0.
     */
    public void setOperation(int operation) {
        this.operation = operation;
    }

    @Override
    public Integer getItemCount() {
        return taskCount;
    }

    /**
     * Builds the column values for an insert or update and leaves out any field whose value means
     * unset, so that column keeps its current or default value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // A null or empty guid gets a fresh random id that is not written back to this object, so
        // two calls on the same guid-less list produce different guids.
        if (!NullSafeStrings.isEmptyText(guid)) {
            values.put("guid", guid);
        } else {
            values.put("guid", Evernote.randomUuid());
        }
        if (!NullSafeStrings.isEmptyText(title)) {
            values.put("title", title);
        }
        // Times and sort values must be positive to be written, while syncState, active, listType
        // and dirty are written when zero or above. For example, sortType 0 and sortIndex 0 are
        // both left out, but dirty 0 is stored.
        if (createTime > 0) {
            values.put("create_time", createTime);
        }
        if (updatedTime > 0) {
            values.put("updated_time", updatedTime);
        }
        if (syncTime > 0) {
            values.put("sync_time", syncTime);
        }
        if (syncState >= 0) {
            values.put("sync_state", syncState);
        }
        if (active >= 0) {
            values.put("active", active);
        }
        if (listType >= 0) {
            values.put("special_list_type", listType);
        }
        if (dirty >= 0) {
            values.put("dirty", dirty);
        }
        if (sortType > 0) {
            values.put("sort_type", sortType);
        }
        if (sortIndex > 0) {
            values.put("sort_index", sortIndex);
        }

        // data_type is always written as 1, whatever the dataType field holds.
        values.put("data_type", 1);

        return values;
    }

    @Override
    public int getItemIcon() {
        // Every user list shares this one icon, unlike SmartListType, where each constant has its
        // own icon.
        return R.drawable.ic_task_home_item;
    }
}
