/*
 * Integer price for each payment method, each defaulting to zero when unset.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeRealPrice : Serializable {
    var wxpay = 0
    var alipay = 0
    var balancepay = 0
}
