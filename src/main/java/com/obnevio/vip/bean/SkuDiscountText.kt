/*
 * Holds two nullable text fields named zh and en for discount wording.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountText : Serializable {
    var zh: String? = null
    var en: String? = null
}
