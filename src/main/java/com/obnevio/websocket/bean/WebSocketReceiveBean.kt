/*
 * Serializable model of a received WebSocket message, made of an id, a type and a nested Data
 * payload. The payload's helpers decide which buttons to show from msgType and agree. For msgType
 * "1", exactly one of the operation, agreed or refused helpers returns true when agree is "0", "1"
 * or "2"; any other agree value makes all three false.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
open class WebSocketReceiveBean:Serializable {
    var id: String = ""
    var type: String = ""
    var data: Data = Data()

    /**
     * Every string field defaults to empty, so the helpers compare strings without null checks.
     */
    class Data:Serializable {
        var msgType: String = ""
        var receiverId: String = ""
        var title: String = ""
        var content: String = ""
        var time: String = ""
        var agree: String = "" //0 待同意 1 已同意 2 已拒绝
        var senderId: String = ""
        var guid: String = ""
        var shard: String = ""
        var url:String=""
        var customData: String = ""

        /**
         * 有查看详情按钮
         */
        fun showViewDetail() = msgType == "2"

        /**
         * 显示同意按钮
         */
        fun showAgreed() = msgType == "1" && agree == "1"

        /**
         * 显示拒绝按钮
         */
        fun showRefused() = msgType == "1" && agree == "2"

        /**
         * 处理分享按钮
         */
        fun showOperation() = msgType == "1" && agree == "0"


        var subType : Int? = null

        var clientActionType = 0
        var isRead = false                              // 是否已读

    }
}
