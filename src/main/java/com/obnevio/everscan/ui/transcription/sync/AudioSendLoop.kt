/*
 * Runs on the worker thread that AudioSyncController starts, taking chunks from its shared queue
 * and sending each with the session UUID until the running flag clears.
 */
package com.obnevio.everscan.ui.transcription.sync

import logging.Logger2

// 同步运行期间不断取出队列中的音频并发送
internal class AudioSendLoop(private val uuidString: String) : () -> Unit {
    override fun invoke() {
        while (AudioSyncController.running.get()) {
            // Sending under queueLock makes stopSync's queue clear wait until the current chunk is
            // sent.
            synchronized(AudioSyncController.queueLock) {
                try {
                    // poll returns null at once on an empty queue, so the loop keeps spinning and
                    // does not block.
                    AudioSyncController.audioQueue.poll()?.let {
                        AudioSyncController.sendAudioMessage(it.bizType, it.byteArray, uuidString)
                    }
                } catch (e: Exception) {
                    // A failed send is logged at level 6, and the loop goes on to the next chunk.
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(
                            6,
                            null,
                            null,
                            "[SCAN_PEN] - SendRecordingToServerController  exception = ${e.message}"
                        )
                    }
                }
                // The synchronized block's value is not used.
                Unit
            }
        }
    }
}
