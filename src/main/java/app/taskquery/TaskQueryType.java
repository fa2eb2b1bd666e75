package app.taskquery;

/**
 * Named task queries of {@link app.task.TaskRepository#queryTasks(TaskQueryType)}.
 */
public enum TaskQueryType {
    /** Open tasks whose due time has passed. */
    EXPIRED,
    /** Open tasks due by the end of today (overdue ones included): what the task prompt is about. */
    FOR_PROMPT
}
