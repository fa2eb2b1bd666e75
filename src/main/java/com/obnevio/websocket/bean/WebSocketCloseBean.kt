package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Bus event: close the web socket.
 */
@Keep
class WebSocketCloseBean
