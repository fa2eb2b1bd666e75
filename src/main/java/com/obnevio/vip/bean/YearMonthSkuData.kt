/*
 * Optional yearly and monthly TimeSkuDetail pair; selectable starts true unless cleared.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class YearMonthSkuData : Serializable {

    var yearSku: TimeSkuDetail? = null
    var monthSku: TimeSkuDetail? = null
    var selectable: Boolean = true
}
