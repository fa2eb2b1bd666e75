package com.obnevio.audiotranscribe.realtime

/**
 * Where the real-time recorder writes: the MP3 file of the current session.
 */
object RealTimeRecorder {
    @JvmStatic
    fun getRecordFilePath(): String = RealtimeMp3Encoder.newVoiceFilePath()
}
