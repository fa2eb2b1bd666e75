/*
 * Success handler for the participation request: it logs the result and stores its data through
 * AbTestManager, where getGroupAttributes reads it later. A null result or null data stores
 * nothing and leaves any earlier data in place.
 */
package app.abtest

import android.util.Log
import com.obnevio.abtest.ExperimentParam
import com.obnevio.abtest.ExperimentResult
import logging.Logger2
import io.reactivex.functions.Consumer

internal class ExperimentResultCallback(
    private val fetchExperimentParam: ExperimentParam,
    private val userAgent: String,
    private val token: String,
    private val testGuid: String
) : Consumer<ExperimentResult> {

    override fun accept(result: ExperimentResult?) {

        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "abtest fetchExperiment: $result")
        }

        val data = result?.data

        if (data != null) {
            AbTestManager.saveExperimentData(data, testGuid)
        }
    }
}
