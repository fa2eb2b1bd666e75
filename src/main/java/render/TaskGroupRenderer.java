/*
 * Builds the task list screen's rows. Tasks are split into finished and unfinished, each part is
 * sorted, the unfinished part is grouped by the sort type and the finished part is added as the
 * last group. The result is flattened into header rows, each followed by its tasks when expanded.
 * Before rebuilding, it reads the expanded flags from the adapter's current headers, so a group
 * keeps its state only while its key stays the same. The titles, sortType and currentList must be
 * set before render, because each render reads them.
 */
package render;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.share2.TaskItemAdapter;
import contract.TaskPresenter;

/**
 * Turns the loaded tasks of the task list screen into rows: unfinished tasks sorted by
 * {@link #sortType} under one or more headers, then the finished tasks under the completed header.
 * Sort types follow the sort menu: 0 creation time (newest first), 1 due time (grouped by day),
 * 2 title, 3 priority (grouped by level: 3 high, 2 medium, 1 low, 0 none). A header the user
 * collapsed stays collapsed across renders. After each render the presenter shows the list or
 * its empty state.
 */
public class TaskGroupRenderer {

    /**
     * Read on every render. Sort type 0, 2 or any unknown value gives creation-time order and a
     * single unfinished group.
     */
    public int sortType;

    private final TaskPresenter presenter;
    private String completedTitle;
    private String uncompletedTitle;
    private String todayTitle;
    private String timeFormat;
    private String highPriorityTitle;
    private String mediumPriorityTitle;
    private String lowPriorityTitle;
    private String noPriorityTitle;
    private String expiredTitle;
    /**
     * Compared with "completed_task", "expired_task_id" and "today_task". A null value matches
     * none of them.
     */
    private String currentList;
    /**
     * Both lists are cleared and refilled on every render and hold the last render's split.
     */
    private final List<Task> selectTasks = new ArrayList<>();
    private final List<Task> unselectTasks = new ArrayList<>();

    public TaskGroupRenderer(TaskPresenter presenter) {
        this.presenter = presenter;
    }

    public void setCompletedTitle(String title) {
        this.completedTitle = title;
    }

    public void setUncompletedTitle(String title) {
        this.uncompletedTitle = title;
    }

    public void setTodayTitle(String title) {
        this.todayTitle = title;
    }

    public void setTimeFormat(String format) {
        this.timeFormat = format;
    }

    public void setHighPriorityTitle(String title) {
        this.highPriorityTitle = title;
    }

    public void setMediumPriorityTitle(String title) {
        this.mediumPriorityTitle = title;
    }

    public void setLowPriorityTitle(String title) {
        this.lowPriorityTitle = title;
    }

    public void setNoPriorityTitle(String title) {
        this.noPriorityTitle = title;
    }

    public void setExpiredTitle(String title) {
        this.expiredTitle = title;
    }

    public void setCurrentList(String list) {
        this.currentList = list;
    }

    public String getCompletedCategoryName() {
        return completedTitle;
    }

    /** Unfinished tasks of the last render, in their shown order. */
    public List<Task> getSelectTasks() {
        // Returns a copy, so later renders and callers do not affect each other's lists.
        return new ArrayList<>(selectTasks);
    }

    /** Finished tasks of the last render, in their shown order. */
    public List<Task> getUnselectTasks() {
        return new ArrayList<>(unselectTasks);
    }

    /** The completed and expired lists are read-only views; other lists can be reordered. */
    public boolean isDragEnabled() {
        return !"completed_task".equals(currentList) && !"expired_task_id".equals(currentList);
    }

    public void render(List<Task> tasks, TaskItemAdapter adapter) {
        // Without clearing, tasks from the previous render would be shown a second time.
        selectTasks.clear();
        unselectTasks.clear();
        for (Task task : tasks) {
            if (task.isTaskFinished()) {
                unselectTasks.add(task);
            } else {
                selectTasks.add(task);
            }
        }
        Collections.sort(selectTasks, comparatorFor(sortType));
        // Finished tasks are ordered by finish time, latest first.
        Collections.sort(unselectTasks, (a, b) -> Long.compare(b.finishedTime, a.finishedTime));

        // The old headers must be read before setItems replaces them. Otherwise every group would
        // reopen expanded.
        Map<String, Boolean> expanded = new HashMap<>();
        for (Object item : adapter.getItems()) {
            if (item instanceof TaskCategory) {
                TaskCategory category = (TaskCategory) item;
                expanded.put(category.categoryId, category.isExpanded);
            }
        }

        LinkedHashMap<String, List<Task>> groups = new LinkedHashMap<>();
        Map<String, String> titles = new HashMap<>();
        // The completed list leaves out the unfinished groups, so only the completed header can
        // appear.
        if (!"completed_task".equals(currentList)) {
            groupUnfinished(groups, titles);
        }
        if (!unselectTasks.isEmpty()) {
            // The live unselectTasks list is stored here. It is safe only because childItems
            // copies it below.
            groups.put("completed", unselectTasks);
            titles.put("completed", completedTitle);
        }

        List<Object> rows = new ArrayList<>();
        boolean first = true;
        for (Map.Entry<String, List<Task>> group : groups.entrySet()) {
            TaskCategory category = new TaskCategory();
            category.categoryId = group.getKey();
            category.categoryName = titles.get(group.getKey());
            // Copied because the task lists behind the group values are cleared on the next
            // render.
            category.childItems = new ArrayList<>(group.getValue());
            // Every header except the first gets a divider above it.
            category.showTopDivider = !first;
            Boolean wasExpanded = expanded.get(category.categoryId);
            // A header not seen before (null) starts expanded.
            category.isExpanded = wasExpanded == null || wasExpanded;
            rows.add(category);
            // A collapsed group adds only its header row, but its tasks stay in childItems.
            if (category.isExpanded) {
                rows.addAll(group.getValue());
            }
            first = false;
        }
        adapter.setItems(rows);
        // Called after every render, even when no rows were built.
        presenter.showEmptyState();
    }

