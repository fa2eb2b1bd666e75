/*
 * A Gson model for a paywall discount: a promo code plus display text under the "en" and "cn"
 * keys, with every string defaulting to empty.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountBean {
    @SerializedName("promo_code")
    var promotionCode:String = ""
    @SerializedName("text")
    var text:PayWallTextBean? = null
    class PayWallTextBean {
        @SerializedName("en")
        var en:String = ""
        @SerializedName("cn")
        var cn:String = ""
    }
}
