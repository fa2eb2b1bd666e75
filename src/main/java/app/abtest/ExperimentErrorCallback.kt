/*
 * Error handler for the participation request; it only logs, so stored data stays unchanged and a
 * later fetchAllTests tries again.
 */
package app.abtest

import android.util.Log
import logging.Logger2
import io.reactivex.functions.Consumer

internal object ExperimentErrorCallback : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "abtest fetchExperiment failed: $throwable")
        }
    }
}
