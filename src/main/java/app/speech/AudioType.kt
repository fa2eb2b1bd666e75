/*
 * Maps the audio source kinds to integer codes 1 through 4.
 */
package app.speech

enum class AudioType(val value: Int) {
    AUDIO_REAL_TIME(1),  //实时语音识别
    AUDIO_MATERIAL(2),  //语音转写素材,这里指上传长语音
    AUDIO_UNO_NOTE(3),
    AUDIO_SUPER_NOTE(4)//分享中心上传语音
}
