/*
 * Builds items for three smart-list types, followed by a placeholder marker and the user's task
 * lists. loadData zips the task lists with a count map and refreshes the view when the zipped
 * stream completes.
 */
package app.tasks.ui;

import app.composer.ComposerUtils;

import com.evernote.task.model.SmartListType;
import com.evernote.task.model.TaskList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import contract.TaskView2;

import me.drakeet.multitype.Items;

import io.reactivex.Observable;

public class SmartListPresenter extends BaseTaskPresenter {

    private Items adapter = new Items();

    /**
     * Holds exactly TODAY, RECENT_SEVEN_DAY and INBOX, in that order, from the constructor on.
     */
    private List<SmartListType> smartLists = new ArrayList<>();

    public SmartListPresenter(TaskView2 view) {
        super(view);
        smartLists.add(SmartListType.TODAY);
        smartLists.add(SmartListType.RECENT_SEVEN_DAY);
        smartLists.add(SmartListType.INBOX);
    }

    @Override
    public void loadData() {

        Observable<List<TaskList>> tasks = repository.getTasksExcludingDefault();
        Observable<Map<String, Integer>> statistics = repository.getTaskCounts();
        Objects.requireNonNull(statistics, "other is null");
        // Throws NullPointerException early if the counts stream is null. zip pairs the n-th
        // emission of each stream, so each rebuild needs both.
        Observable.zip(tasks, statistics, (taskList, statisticsMap) -> {
            return buildItems(this, taskList, statisticsMap);
        }).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                view.refreshAdapter();
            }
        });
    }

    /**
     * With two task lists the result has six items: the three types at 0 to 2, the placeholder at
     * 3 and the lists at 4 and 5. A type keeps its earlier count when the map is null, empty or
     * lacks that type's key.
     */
    public static Items buildItems(SmartListPresenter presenter, List list, Map statisticsMap) {
        presenter.adapter.clear();
        if (statisticsMap != null && statisticsMap.size() > 0) {
            for (int i = 0; i < presenter.smartLists.size(); i++) {
                SmartListType type = presenter.smartLists.get(i);

                if (statisticsMap.get(type.countKey) != null) {
                    type.count = (Integer) statisticsMap.get(type.countKey);
                }
            }
        }

        presenter.adapter.addAll(presenter.smartLists);
        presenter.adapter.add("task_list_placeholder");
        presenter.adapter.addAll(list);

        return presenter.adapter;
    }

    public Items getAdapter() {
        return adapter;
    }
}
