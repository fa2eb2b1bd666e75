package contract;

/**
 * View of the task list presenter (the task list screen). The presenter talks to the screen
 * directly, so this only marks the view.
 */
public interface TaskView {
}
