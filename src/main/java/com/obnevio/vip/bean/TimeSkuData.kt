/*
 * Sku data holding optional plus data and a flag for a recurring yearly option.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeSkuData : Serializable {
    var plus: TimePlusData? = null

    /**
     * 标示是否包含循环年付
     */
    var hasRecurringYear = false
}
