package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "commonResponse" object of the paywall and free-trial answers; code 200 means success.
 */
@Keep
data class CommonResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("msg")
    val msg: String? = null,
)
