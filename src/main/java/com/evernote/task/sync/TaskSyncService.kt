package com.evernote.task.sync

import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import ai.ShardUrls
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.model.SyncData
import com.evernote.task.model.SyncRequest
import com.evernote.task.model.SyncResponse
import com.evernote.task.model.Task
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskNote
import com.evernote.task.model.TaskRepeatRule
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.rxbus.RxBus
import functions.ThrowingFunction
import functions.ThrowingRunnable
import httpcallback.JsonCallback
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Syncs tasks, task lists and repeat rules with the server. One run pulls every page of server
 * changes since the last sync time, stores them, then pushes the local rows marked dirty and
 * stores what the server returns for them. The whole run happens on the job's worker thread; the
 * end of each stage is reported by a "sync_task_complete" broadcast.
 */
class TaskSyncService : EvernoteJobIntentService() {

    /** Outcome of the current run, set by finishSync. */
    private var succeeded = false

    override fun onHandleWork(intent: Intent) {
        val lastSyncTime = runCatching {
            AppComponents.accountManager().account.info().taskLastSyncTime
        }.getOrDefault(0L)
        val observer = SyncCompletionObserver(this)
        try {
            SyncTimestampObserver(this, 0L).onNext(lastSyncTime)
            observer.onComplete()
        } catch (e: Exception) {
            logger.error("TaskSyncService run error:" + e.message, null)
            observer.onError(e)
        }
    }

    /** Tells open task screens to reload; success says whether the stage went through. */
    fun sendSyncBroadcast(success: Boolean) {
        Evernote.getAppContext().sendBroadcast(
            Intent("sync_task_complete").putExtra("sync_task_success", success)
        )
    }

    /**
     * Runs the save and then the next step in order; a failure of either goes to the recovery
     * function.
     */
    class SyncStep(private val action: ThrowingRunnable) {
        private var next: ThrowingRunnable? = null
        private var recovery: ThrowingFunction<Any?, Any?>? = null

        fun thenRun(step: ThrowingRunnable): SyncStep {
            next = step
            return this
        }

        @Suppress("UNCHECKED_CAST")
        fun recoverWith(function: ThrowingFunction<*, *>): SyncStep {
            recovery = function as ThrowingFunction<Any?, Any?>
            return this
        }

        fun start() {
            try {
                action.run()
                next?.run()
            } catch (e: Exception) {
                val handler = recovery ?: throw e
                handler.apply(e)
            }
        }
    }

    companion object {
        @JvmField
        val logger: Logger2 = Logger2.getLogger(TaskSyncService::class.java)

        private const val PULL_PATH = "/third/tasks/sync/taskSyncPull"
        private const val PUSH_PATH = "/third/tasks/sync/taskNewSyncPush"

        private val running = AtomicBoolean(false)
        private val gson by lazy { Gson() }
        private val httpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        /** The account's auth token, Base64-encoded for the "authorization" header ("" without one). */
        @JvmStatic
        val authorization: String
            get() = runCatching {
                val token = AppComponents.accountManager().account.info().authToken ?: ""
                Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP)
            }.getOrDefault("")

        private fun isLoggedIn(): Boolean = runCatching {
            !AppComponents.accountManager().account.info().authToken.isNullOrEmpty()
        }.getOrDefault(false)

        @JvmStatic
        fun startSync() {
            startSyncIfAllowed(true, false)
        }

        /**
         * Starts a run when an account is signed in and no run is going on. Returns whether a run
         * was started; background says the app started it, userInitiated that the user asked.
         */
        @JvmStatic
        fun startSyncIfAllowed(background: Boolean, userInitiated: Boolean): Boolean {
            if (!isLoggedIn() || !running.compareAndSet(false, true)) {
                return false
            }
            val intent = Intent(Evernote.getAppContext(), TaskSyncService::class.java)
                .putExtra("background", background)
                .putExtra("user_initiated", userInitiated)
            EvernoteJobIntentService.enqueueWork(TaskSyncService::class.java, intent)
            return true
        }

        /** First stage of a run: pull from the last sync time (the push follows the pull). */
        @JvmStatic
        fun uploadAndSync(service: TaskSyncService, lastSyncTime: Long) {
            pullTasks(service, lastSyncTime, 0L, 0L, 0L)
        }

