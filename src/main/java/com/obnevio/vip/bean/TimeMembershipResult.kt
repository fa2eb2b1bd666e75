/*
 * Top-level membership result that combines nullable tier data and sku data.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeMembershipResult : Serializable {

    var tierData: TimeTierData? = null

    var skuData: TimeSkuData? = null

}
