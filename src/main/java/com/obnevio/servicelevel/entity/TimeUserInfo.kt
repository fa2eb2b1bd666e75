/*
 * Holds a user's service level, expiry, upload limits, payment details and quota-period usage as
 * read by Gson, whose SerializedName keys keep the JSON field names fixed even if properties are
 * renamed.
 */
package com.obnevio.servicelevel.entity

import androidx.annotation.Keep
import app.errorcode.ErrorCode
import payment.PayType
import com.google.gson.annotations.SerializedName as a_2

@Keep
data class TimeUserInfo(
    @a_2("code")
    val code: ErrorCode?,
    @a_2("level")
    val level: Int,
    @a_2("expireAt")
    val expireAt: Long,
    @a_2("source")
    val source: Int,
    @a_2("resUploadQuotaLimit")
    val resUploadQuotaLimit: Long,
    @a_2("noteUploadQuotaLimit")
    val noteUploadQuotaLimit: Long,
    @a_2("latestRecurringType")
    val latestRecurringType: Int,
    @a_2("payType")
    val payType: PayType,
    @a_2("renewSubscription")
    val renewSubscription: Boolean,
    @a_2("freeUsed")
    val freeUsed: Long,
    @a_2("consumedIntroOffer")
    val consumedIntroOffer: Long,
    @a_2("totalQuota")
    val totalQuota: Long,
    @a_2("usedQuota")
    val usedQuota: Long,
    @a_2("quotaPeriodStart")
    val quotaPeriodStart: Long,
    @a_2("quotaPeriodEnd")
    val quotaPeriodEnd: Long
) {

    /**
     * Only ErrorCode.NONE counts as success; a null code yields false, since the comparison starts
     * from the constant.
     */
    fun success() = ErrorCode.NONE == code
}
