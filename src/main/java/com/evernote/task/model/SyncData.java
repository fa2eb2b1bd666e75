/*
 * Bundles the task lists, tasks and repeat rules for one sync exchange, and Gson maps them to the
 * keys taskLists, tasks and rules.
 */
package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SyncData implements Serializable {

    @SerializedName("taskLists")
    public List<TaskList> taskListSyncData;

    @SerializedName("tasks")
    public List<Task> taskSyncData;

    @SerializedName("rules")
    public List<TaskRepeatRule> taskRuleSynData;
}
