package com.evernote.asynctask;

/**
 * Callbacks of a [Task]: the task was cancelled, or it finished (with an exception or a result).
 * Each event has two names in the code base — {@link #onStart()} / {@link #onCancelled()} for the
 * cancellation and {@link #onFailure(Exception, Object)} / {@link #onResult(Exception, Object)} /
 * {@link #onTaskFinished(Exception, Object)} for the outcome. An implementation overrides one name
 * of each pair; the other name forwards to it.
 *
 * @param <Result> The return type of the task.
 */
public interface TaskCallback<Result> {
    /** The task was cancelled (same as {@link #onCancelled()}). */
    default void onStart() {
        onCancelled();
    }

    /** The task was cancelled (same as {@link #onStart()}). */
    default void onCancelled() {
        onStart();
    }

    /** The task finished; ex is null on success (same as {@link #onResult(Exception, Object)}). */
    default void onFailure(Exception ex, Result task) {
        onResult(ex, task);
    }

    /** The task finished; ex is null on success (same as {@link #onFailure(Exception, Object)}). */
    default void onResult(Exception ex, Result result) {
        onTaskFinished(ex, result);
    }

    /** Same as {@link #onFailure(Exception, Object)}. */
    default void onTaskFinished(Exception ex, Result result) {
        onFailure(ex, result);
    }
}
