package contract;

import android.content.Intent;
import android.view.View;

import com.evernote.task.model.Task;

import java.util.List;

/**
 * Presenter of the task list screen: the shown list, its title and guid, selection actions
 * (due time, move, delete), sorting and filtering, sharing and reloading.
 */
public interface TaskPresenter {
    String getCurrentListGuid();

    String getListTitle();

    /** The adapter holding the rows of the shown list. */
    Object getItemAdapter();

    Intent newTaskIntent();

    boolean isNotCompletedList();

    List<Task> getLimitedTasks();

    void onDueTimeSetClicked();

    void onMoveToListClicked();

    void onDeleteSelectedClicked();

    void onSortClick(View sortAnchor);

    void onFilterClick(View filterAnchor);

    void setDueTimeForSelection(boolean isMultiple, long timeStamp, boolean isIncludeTimeInDueTime);

    void moveTaskToList(String listGuid, String listTitle);

    void deleteSelectedTasks();

    void shareInventoryLink(String inventoryGuid);

    void shareDataToWXMP(String title, String url);

    void changeCooperationState(String inventoryGuid);

    void refreshTaskList();

    void showEmptyState();

    boolean exitMultiSelect();

    void enterMultiSelect();

    void changeSortType(int sortType);

    void restoreLastList(String listGuid);

    void updateListTitle(String title);

    void setPriorityFilter(int priority, int pageNo);

    void resetPendingAction();
}
