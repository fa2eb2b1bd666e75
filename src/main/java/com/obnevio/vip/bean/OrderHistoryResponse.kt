package com.obnevio.vip.bean

import androidx.annotation.Keep
import ze.a_2

@Keep
data class OrderHistoryResponse(
        @a_2("code") val code: String,
        @a_2("message") val message: String,
        @a_2("orders") val orders: List<OrderHistoryInfo>,
)
