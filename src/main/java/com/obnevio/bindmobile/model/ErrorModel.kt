/*
 * Holds one error code from a bind response's error list.
 */
package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ErrorModel(
    val code: String
) : Serializable