        /** Requests one page of server changes; TaskPullCallback pages on or finishes. */
        @JvmStatic
        fun pullTasks(service: TaskSyncService, syncStartTime: Long, taskOffset: Long, taskListOffset: Long, ruleOffset: Long) {
            val body = JSONObject()
                .put("lastSyncTime", syncStartTime)
                .put("offsetTask", taskOffset)
                .put("offsetTaskList", taskListOffset)
                .put("offsetRule", ruleOffset)
                .toString()
            post(PULL_PATH, body, TaskPullCallback(service, taskOffset, taskListOffset, ruleOffset, syncStartTime))
        }

        /** After the last pulled page: push the dirty rows, or finish when there are none. */
        @JvmStatic
        fun onPullFinished(service: TaskSyncService, syncStartTime: Long) {
            logger.info("TaskSyncService pull finished, started from $syncStartTime", null)
            val dirty = loadDirtyData()
            if (dirty.taskSyncData.isNullOrEmpty() && dirty.taskListSyncData.isNullOrEmpty() && dirty.taskRuleSynData.isNullOrEmpty()) {
                finishSync(service, true)
                return
            }
            val request = SyncRequest().apply { syncData = dirty }
            post(PUSH_PATH, gson.toJson(request), TaskPushCallback(service))
        }

        @JvmStatic
        fun finishSync(service: TaskSyncService, success: Boolean) {
            service.succeeded = success
            service.sendSyncBroadcast(success)
            RxBus.getDefault().post(SyncCompleteEvent(success))
        }

        /** A run ended (with or without error): another run may start. */
        @JvmStatic
        fun onSyncCompleted(service: TaskSyncService) {
            logger.info("TaskSyncService completed, success=" + service.succeeded, null)
            running.set(false)
        }

        @JvmStatic
        fun handleSyncFailure(service: TaskSyncService) {
            logger.error("TaskSyncService sync failed", null)
            service.succeeded = false
        }

        @JvmStatic
        fun parseSyncResponse(service: TaskSyncService, response: String?): SyncResponse? =
            runCatching { gson.fromJson(response, SyncResponse::class.java) }.getOrNull()

