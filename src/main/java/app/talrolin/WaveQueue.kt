/*
 * Runs wave-data loads one after another. enqueue adds a task under the lock and starts processing
 * only when nothing is running. Each task's callback sends the attachment hash and the values to
 * the composer, then pulls the next task. The running flag stays true from the first enqueue until
 * the queue is found empty or cancelAll clears it.
 */
package app.talrolin

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.util.JsonBuilder
import logging.Logger2
import org.json.JSONArray
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads the audio wave data of attachments one at a time and hands each result to the composer.
 */
class WaveQueue(private val composer: RichTextActions) {
    private val pending: Queue<WaveTask> = LinkedList()
    private val lock = Any()
    private val running = AtomicBoolean(false)

    private fun processNext() {
        synchronized(lock) {
            // An empty queue ends the run, so the next enqueue starts processing again.
            val task = pending.poll()
            if (task == null) {
                running.set(false)
                return
            }
            try {
                task.loadWaveData()
            } catch (t: Exception) {
                Logger2.logThrowable(6, null, t, null)
                processNext()
            }
        }
    }

    fun enqueue(count: Int, attachment: Attachment) {
        val callback = object : AttachmentListener {
            override fun onAttachment(
                uri: String?,
                attachment: Attachment,
                data: List<Double>
            ) {
                val logger = Logger2
                if (logger.isEnabled(3, null)) {
                    logger.log(3, null, null, "lxm attachment didLoadComplete")
                }
                val hash = attachment.hashString
                composer.dispatchWithData(
                    CeCommand.AUDIO_WAVE_DATA,
                    JsonBuilder.create().apply {
                        put("hash", hash)
                        put("data", JSONArray(data))
                    }
                )
                // The next task starts only after this result is dispatched, which keeps one load
                // in flight at a time.
                processNext()
            }
        }
        synchronized(lock) {
            pending.add(WaveTask(attachment, callback, count))
        }
        // Only the caller that flips running from false to true starts processing; other callers
        // leave their task queued for the active run.
        if (running.compareAndSet(false, true)) {
            processNext()
        }
    }

    fun cancelAll() {
        synchronized(lock) {
            pending.clear()
            running.set(false)
        }
    }
}
