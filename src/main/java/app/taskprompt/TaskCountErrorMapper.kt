/*
 * Logs a failed task count and substitutes 0, so the prompt check treats failure as having no
 * tasks.
 */
package app.taskprompt

import logging.Logger2
import io.reactivex.functions.Function

object TaskCountErrorMapper : Function<Throwable, Int> {
    override fun apply(t: Throwable): Int {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "queryTasksCount error:$t")
        }
        return 0
    }
}
