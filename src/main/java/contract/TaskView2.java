package contract;

/**
 * View side of the task-list presenters: redraws the list once the presenter's items changed.
 */
public interface TaskView2 {
    void refreshAdapter();
}
