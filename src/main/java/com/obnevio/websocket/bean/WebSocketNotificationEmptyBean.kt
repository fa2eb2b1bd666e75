package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Bus event: a new message was stored, so message lists reload.
 */
@Keep
class WebSocketNotificationEmptyBean
