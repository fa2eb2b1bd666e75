package contract;

import com.evernote.task.model.TaskList;

import java.util.List;

/**
 * Presenter of the task-list screens: loads the lists into its adapter items and creates,
 * fills and deletes lists.
 */
public interface TaskListPresenter {
    void loadData();

    /** Stores a new (or restored) list. */
    void completeTask(TaskList taskList, CompletionCallback callback);

    /** Creates the given tasks in the list. */
    void addTasksToList(TaskList taskList, List tasks, ListCallback callback);

    /** Stores the list with its changed (deleted) state. */
    void deleteTask(TaskList taskList, ListCallback callback);
}
