/*
 * Serializable WebSocket connection status with two shortcut constructors.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class WebSocketConnectStatusBean(
    val code: Int,
    val data: String,
    val message: String,
    var status: Boolean,
) : Serializable {
    /**
     * This form defaults status to false.
     */
    constructor(code: Int, data: String, message: String) : this(
        code,
        data,
        message,
        false
    )

    /**
     * This status-only form sets code to -1 and data and message to empty strings.
     */
    constructor(status: Boolean) : this(-1, "", "", status)
}
