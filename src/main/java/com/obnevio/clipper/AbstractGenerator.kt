/*
 * Runs automatic summary generation for clipped notes through one process-wide instance.
 * generateAbstractsForNotesIfNeeded reads the queued notes, drops any whose guid is already
 * pending, and marks each remaining guid. For each note it fetches the shard id on a background
 * thread, then on the main thread asks SummaryTemplateHolder for a summary, passing an
 * AbstractCallback. handleResult then frees the guid on success, or resaves the note through
 * AbstractTask on failure. pendingGuids is shared by these classes and is read or written only
 * while holding lock.
 */
package com.obnevio.clipper

import com.evernote.client.BaseAccount
import com.evernote.clipper.ClipTask
import com.obnevio.mindmap.logError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * 自动生成摘要任务管理器
 */
class AbstractGenerator private constructor() : AnkoLogger {
    /**
     * Guids with a summary in flight; guarded by lock and cleared by handleResult, AbstractTask or a failed shard id fetch.
     */
    internal val pendingGuids = ArrayList<String>()
    /**
     * Monitor for pendingGuids. It is needed because the shard-id consumers run on the main thread
     * while AbstractTask runs on Schedulers.single().
     */
    internal val lock = Any()

    /**
     * 自动生成摘要入口
     * 流程：
     * 1. 查询需要自动摘要的笔记列表
     * 2. 去掉已经在处理中的笔记guid
     * 3. 根据guid获取shardId
     * 4. 调用接口生成摘要
     */
    fun generateAbstractsForNotesIfNeeded(account: BaseAccount) {
        try {
            val notesInQueue = ClipNoteRepository.getInstance().queryAutoAbstractNotes(account)
            // Only notesInQueue shrinks while pendingGuids is iterated. Because firstOrNull is
            // used, a guid that appears twice in the queue loses only its first entry. For
            // example, pending [a] and queue [a, b] leave [b].
            synchronized(lock) {
                for (guid in pendingGuids) {
                    notesInQueue.firstOrNull { it.noteGuid == guid }?.let {
                        info { "${it.noteGuid} is being processed, so no need to process it, remove it from list." }
                        notesInQueue.remove(it)
                    }
                }
            }

            // An empty result also covers the case where every queued note was already pending.
            if (notesInQueue.isEmpty()) {
                info { "no abstract requests, quit abstract generation." }
                return
            }

            info { "abstract generation task requested for account: ${account.userId}" }
            for (clipInfo in notesInQueue) {
                info { "start generating abstract for note " + clipInfo.url + ", " + clipInfo.noteGuid }
                // The guid is marked before the asynchronous fetch starts, so a call arriving in
                // the meantime skips this note.
                synchronized(lock) {
                    pendingGuids.add(clipInfo.noteGuid)
                }

                // Schedulers.single() runs shard lookups for all notes one after another on one
                // thread, and observeOn delivers each result on the main thread.
                Observable.create<String>(ShardIdFetcher(clipInfo.noteGuid, account))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<String> {
                            val shardId: String = it

                            // Only notes in a linked notebook get a share key. A notebook row that
                            // is not found also leaves it null.
                            val shareKey: String? = if (clipInfo.linkedNotebookGuid != null){
                                account.notebooks().getNotebookRow(clipInfo.linkedNotebookGuid)?.shareKey
                            } else{
                                null
                            }
                            info { "generateAbstractForNote " + clipInfo.noteGuid + ", shard: " + shardId + ", shareKey: " + shareKey }

                            SummaryTemplateHolder.generateSummary(clipInfo.noteGuid, shardId, shareKey, AbstractCallback(this@AbstractGenerator, account, clipInfo))
                        },
                        Consumer<Throwable> {
                            info { "unable to generate abstract for note " + clipInfo.noteGuid + " as shard id could not be retrieved." }
                            synchronized(lock) {
                                pendingGuids.remove(clipInfo.noteGuid)
                            }
                        }
                    )
            }
        } catch (e: Exception) {
            // An exception from the query or the loop is logged and not rethrown to the caller.
            this.logError("generateAbstractsForNotesIfNeeded failed", e)
        }
    }

    companion object {

        @JvmStatic
        fun getInstance(): AbstractGenerator {
            return instance
        }

        private val instance: AbstractGenerator = AbstractGenerator()

        /**
         * On success the guid is removed at once. On failure it stays pending until AbstractTask
         * removes it, either from the draft's setAttributes hook or when the save throws.
         */
        internal fun handleResult(generator: AbstractGenerator, succeed: Boolean, account: BaseAccount, clipInfo: ClipTask) {
            if (succeed) {
                synchronized(generator.lock) {
                    generator.pendingGuids.remove(clipInfo.noteGuid)
                }
            } else { // Generation failed: save the note again in the background.
                // AbstractTask.call runs on Schedulers.single(), so it is serialized with the
                // shard-id lookups.
                Observable.fromCallable(AbstractTask(generator, clipInfo, account)).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe()
            }
        }
    }
}
