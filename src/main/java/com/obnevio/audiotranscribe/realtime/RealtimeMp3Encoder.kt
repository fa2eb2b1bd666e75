/*
 * Encodes live 16-bit PCM into an MP3 file on a background thread. feedPcm converts each byte
 * buffer to samples, queues them and notifies the shared lock. EncodeThread waits on that lock and
 * encodes one queued array per pass through Mp3Encoder into the voice file, also handing each
 * chunk to byteCallback while a byte listener is flagged. startEncoding must run first to set the
 * file name and size limit and start the thread, and stopEncoding clears isEncoding and wakes the
 * thread so it flushes and closes. Reaching the size limit posts a message that runs stopRunnable
 * on the main thread.
 */
package com.obnevio.audiotranscribe.realtime

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.everpin.bean.AudioFormat
import com.obnevio.lame.Mp3Encoder
import logging.Logger2 as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object RealtimeMp3Encoder {

    /**
     * The feeder's offer and the encoder's empty check before waiting both happen under lock, so a
     * notify cannot fall between that check and the wait.
     */
    private val pcmQueue: Queue<ShortArray> = ConcurrentLinkedQueue()
    private val lock = Object()
    /**
     * Set true by startEncoding and false by stopEncoding or by reaching the size limit; the
     * encode loop checks it before and after each wait.
     */
    private var isEncoding :Boolean=false
    private var byteCallback: (ByteArray) -> Unit = {}
    private var hasByteListener = AtomicBoolean(false)
    private var finishCallback:()->Unit = {}
    private var stopRunnable: Runnable? =null
    private var completionRunnable: Runnable? =null
    private var maxFileSize:Long=0
    private var fileName=""
    private var audioFormat:AudioFormat = AudioFormat()

    private val NEW_MSG_STOP=1
    /**
     * Bound to the main looper, so stopRunnable runs on the main thread whichever thread detected
     * the limit.
     */
    private var handler=object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
                when(msg.what)
                {
                    NEW_MSG_STOP->{ stopRunnable?.run()}
                }
        }
    }

    class EncodeThread: Thread() {
        /**
         * Output for each encode and for the final flush; each encoded chunk is written out before
         * the next encode overwrites it.
         */
        private val buffer = ByteArray(8192)
        private var out :BufferedOutputStream?=null
        override fun run() {
            try {
                val outputFile = File(newVoiceFilePath())
                // A file already at the limit ends the thread before any stream is opened; the
                // finally block still runs with out null.
                if (checkMaxSizeReached()) return
                // Buffered with 24 * 7680 = 184320 bytes.
                out = BufferedOutputStream(FileOutputStream(outputFile),24*7680)
                while (isEncoding) {
                    Logger.d("encode pcm to mp3 loop")
                    if (!isEncoding) break
                    synchronized(lock) {
                        if (pcmQueue.isEmpty()) {
                            lock.wait()
                        }
                    }
                    // Rechecked after waking, so a notify from stopEncoding leaves the loop and
                    // the finally block encodes at most one more queued array.
                    if (!isEncoding) break
                    encodeChunk()
                }
            } catch (e: Exception) {
                Logger.e("error:${e.message}")
            } finally {
                // Drains the encoder on every exit; a reached size limit ends the thread without the finish callback
                try {
                    encodeChunk()
                    // Writes whatever the encoder still holds into buffer before it is closed.
                    val size = Mp3Encoder.flush(buffer)
                    Logger.i("last encode flush size:$size")
                    if (size > 0) {
                        out?.write(buffer,0,size)
                        if (hasByteListener.get())
                            byteCallback(buffer.copyOfRange(0, size))
                    }
                    Mp3Encoder.close()
                    out?.flush()
                    out?.close()
                    Logger.i("Finish encode mp3  thread!")
                    if(checkMaxSizeReached()) return
                } catch (ex: Exception) {
                    Logger.e("close realtime record exception:${ex.message}")
                }
            }
            finishCallback()
        }

        @Throws(IOException::class)
        private fun encodeChunk() {
            val pcm = pcmQueue.poll()
            if (pcm != null && pcm.isNotEmpty()) {
                // The same samples are passed for both channel arguments.
                val size = Mp3Encoder.encode(pcm, pcm, pcm.size, buffer)
                // A negative size is only logged, and nothing is written for that chunk.
                if (size < 0) {
                    Logger.w("Lame encoded size is invalidate ")
                }
                else {
                    out?.write(buffer,0,size)
                    if (hasByteListener.get())
                        byteCallback(buffer.copyOfRange(0, size))
                    try {
                        out?.flush()
                    } catch (e: Exception) {
                        Logger.e("handleEncodeData flush error:${e.message}")
                    }
                }
                Logger.d("handleEncodeData encode pcm to mp3 size:$size")
            }
            // Runs after every poll, even when the queue was empty; a reached limit clears
            // isEncoding so the loop exits on its next check.
            checkMaxSizeReached()
        }

        /**
         * Runs in the constructor, so the encoder is initialised on the thread calling
         * startEncoding, before this thread starts.
         */
        init{
            initEncoder()
        }
    }

    fun newVoiceFilePath(): String = DisplayUtils.createNewVoiceFile(fileName, true)

    private fun checkMaxSizeReached():Boolean{
        val outputFile = File(newVoiceFilePath())
        // Size limit is inclusive: a file exactly maxFileSize long counts as reached; a limit of 0
        // means no limit.
        if (maxFileSize > 0 && maxFileSize <= outputFile.length()) {
            handler.sendEmptyMessage(NEW_MSG_STOP)
            Logger.d("checkMaxSizeReached true")
            isEncoding=false
            return true
        }
        return false
    }

    private fun initEncoder() {
        // The input sample rate is also passed as the output sample rate.
        val sampleRate = audioFormat.inSampleRate
        Mp3Encoder.init(sampleRate, audioFormat.channelCount, sampleRate, audioFormat.mp3OutBitrate, audioFormat.quality)
    }

    fun feedPcm(byteArray: ByteArray) {
        // Pairs of bytes become one sample, low byte first: 0xFE, 0xFF gives 0xFFFE, which as a
        // Short is -2; an odd trailing byte is ignored.
        val shorts = ShortArray(byteArray.size shr 1)
        for (i in shorts.indices) {
            shorts[i] = ((byteArray[i * 2].toInt() and 0xFF) or ((byteArray[i * 2 + 1].toInt() and 0xFF) shl 8)).toShort()
        }
        try{
            synchronized(lock) {
                pcmQueue.offer(shorts)
                // Wakes the encode thread if it is waiting on an empty queue.
                lock.notify()
            }}catch (e:Exception){
            Logger.e("add pcm data error:${e.message}")
        }

    }

    /**
     * Each call drops PCM left queued by an earlier session, starts a new EncodeThread and
     * re-initialises the shared encoder.
     */
    fun startEncoding(fileName: String,completionRunnable: Runnable?, stopRunnable: Runnable?, sizeLimit: Long) {
        Logger.d("startEncodePcmData")
        this.completionRunnable=completionRunnable
        this.stopRunnable=stopRunnable
        this.maxFileSize=sizeLimit
        this.fileName= fileName
        pcmQueue.clear()
        isEncoding=true
        EncodeThread().start()
    }

    fun stopEncoding() {
        synchronized(lock) {
            isEncoding = false
            lock.notify()
        }
        // Drops a pending size-limit message so stopRunnable does not run after an explicit stop,
        // unless the main thread has already handled it.
        handler.removeMessages(NEW_MSG_STOP)
    }
}
