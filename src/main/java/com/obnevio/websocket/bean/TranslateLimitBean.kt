/*
 * Serializable holder for a translation-limit reply carrying a single integer code.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class TranslateLimitBean(
    val code: Int,
) : Serializable
