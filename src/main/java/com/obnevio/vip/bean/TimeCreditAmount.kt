/*
 * String credit amounts for alipay and wxpay, each paired with a discounted value.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeCreditAmount : Serializable {
    var alipay: String? = null
    var wxpay: String? = null
    var alipayDiscountedValue: String? = null
    var wxpayDiscountedValue: String? = null
}
