/*
 * A Gson-mapped free-trial record whose fields are each bound to a JSON key. Every field has a
 * default, so the class can also be built with no arguments.
 */
package com.obnevio.freetrial

import androidx.annotation.Keep
import com.obnevio.supernote.paywall.model.CommonResponse
import com.google.gson.annotations.SerializedName as a_2

@Keep
data class FreeTrialInfo(
    @a_2("commonResponse")
    val commonResponse: CommonResponse? = null,
    @a_2("freeTrialStatus")
    val freeTrialStatus: Int = 0,
    @a_2("freeTrialTimes")
    val freeTrialTimes: Int = 0,
    @a_2("startTime")
    val startTime: Long = 0L,
    @a_2("endTime")
    val endTime: Long = 0L,
    @a_2("freeTrialPeriod")
    val freeTrialPeriod: Long = 0L,
)
