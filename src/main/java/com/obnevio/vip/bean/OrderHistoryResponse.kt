/*
 * Kept Gson response holding a code, a message and a list of OrderHistoryInfo orders.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as a_2

@Keep
data class OrderHistoryResponse(
        @a_2("code") val code: String,
        @a_2("message") val message: String,
        @a_2("orders") val orders: List<OrderHistoryInfo>,
)
