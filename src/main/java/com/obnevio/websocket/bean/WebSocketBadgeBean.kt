package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Bus event: the number of unread messages to show on the badge.
 */
@Keep
class WebSocketBadgeBean {
    var badgeCount = 0
}
