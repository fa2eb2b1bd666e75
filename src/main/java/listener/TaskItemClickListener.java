package listener;

import com.evernote.task.model.Task;

/**
 * Callbacks of the task rows of a list: taps, done toggles, due-time and move requests, dragging
 * and selection, by adapter position.
 */
public interface TaskItemClickListener {
    void onTaskClicked(int position, Task task);

    void toggleTaskDone(int position, Task task);

    void onTaskDueTimeRequest(int position);

    void onMoveToListClicked(int position);

    void updateTaskAt(int position);

    void onTaskDragged(Task task, int fromPos, int toPos);

    boolean isCrossTypeMove(int fromPosition, int toPosition);

    boolean moveItem(int fromPosition, int toPosition);

    boolean canDragAt(int position);

    boolean hasDueTime(int position);

    boolean isInCustomList(int position);

    boolean isSelectableTask(int position);

    boolean isSelectableUnfinished(int position);

    boolean isEditable();

    boolean isCustomListView();
}
