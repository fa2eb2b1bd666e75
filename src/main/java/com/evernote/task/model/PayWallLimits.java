/*
 * Carries numeric limits that Gson fills in, with each field bound to its JSON key by
 * @SerializedName, so the Java names can change without breaking parsing. The values come in Basic
 * and Plus pairs, along with default task limits and current available counts. A key missing from
 * the JSON leaves its field at zero, so a caller cannot tell an absent limit from a limit of zero.
 */
package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayWallLimits implements Serializable {

  @SerializedName("code")
  public int code;
  @SerializedName("createNoteBasic")
  public long createNoteBasic;
  @SerializedName("createNotePlus")
  public long createNotePlus;
  @SerializedName("currentTaskAvailable")
  public long currentTaskAvailable;
  @SerializedName("currentTaskListAvailable")
  public long currentTaskListAvailable;

  @SerializedName("repeatSchedulePayWallBasic")
  public long repeatSchedulePayWallBasic;
  @SerializedName("repeatSchedulePayWallPlus")
  public long repeatSchedulePayWallPlus;
  @SerializedName("repeatTaskPayWallBasic")
  public long repeatTaskPayWallBasic;
  @SerializedName("repeatTaskPayWallPlus")
  public long repeatTaskPayWallPlus;
  @SerializedName("taskPayWallBasic")
  public long taskPayWallBasic;
  @SerializedName("taskPayWallDefaultBasic")
  public long taskPayWallDefaultBasic;


  @SerializedName("taskPayWallPlus")
  public long taskPayWallPlus;
  @SerializedName("taskPayWallDefaultPlus")
  public long taskPayWallDefaultPlus;
  @SerializedName("taskListPayWallBasic")
  public long taskListPayWallBasic;
  @SerializedName("taskListPayWallPlus")
  public long taskListPayWallPlus;
}
