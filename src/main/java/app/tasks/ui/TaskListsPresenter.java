/*
 * Shows every stored task list, with a placeholder marker and, optionally, a synthetic all-tasks
 * entry. Each emission of getAllTasks rebuilds the one shared Items instance, and the view is
 * refreshed once the stream completes.
 */
package app.tasks.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import app.composer.ComposerUtils;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

import java.util.List;

import contract.TaskView2;

import me.drakeet.multitype.Items;

public class TaskListsPresenter extends BaseTaskPresenter {

    private Items adapter = new Items();
    /**
     * Set once in the constructor; when true, every rebuild puts an all-tasks entry first.
     */
    private boolean showAllTasks = false;

    public TaskListsPresenter(@NonNull TaskView2 taskView, boolean showAll) {
        super(taskView);
        this.showAllTasks = showAll;
    }

    @Override
    public void loadData() {

        this.repository.getAllTasks().subscribe(new ComposerUtils() {
            @Override
            public void onNext(Object o) {
                // Each emission replaces the whole adapter content rather than adding to it.
                List list = (List<TaskList>) o;
                adapter.clear();
                adapter.addAll(list);

                // Only a list whose guid is exactly "default" counts. [A, B] without one gives
                // [placeholder, A, B], and an empty list gives just the placeholder.
                boolean hasDefaultList = false;
                if (list != null && list.size() != 0) {
                    for (int index = 0; index < list.size(); ++index) {
                        if (NullSafeStrings.contentEquals(((TaskList) list.get(index)).guid, "default")) {
                            hasDefaultList = true;
                            break;
                        }
                    }
                }

                // The placeholder goes after the default list when there is one
                adapter.add(hasDefaultList ? 1 : 0, "task_list_placeholder");
                // Inserting at index 0 shifts everything down: [default, placeholder, A] becomes
                // [all, default, placeholder, A]. The guid all_task_list marks this entry as
                // distinct from stored lists.
                if (showAllTasks) {
                    Context context = Evernote.getInstance();
                    TaskList.TaskListBuilder builder = TaskList.newTaskList();
                    builder.setTitle(context.getString(R.string.filter_all_task));
                    builder.setGuid("all_task_list");
                    adapter.add(0, builder.build());
                }

            }

            @Override
            public void onComplete() {
                // The refresh waits until the stream completes and is skipped when no view is
                // attached.
                if (view != null) {
                    view.refreshAdapter();
                }
            }
        });

    }

    public Items getAdapter() {
        return adapter;
    }
}
