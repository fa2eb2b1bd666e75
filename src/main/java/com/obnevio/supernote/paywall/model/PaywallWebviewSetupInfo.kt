package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData

/** What the paywall page's window.setup(...) receives, as JSON. */
@Keep
data class PaywallWebviewSetupInfo(
    val freeTrialStatus: Int,
    val paywallBlockName: String?,
    val serviceLevel: Int,
    val language: String,
    val isDarkMode: Boolean,
    val freeTrialDiscountText: String?,
    val freeTrialPromoCode: String,
    val paywallDiscountText: String?,
    val paywallPromoCode: String,
    val freeTrialPeriod: Int,
    val paywallData: List<SupernotePaywallData>,
)
