/*
 * Open, serializable wrapper holding one okio ByteString of real-time data.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import okio.ByteString

import java.io.Serializable

@Keep
open class WebSocketRealTimeBean(
    val byteArray: ByteString,
) : Serializable
