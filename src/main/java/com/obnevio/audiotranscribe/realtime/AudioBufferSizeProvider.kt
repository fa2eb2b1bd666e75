/*
 * Computes once per instance the platform's minimum AudioRecord buffer size for 16000 Hz mono
 * 16-bit PCM and returns it unchanged.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord

class AudioBufferSizeProvider {


    /**
     * 录音最小缓冲区大小
     */
    private val minBufferSize: Int =
            AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            )

    fun getMinBufferSize(): Int {
        return minBufferSize
    }

}
