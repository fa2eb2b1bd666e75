/*
 * Downloads shared notes on the io scheduler: enqueueVelviTraNotes filters notes and pushes those
 * whose guid is not pending into a PublishSubject, whose subscriber fetches each note through its
 * space's share session and updates the local copy. pendingGuids keeps a guid from being queued
 * twice until its attempt ends. Both public methods first call ensureAccountIsCurrent, which
 * completes the subject and rebinds state when the active user changes.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.util.AppComponents
import app.velvitra.VelviTraStore
import org.jetbrains.anko.AnkoLogger
import app.share3.VelviTraNote
import util.ApiHelpers
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class VelviTraNoteSyncManager : AnkoLogger {

    /**
     * Prefix for log messages; the Android log tag itself is loggerTag from AnkoLogger.
     */
    internal val logTag = VelviTraNoteSyncManager::class.java.simpleName
    internal lateinit var account: BaseAccount
    private lateinit var session: EvernoteSession
    private lateinit var velviTraHelper: VelviTraStore
    /**
     * Guids queued but not yet finished, used as a concurrent set; the stored values are unused.
     */
    private val pendingGuids = ConcurrentHashMap<String, String>()
    /**
     * Replaced with a new subject once it has completed or errored, because a terminated subject
     * ignores onNext.
     */
    private var publishSubject: io.reactivex.subjects.PublishSubject<VelviTraNote> = io.reactivex.subjects.PublishSubject.create()
    private lateinit var downloadVelviTraNote: (velviTraShareNote: VelviTraNote) -> Unit

    init {
        initAccount()
        downloadVelviTraNote = { velviTraNote: VelviTraNote ->

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "$logTag:: start update local note guid is: ${velviTraNote.guidValue}, thread is: ${Thread.currentThread()}")
            }

            try {
                val shareSession = session.getVelviTraShareNoteSessionBySpaceId(velviTraNote.spaceId)
                val connection = shareSession.getSyncConnection()
                val serverNote = app.syvotro.NoteSyncHelper.getInstance().fetchNote(velviTraNote.guidValue, shareSession, connection)
                app.syvotro.NoteSyncHelper.getInstance()
                        .updateLocalNote(account, velviTraNote.guidValue, serverNote, true, false,
                                shareSession, connection, null, null, false, null)
            } catch (e: Exception) {
                // Exceptions are only logged, so one failed note does not end the subscription and
                // stop later downloads.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "$logTag:: update local velviTra note got an exception: $e, guid: ${velviTraNote.guidValue}")
                }
            } finally {

                //成功与否, 均去除
                pendingGuids.remove(velviTraNote.guidValue)

            }
        }
        // Must come after the handler is assigned, since subscribeDownloads reads
        // downloadVelviTraNote and a lateinit read before assignment throws.
        subscribeDownloads()
    }

    private fun initAccount() {
        account = ApiHelpers.getAccountForUser("AppComponents.accountManager()", "AppComponents.accountManager().account")
        session = EvernoteService.getSession2(Evernote.getAppContext(), account.info)
        velviTraHelper = VelviTraStore()
        // Clearing lets guids pending under a previous account be queued again after a user
        // switch.
        pendingGuids.clear()
    }

    /**
     * Subscribes the download handler to the note queue.
     * */
    private fun subscribeDownloads() {
        // Each subscription attaches one download handler; enqueueVelviTraNotes resubscribes only
        // when no observer is present.
        publishSubject.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(ConsumerAdapter(downloadVelviTraNote))
    }

    fun enqueueVelviTraNotes(shareNotes: List<VelviTraNote?>?) {
        ensureAccountIsCurrent()
        shareNotes?.let {
            ArrayList(shareNotes).forEach {
                if (it == null ) return@forEach
                if (TextUtils.isEmpty(it.guidValue)) return@forEach
                if (TextUtils.isEmpty(it.spaceId)) return@forEach
                // Skips spaces the user owns and notes whose isActive is false, while a null
                // isActive passes; blockingFirst waits on the calling thread and treats an empty
                // result as not owner.
                if ( velviTraHelper.isSpaceOwner(it.spaceId).blockingFirst(false) || it.isActive == false
                        ) return@forEach
                    // put returns null only for a guid not already pending, so guid a enqueued
                    // twice before its download ends is sent once; guidValue is non-null here
                    // because isEmpty is true for null.
                    if (pendingGuids.put(it.guidValue!!, "") == null) {
                        if (false == publishSubject.hasComplete()) {
                            if (publishSubject.hasThrowable()) {
                                publishSubject = io.reactivex.subjects.PublishSubject.create()
                            }
                        } else {
                            publishSubject = io.reactivex.subjects.PublishSubject.create()
                        }
                        if (false == publishSubject.hasObservers()) {
                            subscribeDownloads()
                        }
                        publishSubject.onNext(it)
                    }
            }
        }
    }

    /**
     * Queues the notes of other users' spaces that have no local copy yet (see
     * [FetchMissingNotesSubscriber]).
     */
    fun syncPendingNotes() {
        ensureAccountIsCurrent()
        // Builds the Single through RxJavaPlugins.onAssembly as Single.create would, runs it on
        // the io scheduler, and routes errors to ON_ERROR_MISSING, which passes them to
        // RxJavaPlugins.onError.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(FetchMissingNotesSubscriber(this, ArrayList())))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(MissingNotesConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
    }

    private fun ensureAccountIsCurrent() {
        if (account.getUserId() != AppComponents.accountManager().activeAccountOrDefault.getUserId()) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "$logTag:: ensureAccountIsCurrent different user logged in app.")
            }
            // Completing ends the current subscription; the next enqueue sees hasComplete and
            // makes a new subject.
            publishSubject.onComplete()
            initAccount()
        }
    }

    companion object {
        /**
         * Created eagerly with the companion object, so its init reads the active account and
         * subscribes on first access.
         */
        val instance: VelviTraNoteSyncManager = VelviTraNoteSyncManager()
    }
}
