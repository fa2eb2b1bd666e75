package contract;

/**
 * Told when an action on the tasks of a list (adding tasks, deleting the list) has finished.
 */
public interface ListCallback {
    void onComplete();
}
