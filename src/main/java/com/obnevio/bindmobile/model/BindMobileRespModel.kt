/*
 * Holds a bind response's success flag, phone number and error list.
 */
package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BindMobileRespModel(
    val success: Boolean,
    val phoneNumber: String?,
    val errors: List<ErrorModel>?
) : Serializable
