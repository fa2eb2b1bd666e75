/*
 * Holds one audio chunk and its business type for the sync queue.
 */
package com.obnevio.everscan.ui.transcription.bean

import androidx.annotation.Keep

@Keep
data class AudioData(
    val bizType: Int, // 业务类型 参见 RecordType
    val byteArray: ByteArray,
)
