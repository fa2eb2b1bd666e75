package app.share2;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategory;

import java.util.List;

import me.drakeet.multitype.Items;

/**
 * Rows of the task list screen: category headers ({@link TaskCategory}) each followed by its tasks
 * while expanded. The screen's MultiTypeAdapter shares {@link #getItems()}, so the list object is
 * kept and only its content changes; the screen redraws after the presenter's calls.
 */
public class TaskItemAdapter {

    private final Items items = new Items();
    private String listGuid;

    public Items getItems() {
        return items;
    }

    public String getListGuid() {
        return listGuid;
    }

    public void setListGuid(String listGuid) {
        this.listGuid = listGuid;
    }

    /** Puts new rows in place of the old ones in the same list object. */
    public void setItems(List<?> rows) {
        items.clear();
        items.addAll(rows);
    }

    /** Finds the header of the given name among the current rows, or null. */
    public TaskCategory findCategory(String categoryName) {
        for (Object item : items) {
            if (item instanceof TaskCategory && categoryName != null
                    && categoryName.equals(((TaskCategory) item).categoryName)) {
                return (TaskCategory) item;
            }
        }
        return null;
    }

    /** Only task rows can be dragged; headers stay where the renderer put them. */
    public boolean isDraggableAt(int position) {
        return position >= 0 && position < items.size() && items.get(position) instanceof Task;
    }

    /**
     * Marks the task at position as changed: a task row is replaced by itself so that the rows
     * holding it (the header's child list too) stay the same object.
     */
    public void refreshItemAt(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        if (item instanceof Task) {
            items.set(position, item);
        }
    }

    /** Shows the header's tasks right after it. */
    public void expandCategory(TaskCategory category) {
        int index = items.indexOf(category);
        if (index < 0) {
            return;
        }
        TaskCategory row = (TaskCategory) items.get(index);
        if (!row.isExpanded) {
            row.isExpanded = true;
            category.isExpanded = true;
            items.addAll(index + 1, row.childItems);
        }
    }

    /** Hides the header's tasks; the header stays. */
    public void collapseCategory(TaskCategory category) {
        int index = items.indexOf(category);
        if (index < 0) {
            return;
        }
        TaskCategory row = (TaskCategory) items.get(index);
        if (row.isExpanded) {
            row.isExpanded = false;
            category.isExpanded = false;
            int end = Math.min(items.size(), index + 1 + row.childItems.size());
            items.subList(index + 1, end).clear();
        }
    }
}
