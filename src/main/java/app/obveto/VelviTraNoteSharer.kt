/*
 * Provides two single-shot Observables that copy shared-space notes into the current account.
 * syncNotesFromSpace lists a space's active notes and passes them to NoteListCopyConsumer.
 * copyNoteToSpace checks one note and copies it when it qualifies. Both do nothing when the active
 * account owns the space. Each emits a single true on the main thread, and its doOnNext consumer
 * performs the work. Neither does anything until subscribed, and each subscription repeats the
 * work. duplicateGuids ties both paths together so a given guid+USN is duplicated only once.
 */
package app.obveto

import android.app.Activity
import android.os.AsyncTask
import app.velvitra.VelviTraNoteStore
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AppComponents
import com.evernote.util.UpdateGuidLocks
import com.obnevio.velvitra.bean.SpaceProto

object VelviTraNoteSharer {

    // Keys (note guid + USN) of notes already queued for duplication
    val duplicateGuids = ArrayList<String>()

    /**
     * onAssembly applies any installed RxJava assembly hook, as Observable.create would.
     * Subscribing emits true once and completes, so ShareConsumer runs once per subscription.
     */
    fun syncNotesFromSpace(space: SpaceProto, spaceGuid: String): io.reactivex.Observable<Boolean> {
        return (io.reactivex.plugins.RxJavaPlugins.onAssembly(
            io.reactivex.internal.operators.observable.ObservableCreate<Boolean>(DefaultTrueEmitter.INSTANCE)
        )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(ShareConsumer(space, spaceGuid)))
    }

    internal class ShareConsumer(private val spaceProto: SpaceProto, private val spaceGuid: String) :
        io.reactivex.functions.Consumer<Boolean> {
        /**
         * Owner is detected by comparing ownerId with the account's userId as a string. The owner
         * gets no copies.
         */
        override fun accept(b: Boolean) {
            val accountForUser = AppComponents.accountManager().activeAccountOrDefault
            if (spaceProto.ownerId != accountForUser.userId.toString()) {
                val velviTraNoteStore = VelviTraNoteStore()
                // Errors and completion from the note list are given empty handlers, so a failed
                // listing produces no copies and no error.
                velviTraNoteStore.listActiveNotesInSpace(spaceGuid)
                    .subscribe(NoteListCopyConsumer(accountForUser), io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        }

    }

    /**
     * Same single-emission setup as syncNotesFromSpace. required forces the copy even when the
     * note's active state is not 1.
     */
    fun copyNoteToSpace(space: SpaceProto, noteGuid: String, required: Boolean): io.reactivex.Observable<Boolean> {
        return (io.reactivex.plugins.RxJavaPlugins.onAssembly(
            io.reactivex.internal.operators.observable.ObservableCreate<Boolean>(TrueEmitter.INSTANCE)
        )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(NoteCopyConsumer(space, required, noteGuid))
            )
    }

    internal class NoteCopyConsumer(
        private val spaceProto: SpaceProto,
        private val required: Boolean,
        private val noteGuid: String
    ) : io.reactivex.functions.Consumer<Boolean> {
        override fun accept(b: Boolean) {
            val accountForUser = AppComponents.accountManager().activeAccountOrDefault
            // Short-circuit order matters: owners never reach the blocking query. Otherwise
            // blockingFirst waits on the main thread for the note's active state, and that query
            // runs even when required is true, since it is tested first.
            if (spaceProto.ownerId != accountForUser.userId.toString() &&
                ((VelviTraNoteStore().getNoteActiveState(noteGuid).blockingFirst() as Int) == 1 || required)
            ) {
                val notes = accountForUser.notes()
                val usn = notes.getUsn(noteGuid)
                val linkedNote = notes.isLinkedNote(noteGuid)
                // Only dirty notes are duplicated, and the key is recorded only once a copy is
                // started.
                if (notes.isNoteDirty(noteGuid, linkedNote)) {
                    var isGuidUsnDuplicated = false
                    // Key is noteGuid followed by its USN, the same form NoteListCopyConsumer
                    // uses, so a note copied by either path is skipped by the other.
                    for (s in VelviTraNoteSharer.duplicateGuids) {
                        if (s == noteGuid.plus(usn)) {
                            isGuidUsnDuplicated = true
                        }
                    }
                    if (!isGuidUsnDuplicated) {
                        VelviTraNoteSharer.duplicateGuids.add(noteGuid.plus(usn))
                        val nickName = accountForUser.info().displayName
                        val updateGuid = UpdateGuidLocks.getInstance().getUpdateGuid(accountForUser, noteGuid)
                        val activity: Activity = AppComponents.visibility().currentActivity
                        val notebookGuidForNote2 =
                            notes.getNotebookGuidForNote2(noteGuid, notes.isLinkedNote(noteGuid))
                        val isLinkedNote = notes.isLinkedNote(noteGuid)
                        val duplicateNoteAsyncTask = DuplicateNoteAsyncTask(
                            activity,
                            updateGuid,
                            notebookGuidForNote2,
                            isLinkedNote,
                            nickName,
                            false,
                            "",
                            "",
                            null
                        )
                        // Runs on the shared thread pool rather than the main thread the consumer
                        // is on.
                        duplicateNoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                    }
                }
            }
        }

    }

    /**
     * Emits true and completes on each subscription. It is stateless, so the single INSTANCE is
     * reused by every copyNoteToSpace call.
     */
    internal class TrueEmitter : io.reactivex.ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }

        companion object {

            val INSTANCE = TrueEmitter()
        }
    }

    /**
     * Behaves exactly like TrueEmitter and is used only by syncNotesFromSpace, with its INSTANCE
     * shared in the same way.
     */
    internal class DefaultTrueEmitter : io.reactivex.ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }

        companion object {

            val INSTANCE = DefaultTrueEmitter()
        }
    }
}
