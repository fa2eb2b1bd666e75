/*
 * Holds one experiment's settings and status, plus its optional Group.
 */
package com.obnevio.abtest

import androidx.annotation.Keep
import app.abtest.ExperimentStatus

@Keep
data class Data(
    val testGuid: String,
    val frequency: Long,
    val group: Group?,
    val startTime: String,
    val endTime: String,
    val status: Int,
    val dataVersion: Long
) {
  /**
   * Both checks compare against enum ordinals, so reordering ExperimentStatus constants changes
   * their results.
   */
  fun isTestAvailable() = status == ExperimentStatus.NORMAL.ordinal
  fun isTestAborted() = status == ExperimentStatus.NOT_AVAILABLE.ordinal
}
