/*
 * Kept Gson data class for one order, where a_2 aliases SerializedName so the JSON key title fills
 * name, and both payment fields are PayType values.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import payment.PayType
import com.google.gson.annotations.SerializedName as a_2

@Keep
data class OrderHistoryInfo(
        @a_2("title") var name: String,
        @a_2("createdTime") var createdTime: Long,
        @a_2("orderNumber") var orderNumber: String,
        @a_2("chargedPrice") var chargedPrice: Long,
        @a_2("payType") var payType: PayType,
        @a_2("payTypeDisplay") var payTypeDisplay: PayType,
)
