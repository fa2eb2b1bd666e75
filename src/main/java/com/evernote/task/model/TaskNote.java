/*
 * Links a task to a note by task id and note guid, and carries the note's share id, its title and
 * a state mask. fromCursor reads a row through TaskNoteBuilder into the package-private
 * constructor, and toContentValues writes the same five columns back. Identity rests on task id
 * and note guid alone, so the same pair with a changed title counts as one link in sets and maps.
 */
package com.evernote.task.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class TaskNote implements Serializable {

  @SerializedName("taskId")
   public String taskId;

  @SerializedName("noteGuid")
  public String noteGuid;

  @SerializedName("noteShareId")
  public String noteShareId;

  @SerializedName("noteTitle")
  public String noteTitle;

  @SerializedName("stateMask")
  public int stateMask;

  /**
   * All five columns are put on every call, so null fields are stored as null rather than left
   * out, unlike TaskList.toContentValues.
   */
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    values.put("task_guid", taskId);
    values.put("note_guid", noteGuid);
    values.put("note_share_id", noteShareId);
    values.put("note_title", noteTitle);
    values.put("note_state", stateMask);
    return values;
  }

  /**
   * Same as the two-argument form with existTaskTitle set to false, so the row needs no
   * task_note_title column.
   */
  public static TaskNote fromCursor(Cursor cursor) {
    return fromCursor(cursor, false);
  }

  @SuppressLint("Range")
  public static TaskNote fromCursor(Cursor cursor, boolean existTaskTitle) {
    if (cursor == null) {
      return null;
    }
    TaskNote.TaskNoteBuilder builder = newTaskNote();

    builder.setTaskId(cursor.getString(cursor.getColumnIndex("task_guid")));
    builder.setNoteGuid(cursor.getString(cursor.getColumnIndex("note_guid")));
    builder.setNoteShareId(cursor.getString(cursor.getColumnIndex("note_share_id")));
    builder.setNoteTitle(
          cursor.getString(cursor.getColumnIndex("note_title")));
    builder.setStateMask(cursor.getInt(cursor.getColumnIndex("note_state")));

    TaskNote taskNote = builder.build();

    // prefer the task_note_title column when it is set and differs from the stored title
    if (existTaskTitle) {
      String noteTitle = cursor.getString(cursor.getColumnIndex("task_note_title"));
      // For example, a stored title "A" and a column value "B" give "B", while an empty or null
      // column value keeps "A".
      if (!TextUtils.isEmpty(noteTitle) && !TextUtils.equals(taskNote.noteTitle,noteTitle)) {
        taskNote.noteTitle = noteTitle;
      }
    }

    return taskNote;
  }

  public static TaskNote.TaskNoteBuilder newTaskNote() {
    return new TaskNote.TaskNoteBuilder();
  }

  /**
   * Any field left unset reaches the TaskNote as null or zero, and each short-named method is an
   * alias that calls the matching setter.
   */
  public static final class TaskNoteBuilder {
    private String taskId;
    private String noteGuid;
    private String noteShareId;
    private String noteTitle;
    private int stateMask;

    private TaskNoteBuilder() {
    }

    public TaskNote.TaskNoteBuilder setTaskId(String taskId) {
      this.taskId = taskId;
      return this;
    }

    public TaskNote.TaskNoteBuilder setNoteGuid(String noteGuid) {
      this.noteGuid = noteGuid;
      return this;
    }

    public TaskNote.TaskNoteBuilder setNoteShareId(String noteShareId) {
      this.noteShareId = noteShareId;
      return this;
    }


    public TaskNote.TaskNoteBuilder setNoteTitle(String noteTitle) {
      this.noteTitle = noteTitle;
      return this;
    }

    public TaskNote.TaskNoteBuilder setStateMask(int stateMask) {
      this.stateMask = stateMask;
      return this;
    }

    public TaskNote.TaskNoteBuilder taskId(String taskId) {
      return setTaskId(taskId);
    }

    public TaskNote.TaskNoteBuilder noteGuid(String noteGuid) {
      return setNoteGuid(noteGuid);
    }

    public TaskNote.TaskNoteBuilder noteTitle(String noteTitle) {
      return setNoteTitle(noteTitle);
    }

    public TaskNote build() {
      return new TaskNote(this);
    }
  }

  TaskNote(TaskNote.TaskNoteBuilder builder) {
    this.taskId = builder.taskId;
    this.noteGuid = builder.noteGuid;
    this.noteShareId = builder.noteShareId;
    this.noteTitle = builder.noteTitle;
    this.stateMask = builder.stateMask;

  }

  /**
   * Calls equals on this object's taskId and noteGuid, so both must be non-null here; hashCode
   * uses the same two fields so the two methods stay consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TaskNote obj = (TaskNote) o;
    return taskId.equals(obj.taskId) && noteGuid.equals(obj.noteGuid);
  }

  @Override
  public int hashCode() {
    return Objects
          .hash(taskId, noteGuid);
  }
}
