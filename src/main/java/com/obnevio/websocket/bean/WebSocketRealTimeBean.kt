package com.obnevio.websocket.bean

import androidx.annotation.Keep

import bytes.ByteData

import java.io.Serializable

/**
 * Wraps raw bytes; open so subclasses can carry more fields.
 */
@Keep
open class WebSocketRealTimeBean(
    val byteArray: ByteData,
) : Serializable
