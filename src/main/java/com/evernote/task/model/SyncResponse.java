/*
 * Holds a sync reply parsed by Gson: a result code, a last sync time and the returned SyncData.
 * For each of task lists, tasks and rules it also holds an offset, a count and a total. Any key
 * missing from the reply stays at zero.
 */
package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncResponse implements Serializable {

  @SerializedName("code")
  public int code;

  @SerializedName("lastSyncTime")
  public long lastSyncTime;

  @SerializedName("offsetTaskList")
  public long offsetTaskList;
  @SerializedName("offsetRule")
  public long offsetRule;
  @SerializedName("taskListCount")
  public long taskListCount;
  @SerializedName("taskCount")
  public long taskCount;
  @SerializedName("ruleCount")
  public long ruleCount;
  @SerializedName("totalRule")
  public long totalRule;
  @SerializedName("totalTaskList")
  public long totalTaskList;
  @SerializedName("offsetTask")
  public long offsetTask;
  @SerializedName("totalTask")
  public long totalTask;
  @SerializedName("syncDataObject")
  public SyncData syncData;

}
