/*
 * Builds the list screen's items from the fixed smart-list types, a placeholder marker and the
 * user's task lists. Each type's count comes from a statistics map. loadData zips the task-list
 * stream with the counts stream and rebuilds the one shared Items instance each time both emit.
 */
package app.tasks.ui;

import app.composer.ComposerUtils;

import com.evernote.task.model.SmartListType;
import com.evernote.task.model.TaskList;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import contract.TaskView2;

import me.drakeet.multitype.Items;

import io.reactivex.Observable;

public class FixedListPresenter extends BaseTaskPresenter {
    private Items adapter = new Items();

    protected List<SmartListType> fixedLists = SmartListType.getFixedListExcludeCompleted();


    public FixedListPresenter(TaskView2 view) {
        super(view);
    }

    @Override
    public void loadData() {
        Observable<List<TaskList>> tasks = repository.getTasksExcludingDefault();
        Observable<Map<String, Integer>> statistics = repository.getTaskCounts();
        // Fails fast with NullPointerException if the counts stream is missing. zip pairs the n-th
        // task-list emission with the n-th count map, so each rebuild needs one of each.
        Objects.requireNonNull(statistics, "other is null");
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
     * Appends to this presenter's adapter field: the placeholder string first, then the task lists
     * after the types.
     */
    public void addTaskItems(Items adapter, List<TaskList> list) {
        this.adapter.add("task_list_placeholder");
        this.adapter.addAll(list);
    }

    /**
     * Clears and refills the presenter's single Items instance and returns it, so getAdapter sees
     * the same object. Counts are written onto the SmartListType objects themselves. A null or
     * empty map, or a map without a type's key, leaves that type's previous count.
     */
    public static Items buildItems(FixedListPresenter presenter, List list, Map statisticsMap) {
        presenter.adapter.clear();
        if (statisticsMap != null && statisticsMap.size() > 0) {
            // Every fixed list takes its count from the statistics when present.
            for (int i = 0; i < presenter.fixedLists.size(); i++) {
                SmartListType type = presenter.fixedLists.get(i);

                if (statisticsMap.get(type.countKey) != null) {
                    type.count = (Integer) statisticsMap.get(type.countKey);
                }
            }
        }
        presenter.adapter.addAll(presenter.fixedLists);
        presenter.addTaskItems(presenter.adapter, list);
        return presenter.adapter;
    }

    public Items getAdapter() {
        return adapter;
    }
}
