/*
 * Serializable optional banner texts and link, nested in TimeTierData as upgradeProBanner.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeUpgradeProBanner : Serializable {
    var bannerContent: String? = null

    var promoContent: String? = null
    var buttonContent: String? = null
    var bannerLink: String? = null
}
