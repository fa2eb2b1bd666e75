/*
 * Wraps a nullable list of SkuDiscountBadge entries in the discountInfo field.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuListDiscountBadge : Serializable {
    var discountInfo: List<SkuDiscountBadge>? = null
}
