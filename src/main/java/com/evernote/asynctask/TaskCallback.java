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
}