    private void groupUnfinished(LinkedHashMap<String, List<Task>> groups, Map<String, String> titles) {
        // With no unfinished tasks, no unfinished header is added.
        if (selectTasks.isEmpty()) {
            return;
        }
        if (sortType == 3) {
            // The array index is the level, so levelTitles[3] is the high priority title.
            String[] levelTitles = {noPriorityTitle, lowPriorityTitle, mediumPriorityTitle, highPriorityTitle};
            for (Task task : selectTasks) {
                // Levels are clamped: 7 counts as 3 and -1 counts as 0. Because selectTasks is
                // already sorted by level, highest first, the LinkedHashMap inserts the groups
                // high to none.
                int level = Math.max(0, Math.min(3, task.priorityLevel));
                String key = "priority_" + level;
                titles.put(key, levelTitles[level]);
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
            }
            return;
        }
        if (sortType == 1) {
            // Without a format, a day header shows the raw midnight millis as text.
            SimpleDateFormat format = timeFormat == null ? null : new SimpleDateFormat(timeFormat, Locale.getDefault());
            // Today's start is computed once, so every task is compared with the same midnight.
            long todayStart = startOfDay(System.currentTimeMillis());
            for (Task task : selectTasks) {
                String key;
                String title;
                // A due time of zero or less means no due date. The comparator puts these tasks
                // last, so their group comes last.
                if (task.dueTime <= 0) {
                    key = "uncompleted";
                    title = uncompletedTitle;
                } else {
                    long day = startOfDay(task.dueTime);
                    // Tasks due at 09:30 and at 18:00 on the same local day share one key. The
                    // groups follow day order because the tasks are sorted by due time.
                    key = "day_" + day;
                    // Only today's group gets the today title. Past and future days are formatted
                    // dates.
                    title = day == todayStart ? todayTitle
                            : format != null ? format.format(day) : String.valueOf(day);
                }
                titles.put(key, title);
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
            }
            return;
        }
        String title;
        if ("expired_task_id".equals(currentList)) {
            title = expiredTitle;
        } else if ("today_task".equals(currentList)) {
            title = todayTitle;
        } else {
            title = uncompletedTitle;
        }
        // A copy, so the group does not share the cleared-on-render selectTasks list.
        groups.put("uncompleted", new ArrayList<>(selectTasks));
        titles.put("uncompleted", title);
    }

    /**
     * Uses the default time zone of Calendar.getInstance(), so days break at local midnight.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Comparator<Task> comparatorFor(int sortType) {
        switch (sortType) {
            case 1:
                // No due time (-1) goes last.
                return (a, b) -> {
                    // Collections.sort is stable, so tasks that compare equal keep their loaded
                    // order.
                    boolean aNone = a.dueTime <= 0;
                    boolean bNone = b.dueTime <= 0;
                    if (aNone != bNone) {
                        return aNone ? 1 : -1;
                    }
                    return Long.compare(a.dueTime, b.dueTime);
                };
            case 2:
                return (a, b) -> {
                    // A null title sorts as an empty string, ahead of any titled task.
                    String at = a.title == null ? "" : a.title;
                    String bt = b.title == null ? "" : b.title;
                    return at.compareToIgnoreCase(bt);
                };
            case 3:
                return (a, b) -> {
                    // Higher level first; within a level, the newest created task comes first.
                    int byLevel = Integer.compare(b.priorityLevel, a.priorityLevel);
                    return byLevel != 0 ? byLevel : Long.compare(b.createTime, a.createTime);
                };
            default:
                // Used for 0 and for any value without its own case.
                return (a, b) -> Long.compare(b.createTime, a.createTime);
        }
    }
}
