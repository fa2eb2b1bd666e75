package tasks

/**
 * Told when a tracked background task has finished.
 */
interface TaskTrackable {
    fun onTaskFinished()
}
