package com.evernote.task.model;

/**
 * An entry of the task home grid: a smart list, a user task list or a fixed home card.
 */
public interface TaskListItem {
    String getItemGuid();

    String getItemTitle();

    Integer getItemCount();

    int getItemIcon();
}
