/*
 * Serializable real-time recognition result: a uuid with an optional list of segments, each with
 * begin and end times, result text, a final flag and optional per-word frames.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class WebSocketReceiveRealTimeBean(
    var uuid:String,
    var segmentList:List<Segment>?
):Serializable{

    data class Segment(
        var beginTime:Long,
        var endTime:Long,
        var result:String,
        var finalStatus:Boolean,
        var wordList:List<Word>?
    ):Serializable{
        /**
         * This four-argument form leaves wordList null.
         */
        constructor(beginTime:Long, endTime:Long, result:String, finalStatus:Boolean) : this(
            beginTime,
            endTime,
            result,
            finalStatus,
            null
        )
    }
    @Keep
    data class Word(
        var startFrame:Long,
        var endFrame:Long,
        var type:Int,
        var word:String
    ):Serializable
}
