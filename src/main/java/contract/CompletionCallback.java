package contract;

/**
 * Told when a task-list action (create, delete) has finished.
 */
public interface CompletionCallback {
    void onComplete();
}
