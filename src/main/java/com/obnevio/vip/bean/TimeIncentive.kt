/*
 * Groups nullable IncentiveModel values by payment method: alipay, wxpay and balancepay. Each
 * stays null when not set.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveModel
import java.io.Serializable

@Keep
class TimeIncentive : Serializable {
    var alipay: IncentiveModel? = null

    var wxpay: IncentiveModel? = null

    var balancepay: IncentiveModel? = null

}
