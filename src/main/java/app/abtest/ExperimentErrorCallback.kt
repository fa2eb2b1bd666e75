package app.abtest

import android.util.Log
import log.Logger2
import xn.f_2

internal object ExperimentErrorCallback : f_2<Throwable> {
    /**
     * A failed participate call is only logged. Nothing is stored, so the next fetchAllTests tries
     * again.
     */
    override fun accept(throwable: Throwable?) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "abtest fetchExperiment failed: $throwable")
        }
    }
}
