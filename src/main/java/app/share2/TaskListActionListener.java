package app.share2;

/**
 * Actions on a task list row: open it, rename it, delete it.
 */
public interface TaskListActionListener {
    void onTaskListOpened(String listGuid, String listTitle);

    void onTaskListRenamed(String listGuid, String listTitle);

    void onTaskListDeleted(String listGuid, String listTitle);
}
