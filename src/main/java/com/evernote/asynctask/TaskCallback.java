package com.evernote.asynctask;

/**
 * Callbacks of a [Task].
 *
 * @param <Result> The return type of the task.
 */
public interface TaskCallback<Result> {
    /**
     * Called before the task is computed.
     */
    void onStart();

    void onFailure(Exception ex, Result task);

    /**
     * The task finished: ex is null on success. Delivered to {@link #onFailure(Exception, Object)},
     * which receives every outcome (with or without an exception).
     */
    default void onTaskFinished(Exception ex, Result result) {
        onFailure(ex, result);
    }
}
