/*
 * Serializable plus-level sku bundle offering one-time, recurring and free-trial YearMonthSkuData
 * options, plus a promotion name.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimePlusData : Serializable {
    var oneTime: YearMonthSkuData? = null
    var recurring: YearMonthSkuData? = null
    var freeTrial: YearMonthSkuData? = null
    var promotionName: String? = null
    /**
     * Defaults to 0 when no service level is set.
     */
    var serviceLevel = 0

    // 是否默认为循环订阅
    var defaultSelected = false

    // sku 是否可被切换以及是否可被选择
    var selectable = false

}
