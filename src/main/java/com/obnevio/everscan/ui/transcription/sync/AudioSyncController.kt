/*
 * Buffers audio chunks and, while syncing is on, frames each one with a type header and UUID and
 * posts it on RxBus as a real-time websocket message. startSync must run first, because
 * enqueueAudio drops chunks while the running flag is false. stopSync clears the flag, empties the
 * queue under queueLock and interrupts the worker thread.
 */
package com.obnevio.everscan.ui.transcription.sync

import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.BitOneTwoType
import app.speech.RecordType
import com.obnevio.everscan.ui.transcription.bean.AudioData
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.rxbus.RxBus
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import logging.Logger2
import okio.ByteString.Companion.toByteString

object AudioSyncController {

    internal val audioQueue: BlockingQueue<AudioData> = LinkedBlockingQueue()
    internal val running = AtomicBoolean(false)
    internal val queueLock = Any()

    private var syncThread: Thread? = null

    /**
     * Each frame is the header string (type codes plus uuidString) as bytes, followed by the raw
     * audio bytes.
     */
    internal fun sendAudioMessage(bizType: Int, byteArray: ByteArray, uuidString: String) {
        // Any biz type other than the two listed uses the same code as RecordType.PEN.
        val bit3 = when (bizType) {
            RecordType.PEN.value -> Bit3Type.BIT3_PEN.value
            RecordType.AUDIO_TRANSCRIPTION.value -> Bit3Type.BIT3_LONG_SPEECH.value
            else -> Bit3Type.BIT3_PEN.value
        }
        val bit = BitOneTwoType.BIT_1_2_YX.value + bit3 + Bit4Type.BIT4_BEGIN.value
        val audioName = bit + uuidString
        // The header is sized by its character count, so this layout assumes a header of one byte
        // per character.
        val dataSize = audioName.length + byteArray.size
        val data = ByteArray(dataSize)
        System.arraycopy(
            audioName.toByteArray(),
            0,
            data,
            0,
            audioName.toByteArray().size
        )
        // The audio starts right after the header, at offset audioName.length.
        System.arraycopy(byteArray, 0, data, audioName.length, byteArray.size)
        RxBus.getDefault().post(WebSocketRealTimeBean(data.toByteString(0, dataSize)))
    }

    /**
     * 调用此方法，向音频同步队列添加音频
     */
    fun enqueueAudio(bizType: Int, byteArray: ByteArray) {
        // Chunks offered before startSync or after stopSync are dropped.
        if (!running.get()) return

        // 校验音频是否为空
        if (byteArray.isEmpty()) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        // The queue is an unbounded LinkedBlockingQueue, so add never blocks here.
        audioQueue.add(
            AudioData(bizType, byteArray)
        )
    }

    /**
     * 开始同步
     */
    fun startSync(uuidString: String) {
        // The plain check is a fast path, and compareAndSet makes sure only one of several
        // concurrent callers starts a thread.
        if (running.get())
            return
        if (!running.compareAndSet(false, true))
            return
        // The UUID stays fixed for this thread's life, so a new one takes effect only after
        // stopSync and then startSync.
        syncThread = thread(start = true, block = AudioSendLoop(uuidString))
    }

    /**
     * 停止同步
     */
    fun stopSync() {
        if (!running.get()) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        // Clearing the flag first lets the loop exit after its current pass.
        running.set(false)
        synchronized(queueLock) {
            audioQueue.clear()
        }
        try {
            // The interrupt goes to the worker thread, which is also stopped by the cleared flag.
            syncThread?.interrupt()
        } catch (e: Exception) {
            Logger2.trace(6, null, e, null)
        }
        syncThread = null
    }

}
