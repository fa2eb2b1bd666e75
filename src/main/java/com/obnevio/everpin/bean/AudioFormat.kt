package com.obnevio.everpin.bean

/**
 * How recordings are captured and encoded: 16 kHz mono PCM in, MP3 at mp3OutBitrate kbit/s out,
 * quality 0 (best) to 9 (fastest).
 */
data class AudioFormat(
    val inSampleRate: Int = 16000,
    val channelCount: Int = 1,
    val mp3OutBitrate: Int = 32,
    val quality: Int = 5
)
