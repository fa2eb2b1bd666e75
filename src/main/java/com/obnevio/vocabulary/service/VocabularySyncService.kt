/*
 * Two-way sync between the account's local vocabulary table and the server, run as a job intent
 * service. onHandleWork takes a process-wide lock and reads the newest local sync_time.
 * pullFromServer requests pages of words from that time onward, and handlePullResponse saves each
 * page with VocabularySyncDao. The next page is requested with the server's updateTime while
 * hasMore is set. pushLocalChanges then uploads the dirty rows in one request, and
 * handlePushResponse marks them with the server's updateTime. The flow runs on Retrofit callbacks
 * and RxJava io threads. It ends through resetSyncState or resetSyncStateUnauthorized, which
 * release the lock and post a VocabularySyncEvent.
 */
package com.obnevio.vocabulary.service

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.evertask.R
import com.obnevio.vocabulary.bean.ServerVocabularyPro
import com.obnevio.vocabulary.bean.VocabularyBaseResponse
import com.obnevio.vocabulary.bean.VocabularyPullResponse
import com.obnevio.vocabulary.bean.VocabularyPushRequest
import com.obnevio.vocabulary.http.VocabularySyncEvent
import app.vocabulary.VocabularyApiHolder
import logging.Logger2
import converter.GroupTypeConverters
import com.evernote.util.CollectionUtils
import activation.ActivationResult
import com.obnevio.rxbus.RxBus as AppEventBus
import app.telmero.vocabulary.VocabularySyncDao
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicBoolean

/** A word row of the local vocabulary table, as a save of words sends it. */
typealias DBOnlyWord = VocabularyPro

/**
 * The lock taken in onHandleWork stays held after that method returns. Only the reset methods,
 * reached from async callbacks, release it, so any new path must end in one of them or later syncs
 * are skipped for the life of the process.
 */
class VocabularySyncService : EvernoteJobIntentService() {
    /**
     * Sent as pageSize in each pull request, so one pull reply covers one page.
     */
    private val pageSize = 50
    /**
     * Set per run from the intent. Only pull failures read it, to decide whether to show the
     * network error toast.
     */
    private var showErrorTips = false
    /**
     * Converts local dirty rows to server words before upload.
     */
    private val dataMapper = GroupTypeConverters()

    companion object {
        // Lives in the companion, so it is shared by every instance in the process, not just one
        // service object.
        private val syncing = AtomicBoolean(false)

        private const val TAG = "[SCAN_PEN] -"

        // What the reply to a save of words (SaveWordsCallback) does with the service.
        @JvmStatic
        fun resetSyncStateUnauthorized(service: VocabularySyncService) = service.resetSyncStateUnauthorized()

        /** A failed request ends the sync as a failure (syncType 0), like a failed pull. */
        @JvmStatic
        fun onPullFailed(service: VocabularySyncService) = service.resetSyncState()

        // Lets code outside this class read the toast flag of the current run.
        @JvmStatic
        fun getShowErrorTips(service: VocabularySyncService) = service.showErrorTips

        /**
         * The service stored the words: like a push reply, the body carries its updateTime, and the
         * words are marked synced at that time before the sync ends.
         */
        @JvmStatic
        fun handleDeleteResponse(service: VocabularySyncService, words: List<DBOnlyWord?>, body: ResponseBody?) {
            // A failure to read the body counts the same as an empty body, so the sync ends as a
            // failure (syncType 0).
            val content = try {
                body?.string()
            } catch (e: Exception) {
                null
            }
            if (NullSafeStrings.isEmpty(content)) {
                service.resetSyncState()
                return
            }
            val response = Gson().fromJson(content, VocabularyBaseResponse::class.java)
            // Words with a null entry or null id are dropped from the update. The sync ends with
            // syncType 0 whether the update succeeds or fails.
            VocabularySyncDao.updateDirtyState(words.mapNotNull { it?.id }, response.updateTime)
                .subscribe({ service.resetSyncState() }, { service.resetSyncState() })
        }
    }

