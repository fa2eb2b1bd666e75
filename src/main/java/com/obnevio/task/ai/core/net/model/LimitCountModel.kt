/*
 * Tracks a used count against its allowed count.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep

@Keep
data class LimitCountModel(var counter:Int,var limit:Int){
    fun restTimes():Int{
        // Not clamped: counter 7 and limit 5 give -2.
        return limit-counter
    }
}
