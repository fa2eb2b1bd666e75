package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A frame the app sends to the push server, e.g. the acknowledgement of a received message (same
 * id and type, clientActionType 0).
 */
@Keep
class WebSocketSendBean : Serializable {
    var id: String = ""
    var type: String = ""
    var data: Data = Data()

    @Keep
    class Data : Serializable {
        var msgType: String = ""
        var receiverId: String = ""
        var senderId: String = ""
        var guid: String = ""
        var subType: Int? = null
        var clientActionType = 0
    }

    companion object {
        /** The fields of a received message that its answer carries back. */
        @JvmStatic
        fun receiveDataToSendData(data: WebSocketReceiveBean.Data): Data {
            val sendData = Data()
            sendData.msgType = data.msgType
            sendData.receiverId = data.receiverId
            sendData.senderId = data.senderId
            sendData.guid = data.guid
            sendData.subType = data.subType
            sendData.clientActionType = data.clientActionType
            return sendData
        }
    }
}
