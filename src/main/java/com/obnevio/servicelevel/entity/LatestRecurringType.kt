/*
 * Names the recurring payment states: unpaid, or periodic payment through iTunes or Android.
 */
package com.obnevio.servicelevel.entity

import androidx.annotation.Keep

@Keep
enum class LatestRecurringType {
    @Suppress("unused")
    UNPAID,

    /**
     * iTunes间隔付费
     */
    @Suppress("unused")
    ITUNES_PAID,

    /**
     * android间隔付费
     */
    @Suppress("unused")
    ANDROID_PAID
}
