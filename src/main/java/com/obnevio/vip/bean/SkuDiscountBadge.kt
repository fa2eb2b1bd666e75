/*
 * Serializable discount badge for one sku code and term, with its text and a recurring flag.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountBadge : Serializable {
    var term: String? = null
    var skuCode: String? = null
    var discountText: SkuDiscountText? = null
    var isRecurring = false
}
