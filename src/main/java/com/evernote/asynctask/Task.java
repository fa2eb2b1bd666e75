package com.evernote.asynctask;

/**
 * Describes an asynchronous task.
 *
 * @param <Result> The return value of the task.
 */
public interface Task<Result> extends TaskCallback<Result> {
    /**
     * Performs the task.
     *
     * @return The task result.
     */
    Result compute() throws Exception;
}