        /**
         * Stores server data: rows come back clean (not dirty); a row whose operation is 2 was
         * deleted and is removed. pulled says the data came from a pull rather than a push reply.
         */
        @JvmStatic
        fun saveSyncData(service: TaskSyncService, data: SyncData, pulled: Boolean): SyncStep =
            SyncStep(ThrowingRunnable {
                val db = database() ?: throw IllegalStateException("no task database")
                val now = System.currentTimeMillis()
                db.beginTransaction()
                try {
                    // A pulled row does not replace a local change still to be pushed (the push
                    // reply brings the row the service keeps).
                    data.taskListSyncData?.forEach { if (!pulled || !isDirty(db, it.guid)) saveTaskList(db, it, now) }
                    data.taskSyncData?.forEach { if (!pulled || !isDirty(db, it.guid)) saveTask(db, it, now) }
                    data.taskRuleSynData?.forEach { if (!pulled || !isDirty(db, it.ruleGuid, "task_rule", "rule_guide")) saveRule(db, it, now) }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                logger.info("TaskSyncService saved " + (if (pulled) "pulled" else "pushed") + " data", null)
            })

        private fun database(): SQLiteDatabase? = runCatching {
            AppComponents.accountManager().account.databaseHelper?.writableDatabase
        }.getOrNull()

        private fun isDirty(db: SQLiteDatabase, guid: String?, table: String = "task", key: String = "guid"): Boolean =
            DatabaseUtils.queryNumEntries(db, table, "$key=? AND dirty=1", arrayOf(guid)) > 0

        private fun saveTask(db: SQLiteDatabase, task: Task, now: Long) {
            if (task.operation == 2) {
                db.delete("task", "guid=? AND data_type=0", arrayOf(task.guid))
                db.delete("task_note", "task_guid=?", arrayOf(task.guid))
                return
            }
            task.dirty = 0
            task.active = 0
            task.syncTime = now
            val values = task.toContentValues()
            if (db.update("task", values, "guid=?", arrayOf(task.guid)) <= 0) {
                db.insert("task", null, values)
            }
            val notes: List<TaskNote>? = task.taskNotes
            if (!task.ignoreTaskNote && notes != null) {
                db.delete("task_note", "task_guid=?", arrayOf(task.guid))
                notes.forEach { note ->
                    if (note.taskId == null) note.taskId = task.guid
                    db.insert("task_note", null, note.toContentValues())
                }
            }
        }

        private fun saveTaskList(db: SQLiteDatabase, list: TaskList, now: Long) {
            if (list.operation == 2) {
                db.delete("task", "guid=? AND data_type=1", arrayOf(list.guid))
                return
            }
            list.dirty = 0
            list.active = 0
            list.syncTime = now
            // stored by the service: no longer a list only this device knows (sync_state -1)
            list.syncState = 0
            val values = list.toContentValues()
            if (db.update("task", values, "guid=?", arrayOf(list.guid)) <= 0) {
                db.insert("task", null, values)
            }
        }

        private fun saveRule(db: SQLiteDatabase, rule: TaskRepeatRule, now: Long) {
            if (rule.operation == 2) {
                db.delete("task_rule", "rule_guide=?", arrayOf(rule.ruleGuid))
                return
            }
            rule.dirty = 0
            rule.syncTime = now
            val values = rule.toContentValues()
            if (db.update("task_rule", values, "rule_guide=?", arrayOf(rule.ruleGuid)) <= 0) {
                db.insert("task_rule", null, values)
            }
        }

        /**
         * The rows marked dirty, each with its operation: 0 new (never synced), 1 changed, 2
         * deleted (active 1). A never-synced deleted row is left out.
         */
        private fun loadDirtyData(): SyncData {
            val data = SyncData().apply {
                taskSyncData = ArrayList()
                taskListSyncData = ArrayList()
                taskRuleSynData = ArrayList()
            }
            val db = database() ?: return data
            db.rawQuery("SELECT * FROM task WHERE dirty=1 AND data_type=0", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val task = Task.fromCursor(cursor) ?: continue
                    task.operation = operationOf(task.syncTime, task.active) ?: continue
                    task.taskNotes = loadNotes(db, task.guid)
                    data.taskSyncData.add(task)
                }
            }
            db.rawQuery("SELECT * FROM task WHERE dirty=1 AND data_type=1", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val list = TaskList.fromCursor(cursor) ?: continue
                    list.operation = operationOf(list.syncTime, list.active) ?: continue
                    data.taskListSyncData.add(list)
                }
            }
            db.rawQuery("SELECT * FROM task_rule WHERE dirty=1", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val rule = TaskRepeatRule.fromCursor(cursor) ?: continue
                    rule.operation = if (rule.syncTime > 0) 1 else 0
                    data.taskRuleSynData.add(rule)
                }
            }
            return data
        }

        private fun operationOf(syncTime: Long, active: Int): Int? = when {
            syncTime <= 0 && active == 0 -> 0
            syncTime > 0 && active == 0 -> 1
            syncTime > 0 && active == 1 -> 2
            else -> null
        }

        private fun loadNotes(db: SQLiteDatabase, taskGuid: String?): List<TaskNote> {
            val notes = ArrayList<TaskNote>()
            db.rawQuery("SELECT * FROM task_note WHERE task_guid=?", arrayOf(taskGuid)).use { cursor ->
                while (cursor.moveToNext()) {
                    TaskNote.fromCursor(cursor)?.let { notes.add(it) }
                }
            }
            return notes
        }

        /**
         * Posts JSON to the task server and hands status and body to the callback on this thread.
         */
        private fun post(path: String, json: String, callback: JsonCallback) {
            try {
                val request = Request.Builder()
                    .url(ShardUrls.baseUrl() + path)
                    .header("authorization", authorization)
                    .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()
                val response = httpClient.newCall(request).execute()
                val code = response.code
                val success = response.isSuccessful
                val body = try {
                    response.body?.string() ?: ""
                } finally {
                    response.close()
                }
                if (success) {
                    callback.onSuccess(code, body)
                } else {
                    callback.onFailure(code, body)
                }
            } catch (e: Exception) {
                callback.onFailure(-1, e.message ?: e.toString())
            }
        }
    }
}
