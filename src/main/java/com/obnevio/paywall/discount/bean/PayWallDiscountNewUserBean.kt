/*
 * A Gson model for a new-user paywall discount: the target account type, promo code, day count and
 * icon URLs. The URLs are grouped by density and by light or dark variant, with strings empty and
 * numbers zero by default.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {
    @SerializedName("target_account_type")
    var targetAccountType:String = ""
    @SerializedName("promo_code")
    var promotionCode:String = ""
    @SerializedName("days")
    var days:Int = 0
    @SerializedName("icon")
    var icon:IconBean? = null

    class IconBean {
        /**
         * The JSON keys "2x" and "3x" cannot be Kotlin identifiers, so SerializedName maps them
         * onto x2 and x3.
         */
        @SerializedName("2x")
        var x2:IconSizeBean? = null
        @SerializedName("3x")
        var x3:IconSizeBean? = null

        class IconSizeBean {
            @SerializedName("light")
            var light:String = ""
            @SerializedName("dark")
            var dark:String = ""
        }
    }
}
