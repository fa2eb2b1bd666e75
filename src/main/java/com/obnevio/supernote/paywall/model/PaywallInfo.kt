package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.google.gson.annotations.SerializedName

/**
 * The super-note paywall state the service returns (and PaywallInfoStore keeps): the free-trial
 * status (a usage.UsageState code) and length, and what each service level may use.
 */
@Keep
data class PaywallInfo(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse? = null,
    @SerializedName("freeTrialStatus")
    val freeTrialStatus: Int = 0,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Int = 0,
    @SerializedName("paywallData")
    val paywallData: List<SupernotePaywallData> = emptyList(),
)
