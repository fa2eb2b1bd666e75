/*
 * Serializable space event whose type starts at -1, outside the companion codes 0 to 3.
 */
package com.obnevio.websocket.bean

import java.io.Serializable

class WebSocketVelviTraBean : Serializable {
    var spaceId: String = ""

    var type = -1

    companion object {
        val NORMAL = 0

        val REMOVE_MEMBER = 1
        val DELETE_SPACE = 2
        val STOP_SHARE_SPACE = 3
    }

}
