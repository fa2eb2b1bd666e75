package app.speech

/**
 * Integer record kinds; code relies on value, not on ordinal order.
 */
enum class RecordType(val value:Int) {
    WX_SPEECH_MP(1),    //微信口述
    PEN(2),    //纸笔擎
    AUDIO_TRANSCRIPTION(3)    //音频转写
}
