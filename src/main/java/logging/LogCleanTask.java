/*
 * Runs LogCleaner.pruneLogs as a Runnable and logs any exception through Logger2 instead of
 * letting it end the thread running the task.
 */
package logging;

public final class LogCleanTask implements Runnable {
    final LogCleaner cleaner;

    public LogCleanTask(LogCleaner cleaner) {
        this.cleaner = cleaner;
    }

    public final void run() {
        try {
            this.cleaner.pruneLogs();
            return;
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
