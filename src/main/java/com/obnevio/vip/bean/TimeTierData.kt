/*
 * Serializable, mutable holder for a user's time-tier membership state: expiry, payment setup,
 * cancel and renew flags, and an optional upgrade banner. Fields start null, zero or false until
 * assigned.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TimeTierData : Serializable {
    var expireDate: String? = null
    var daysLeft: Int = 0

    var currentPayType: String? = null
    var currentPayPlatform: String? = null
    var currentServicePeriod: String? = null
    var currentServiceLevel: String? = null
    var defaultPaymentMethod: String? = null

    var canCancel: Boolean = false
    var isRenewing: Boolean = false
    var creditPlan: Int = 0
    var paywallEligible: Boolean = false
    var redemptionCode: String? = null

    var upgradeProBanner: TimeUpgradeProBanner? = null
}
