/*
 * Describes how a task repeats: the repeat style and value, how the repetition ends, a repeat
 * count, and links to a task and a task group, plus sync bookkeeping. fromCursor and
 * toContentValues map the rule to database columns, and a numeric field holding -2 means that
 * column is left out. copyNewRule clones the repeat definition into a fresh rule. hasChange
 * reports whether another rule's definition differs from this one.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskRepeatRule implements Serializable, Operational {

  @SerializedName("ruleGuid")
  public String ruleGuid;

  @SerializedName("refTaskGuid")
  public String refTaskGuid;

  @SerializedName("refTaskGroupGuid")
  public String refTaskGroupGuid;

  @SerializedName("isActive")
  public boolean isActive;

  @SerializedName("createTime")
  public long createdTime;

  @SerializedName("repeatStyle")
  public int repeatStyle = 0;

  @SerializedName("repeatValue")
  public String repeatValue;

  @SerializedName("repeatEndStyle")
  public int repeatEndStyle;

  @SerializedName("repeatEndValue")
  public String repeatEndValue;

  @SerializedName("repeatCount")
  public int repeatCount;


  @SerializedName("clientUpdatedTime")
  public long clientUpdateTime;

  @SerializedName("copiedDate")
  public long copiedDate;

  @SerializedName("updatedTime")
  public long updateTime;

  @SerializedName("syncTime")
  public long syncTime;

  @SerializedName("syncState")
  public int syncState;

  @SerializedName("operation")
  public int operation;

  /**
   * This field is transient, so the dirty mark stays local and is never serialized.
   */
  public transient int dirty;

  @Override
  public int getOperation() {
    return operation;
  }

  /**
   * Any read failure is printed and swallowed, so a partly filled rule is returned. repeatCount is
   * read back last, matching the column that toContentValues writes.
   */
  public static TaskRepeatRule fromCursor(Cursor cursor) {
    TaskRepeatRule rule = new TaskRepeatRule();
    try {
      rule.ruleGuid = cursor.getString(cursor.getColumnIndex("rule_guide"));

      rule.refTaskGuid = cursor.getString(cursor.getColumnIndex("ref_task_guid"));
      rule.refTaskGroupGuid = cursor.getString(cursor.getColumnIndex("ref_task_group_guid"));
      rule.isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
      rule.createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
      rule.repeatStyle = cursor.getInt(cursor.getColumnIndex("repeat_style"));
      rule.repeatValue = cursor.getString(cursor.getColumnIndex("repeat_value"));
      rule.repeatEndStyle = cursor.getInt(cursor.getColumnIndex("repeat_end_style"));
      rule.repeatEndValue = cursor.getString(cursor.getColumnIndex("repeat_end_value"));
      rule.syncTime = cursor.getLong(cursor.getColumnIndex("sync_time"));
      rule.dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
      rule.clientUpdateTime = cursor.getLong(cursor.getColumnIndex("client_update_time"));
      rule.copiedDate = cursor.getLong((cursor.getColumnIndex("copied_date")));
      rule.syncState = cursor.getInt(cursor.getColumnIndex("sync_state"));
      rule.repeatCount = cursor.getInt(cursor.getColumnIndex("repeat_count"));

    } catch (Exception e) {
      e.printStackTrace();
    }
    return rule;
  }

  /**
   * An empty ruleGuid gets a new random id that is not stored back on the object. Numeric fields
   * are skipped only when they equal -2, so 0 and -1 are still written; createdTime uses the same
   * cutoff, written as greater than -2.
   */
  public ContentValues toContentValues() {
    ContentValues value = new ContentValues();
    if (!TextUtils.isEmpty(ruleGuid)) {
      value.put("rule_guide", ruleGuid);
    } else {
      value.put("rule_guide", Evernote.randomUuid());
    }
    if (!TextUtils.isEmpty(refTaskGuid)) {
      value.put("ref_task_guid", refTaskGuid);
    }

    if (!TextUtils.isEmpty(refTaskGroupGuid)) {
      value.put("ref_task_group_guid", refTaskGroupGuid);
    }

    // isActive is stored as 1 or 0, which matches the == 1 test in fromCursor.
    value.put("is_active", isActive ? 1 : 0);

    if (createdTime > -2) {
      value.put("created_time", createdTime);
    }

    if (repeatStyle != -2) {
      value.put("repeat_style", repeatStyle);
    }

    if (!TextUtils.isEmpty(repeatValue)) {
      value.put("repeat_value", repeatValue);
    }

    if (repeatEndStyle != -2) {
      value.put("repeat_end_style", repeatEndStyle);
    }

    if (!TextUtils.isEmpty(repeatEndValue)) {
      value.put("repeat_end_value", repeatEndValue);
    }

    if (syncTime != -2) {
      value.put("sync_time", syncTime);
    }
    // dirty follows the TaskList rule instead: any value of 0 or above is written.
    if (dirty >= 0) {
      value.put("dirty", dirty);
    }

    if (clientUpdateTime != -2) {
      value.put("client_update_time", clientUpdateTime);
    }

    if (repeatStyle != -2) {
      value.put("copied_date", copiedDate);
    }

    if (repeatCount != -2) {
      value.put("repeat_count", repeatCount);
    }
    // sync_state is written on every call, with no sentinel check.
    value.put("sync_state", syncState);

    return value;
  }

  /**
   * Copies only the repeat definition and its task and group links. ruleGuid, the times, the sync
   * fields, dirty and operation start at their defaults, so toContentValues gives the copy its own
   * random guid.
   */
  public TaskRepeatRule copyNewRule() {
    TaskRepeatRule newRule = new TaskRepeatRule();
    newRule.repeatStyle = this.repeatStyle;
    newRule.refTaskGroupGuid = this.refTaskGroupGuid;
    newRule.repeatCount = this.repeatCount;
    newRule.repeatEndStyle = this.repeatEndStyle;
    newRule.repeatEndValue = this.repeatEndValue;
    newRule.repeatValue = this.repeatValue;
    newRule.isActive = this.isActive;
    newRule.refTaskGuid = this.refTaskGuid;
    return newRule;
  }

  /**
   * Returns true at the first difference it finds among end value, repeat value, end style, count
   * and style. The two string fields are compared only when this rule's value is non-null, so "A"
   * here against null in lastRule is a change, but null here against "A" there is not. Any
   * exception, such as one from a null lastRule, is printed and reported as false.
   */
  public boolean hasChange(TaskRepeatRule lastRule) {
    try {

      if (this.repeatEndValue != null && !this.repeatEndValue.equals(lastRule.repeatEndValue)) {
        return true;
      }
      if (this.repeatValue != null && !this.repeatValue.equals(lastRule.repeatValue)) {
        return true;
      }
      if (repeatEndStyle != lastRule.repeatEndStyle) {
        return true;
      }
      if (repeatCount != lastRule.repeatCount) {
        return true;
      }
      if (repeatStyle != lastRule.repeatStyle) {
        return true;
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }
}