    override fun onHandleWork(intent: Intent) {

        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "$TAG start execute onHandleWork")
        }
        // If a sync is already running, the call returns at once without posting any event. The
        // running sync keeps the lock until its last callback.
        if (!syncing.compareAndSet(false, true)) {
            return
        }
        // The toast flag defaults to true when the caller gives no extra.
        showErrorTips = intent.getBooleanExtra("show_error_tips", true)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG VocabularySyncService sync success")
        }

        var cursor: Cursor? = null
        try {
            val account = AppComponents.accountManager().account
            val helper: SQLiteOpenHelper = account.pronunciationDatabaseHelper
            cursor =
                helper.readableDatabase.rawQuery("SELECT MAX(sync_time) FROM vocabulary_data", null)
            // With no row, the cursor falls back to 0L. The value becomes the updateTime of the
            // first pull request.
            val lastSyncTime: Long = cursor.use {
                if (it.moveToFirst()) {
                    it.getLong(0)
                } else {
                    0L
                }
            }
            // This only enqueues the request, so the catch below covers only failures up to that
            // point. Later failures are handled in the callbacks.
            pullFromServer(lastSyncTime)
        } catch (e: Exception) {
            resetSyncState()
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "$TAG catch ex = $e")
            }
        } finally {
            cursor?.close()
        }
    }


    /**
     * Uses syncType 0 for both a normal finish and most failures, so listeners cannot tell them
     * apart from the event type alone.
     */
    internal fun resetSyncState() {
        syncing.set(false)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG pull reset syncing lock")
        }
        val syncEvent = VocabularySyncEvent()
        syncEvent.syncType = 0
        AppEventBus.getInstance().post(syncEvent)
    }

    /**
     * Uses syncType 1; within this class it is reached only from a pull reply with code 401 and
     * message "Unauthorized".
     */
    private fun resetSyncStateUnauthorized() {
        syncing.set(false)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG pull reset error syncing lock")
        }
        val syncEvent = VocabularySyncEvent()
        syncEvent.syncType = 1
        AppEventBus.getInstance().post(syncEvent)
    }

    /**
     * Builds the body {"pageSize":50,"updateTime":lastSyncTime}. On the first run, with an empty
     * table, this is {"pageSize":50,"updateTime":0}. Later pages pass the previous reply's
     * updateTime.
     */
    internal fun pullFromServer(lastSyncTime: Long) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG pull lastSyncTime = $lastSyncTime")
        }
        val account = AppComponents.accountManager().account
        val commonInfo = account.info()
        val token = commonInfo.authToken ?: ""
        val paramJson = JSONObject().apply {
            put("pageSize", pageSize)
            put("updateTime", lastSyncTime)
        }
        val requestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), paramJson.toString())
        VocabularyApiHolder.getApi().getWords(token, requestBody).enqueue(
            object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "$TAG pull response code = ${response.code()}")
                    }
                    if (!response.isSuccessful) {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(
                                4,
                                null,
                                null,
                                "$TAG pull response errorBody = ${response.errorBody()?.string()}"
                            )
                        }
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(
                                4,
                                null,
                                null,
                                "$TAG pull response message = ${response.message()}"
                            )
                        }
                        // Both the code and the reason phrase must match. A 401 with any other
                        // message takes the generic failure path below (syncType 0, optional
                        // toast).
                        if (response.code() == 401 && NullSafeStrings.contentEquals(
                                response.message(),
                                "Unauthorized"
                            )
                        ) {
                            resetSyncStateUnauthorized()
                            return
                        }
                        resetSyncState()
                        if (showErrorTips) {
                            ToastUtils.showShortMessage(R.string.library_network_error_tips)
                        }
                        return
                    }
                    // The body may still be null here; handlePullResponse treats that as the end
                    // of the sync.
                    handlePullResponse(response.body())
                }

                // Transport failures end the sync without trying the push step.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    resetSyncState()
                    if (showErrorTips) {
                        ToastUtils.showShortMessage(R.string.library_network_error_tips)
                    }
                }
            })
    }

    /**
     * Any exception here, including a Gson parse error, releases the lock through the catch.
     * Reading the body with string() consumes it, so it is read only once.
     */
    private fun handlePullResponse(body: ResponseBody?) {
        try {
            if (body == null) {
                resetSyncState()
            } else {
                val content = body.string()
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "$TAG pull content = $content")
                }
                if (NullSafeStrings.isEmpty(content)) {
                    resetSyncState()
                } else {
                    val response = Gson().fromJson(content, VocabularyPullResponse::class.java)
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "$TAG pull hasMore = ${response.hasMore}")
                    }
                    val words = response.words
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "$TAG pull vocabularyPros.size = ${words?.size}")
                    }
                    // An empty or missing word list stops pulling even if hasMore is true, and
                    // moves straight to the push step.
                    if (words != null && words.isNotEmpty()) {
                        // The reply's updateTime is stored as sync_time on every row of this page.
                        // Example: a page answered with updateTime 1000 saves rows with sync_time
                        // 1000. The next run's MAX(sync_time) then resumes from 1000, even if a
                        // later page failed.
                        buildPullObservable(words, response.updateTime)
                            .doOnComplete {
                                // Keep pulling while the server reports more pages, then push local changes
                                if (response.hasMore) {
                                    // Recursion through the callback, not a loop: each page starts
                                    // a new request, and the lock stays held throughout.
                                    pullFromServer(response.updateTime)
                                } else {
                                    pushLocalChanges()
                                }
                            }
                            .onErrorReturn {
                                // The first failed insert ends the whole sync with syncType 0 and
                                // no toast. The remaining pages and the push step are skipped.
                                resetSyncState()
                                false
                            }
                            .subscribe()
                    } else {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "$TAG pull completed")
                        }
                        pushLocalChanges()
                    }
                }
            }
        } catch (e: Exception) {
            resetSyncState()
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "$TAG handlePullResponse catch ex = $e")
            }
        }
    }

    /**
     * A failed HTTP reply reaches here with a null body, so it ends the sync without marking
     * anything.
     */
    private fun handlePushResponse(vocabularyPros: List<ServerVocabularyPro>, body: ResponseBody?) {
        try {
            if (body == null) {
                resetSyncState()
            } else {
                val content = body.string()
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "$TAG pull content = $content")
                }
                if (NullSafeStrings.isEmpty(content)) {
                    resetSyncState()
                } else {
                    val response = Gson().fromJson(content, VocabularyBaseResponse::class.java)
                    val guids = vocabularyPros.map { it.guid }
                    // Rows are matched by guid and get the server's updateTime. The lock is
                    // released whether the update succeeds or fails.
                    VocabularySyncDao.updateDirtyState(guids, response.updateTime)
                        .subscribe({ resetSyncState() }, { resetSyncState() })
                }
            }
        } catch (e: Exception) {
            // Like other paths this catch resets the lock, so a parse failure here ends the sync.
            resetSyncState()
            // Logged at a different level from the other paths in this class.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "$TAG pull vocabulary e = ${e.message}")
            }
        }
    }

    /**
     * Each server word becomes one local row with its own fields. Words with an empty guid are
     * skipped, so the list can be shorter than the input. The result holds one insert Observable
     * per kept word.
     */
    private fun toVocabularyProList(
        vocabularyPros: ArrayList<ServerVocabularyPro>, lastSyncTime: Long): List<Observable<Boolean>> {
        val saveObservables = ArrayList<Observable<Boolean>>()
        for (pro in vocabularyPros) {
            if (NullSafeStrings.isEmpty(pro.guid)) {
                continue
            }
            val vocabularyPro = VocabularyPro()
            vocabularyPro.setId(pro.guid)
            vocabularyPro.setKey(pro.name)
            vocabularyPro.setValue(pro.content)
            vocabularyPro.setCreate_time(pro.createTime)
            vocabularyPro.setUpdate_time(pro.updateTime)
            vocabularyPro.setResource_hash(pro.hash)
            vocabularyPro.setActive(pro.isActive)
            vocabularyPro.setLanguage(pro.language)
            // Every row of a page shares the same sync_time, the page's updateTime, rather than
            // its own updateTime.
            vocabularyPro.setSync_time(lastSyncTime)
            // These three values are the same for every pulled row, unlike the per-word fields
            // above.
            vocabularyPro.set_structure(ActivationResult.ordinal(2))
            vocabularyPro.setSource_device(ActivationResult.ordinal(2))
            vocabularyPro.setDirty(c_2.flagToBoolean(ActivationResult.ordinal(1)))
            saveObservables.add(VocabularySyncDao.syncInsert(vocabularyPro))
        }
        return saveObservables
    }

    /**
     * Merging with maxConcurrency 10 keeps at most ten inserts subscribed at once; 50 words run as
     * ten at a time. The merged stream completes only after all of them complete, and the first
     * error stops it.
     */
    private fun buildPullObservable(
        vocabularyProList: ArrayList<ServerVocabularyPro>,lastSyncTime: Long): Observable<Boolean> {
        val boolObservableArrayList = object :
            ArrayList<Observable<Boolean>>() {
            init {
                addAll(toVocabularyProList(vocabularyProList, lastSyncTime))
            }
        }
        // A page whose words all had empty guids merges an empty list, which completes at once and
        // still moves on to the next step.
        return Observable.merge(boolObservableArrayList, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Runs after the last pull page. Reading the dirty rows on the io scheduler keeps database
     * work off the calling thread. An empty result ends the sync with syncType 0.
     */
    internal fun pushLocalChanges() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG push started")
        }
        VocabularySyncDao.getDirtyVocabularies()
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe({ vocabularyProList ->
              if (Logger2.isLoggable(4, null)) {
                  Logger2.log(4, null, null, "$TAG push vocabularyProList size = ${vocabularyProList.size}")
              }
              if (CollectionUtils.isNullOrEmpty(vocabularyProList)) {
                  resetSyncState()
              } else {
                  if (Logger2.isLoggable(4, null)) {
                      Logger2.log(4, null, null, "$TAG push toUploadList size = ${vocabularyProList.size}")
                  }
                  if (vocabularyProList.isNotEmpty()) {
                      // All dirty rows are converted and sent in one request; pageSize does not
                      // split them.
                      val serverVocabularyPros = dataMapper.toServerVocabularyList(vocabularyProList)
                      uploadVocabularies(serverVocabularyPros)
                  }
              }
          }, { resetSyncState() })
    }

    /**
     * An empty list (no first element) ends the sync here. Otherwise the whole list goes in one
     * addWords call.
     */
    private fun uploadVocabularies(vocabularyPros: List<ServerVocabularyPro>) {
        val firstPro = vocabularyPros.firstOrNull()
        if (firstPro == null) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "$TAG push upload completed")
            }
            resetSyncState()
        } else {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "$TAG push upload vocabularyPro id = ${firstPro.guid}")
            }
            val account = AppComponents.accountManager().account
            val commonInfo = account.info()
            val token = commonInfo.authToken ?: ""
            if (Logger2.isLoggable(4, null)) {
                // Only whether a token exists is logged, never its value.
                Logger2.log(4, null, null, "$TAG pull token = ${if (token.isEmpty()) "" else "***"}")
            }
            val paramJson = JSONObject()
            paramJson.put("pageSize", pageSize)
            paramJson.put("wordsProtoList", vocabularyPros)
            val request = VocabularyPushRequest(vocabularyPros)
            VocabularyApiHolder.getApi().addWords(token, request).enqueue(
                object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // Called for any HTTP status; handlePushResponse decides based on whether
                        // a body is present.
                        handlePushResponse(vocabularyPros, response.body())
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A failed upload leaves the rows dirty, so the next sync sends them
                        // again.
                        resetSyncState()
                    }
                })
        }
    }
}
