/*
 * Keeps local schedule events in step with a server. syncEventsSuspend, guarded by an atomic flag,
 * pulls events changed since the stored last-sync time page by page and merges them per share into
 * the database and the in-memory cache. After a good pull it pushes locally dirty events, prunes
 * unused rows, reschedules reminders and posts an event. The stored last-sync time is shared: the
 * pull moves it on the last page and restores it if any merge fails, and the push only moves it
 * forward. syncFinish clears the flag after each run, and onLogout also clears it along with
 * caches, dates and reminders.
 */
package com.obnevio.task.calendar.helper

import com.evernote.AppPreferences
import com.evernote.util.AppComponents
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.SchedulePullRequest
import com.obnevio.task.calendar.common.SchedulePushRequest
import com.obnevio.task.calendar.common.ScheduleShareEntity
import com.obnevio.task.calendar.http.ScheduleApiHolderAlt3
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
object ScheduleSyncHelper {
    /**
     * Each dependency is built by its factory object on first access, so loading this object alone
     * creates no network or database helper.
     */
    private val syncingFlagLazy = lazy(SyncingFlagFactory)
    private val apiLazy = lazy(ScheduleApiFactory)
    private val repoLazy = lazy(ScheduleRepoFactory)
    private val syncingFlag: AtomicBoolean by syncingFlagLazy
    private val api: ScheduleApiHolderAlt3 by apiLazy
    private val repo: ScheduleEventDbHelper by repoLazy

    /**
     * 退出登录时清理
     */
    @JvmStatic
    fun onLogout() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleSyncHelper  onLogout ")
        }
        // Cached events, date state and reminders are dropped so a later account starts empty.
        ScheduleEventCacheDataHelper.onLogout()
        syncingFlag.set(false)
        CalendarDateHelper.reset()
        runCatching {
            syncingFlag.set(false)
        }
        ReminderScheduler.instance.cancelReminders()
    }

    /***********************************准备阶段********************************/

    private fun saveLastSyncTime(syncTime: Long) {
        AppPreferences.scheduleEventLastSyncTime.set(syncTime)
    }

    /***********************************拉取数据********************************/

    private suspend fun pullEvents(): Boolean {
        try {
            // Read before pulling because pullEventInternal may already overwrite the stored time
            // on the last page; this earlier value is what gets restored below.
            val currentSync = AppPreferences.scheduleEventLastSyncTime.value
            val pullRequest = SchedulePullRequest()
            pullRequest.lastSyncTime = currentSync
            val events = mutableListOf<ScheduleEvent>()
            val shareMembers = mutableListOf<ScheduleShareEntity>()
            val success = pullEventInternal(pullRequest, events, shareMembers)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper pullEvents $currentSync - $success - ${events.size}")
            }
            if (success) {
                // Attendees are merged before events, and a failure there is only logged, so it
                // neither fails the pull nor stops the event merge.
                mergeAttendeeData(shareMembers)

                // 任一分组合并失败时回退到本次拉取前的同步时间
                var needUpdateSyncTime = true
                // Events without a shareId fall into one group under the empty-string key.
                events.groupBy { it.shareId ?: "" }.forEach { (shareId, eventList) ->
                    val result = mergeEventData(shareId, eventList, true)
                    needUpdateSyncTime = needUpdateSyncTime && result
                }
                // Example: stored time 100 and the last page reports 200, so 200 is saved; if one
                // share's merge fails, 100 is written back so the next pull asks for those changes
                // again.
                if (!needUpdateSyncTime) {
                    saveLastSyncTime(currentSync)
                }
            }
            return success
        } catch (e: Throwable) {
            // Clears the syncing flag here as well, so an exception in the merge steps cannot
            // leave it set.
            syncFinish()
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper pullEvents error $e")
            }
            return false
        }
    }

    private suspend fun mergeAttendeeData(shareMembers: MutableList<ScheduleShareEntity>) {
        if (shareMembers.isEmpty()) {
            return
        }
        try {
            repo.mergeAttendeeData(shareMembers)
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper mergeAttendeeData error $e")
            }
        }
    }

    private suspend fun pullEventInternal(
        request: SchedulePullRequest,
        events: MutableList<ScheduleEvent>,
        shareMembers: MutableList<ScheduleShareEntity>
    ): Boolean {
        // The whole paging chain runs on the IO dispatcher; the recursive call below reuses the
        // same request object with pageNumber raised.
        return withContext(Dispatchers.IO) {
            try {
                val holder = api
                val response = holder.api.pullSchedules(holder.buildAuthHeaders(), request).body()
                // A null body or any code other than NONE counts as failure, and then nothing is
                // added to the output lists.
                var success = response != null && response.code == CommonCode.NONE
                if (success) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "ScheduleSyncHelper pullEventData success ${request.pageNumber}")
                    }
                    response?.let {
                        it.events?.let { event -> events.addAll(event) }
                        it.shareMembers?.let { member -> shareMembers.addAll(member) }
                        // A short page marks the end. With pageSize 50, a page of 50 events
                        // fetches pageNumber + 1; a page of 12 ends the chain. A null event list
                        // counts as 0, so it also ends.
                        if ((it.events?.size ?: 0) < request.pageSize) {
                            // 获取了所有表格
                            val newSyncTime = it.lastSyncTime ?: 0L
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "ScheduleSyncHelper pullEventData $newSyncTime")
                            }
                            // Only moves the stored time forward, never back to an older server
                            // value.
                            if (newSyncTime > request.lastSyncTime) {
                                saveLastSyncTime(newSyncTime)
                            }
                        } else {
                            // 当前页数据全部拉取，递归
                            request.pageNumber = request.pageNumber + 1
                            success = pullEventInternal(request, events, shareMembers)
                        }
                    }
                }
                // When recursion happened, this is the result of the deepest page, so one failed
                // page fails the whole pull.
                return@withContext success
            } catch (e: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "ScheduleSyncHelper pullEventData error $e")
                }
                return@withContext false
            }
        }
    }

    /***********************************上传数据********************************/

    private suspend fun pushEvents(): Boolean {
        try {
            val localEvents = repo.loadDirtyEvents()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper pushEvents ${localEvents.size}")
            }
            // Nothing dirty counts as success, so no request is sent.
            if (localEvents.isEmpty()) {
                return true
            }
            val request = SchedulePushRequest(localEvents.toMutableList<ScheduleEvent?>())
            val holder = api
            val response = holder.api.pushSchedules(holder.buildAuthHeaders(), request).body()
            // A null response gives a null code here, so it is treated as failure.
            val success = response?.code == CommonCode.NONE
            if (success) {
                response?.let {
                    // Events returned by the push are merged without the cache flag, and their
                    // results are ignored, so a failed merge does not fail the push.
                    it.events?.groupBy { event ->
                        event.shareId ?: ""
                    }?.forEach { (shareId, events) ->
                        mergeEventData(shareId, events, false)
                    }
                    val newSyncTime = it.lastSyncTime
                    val currentSync = AppPreferences.scheduleEventLastSyncTime.value
                    // Compared with the stored time read just now, which the pull may already have
                    // advanced in this run.
                    if (newSyncTime > currentSync) {
                        saveLastSyncTime(newSyncTime)
                    }
                }
            }
            return success
        } catch (e: Throwable) {
            return false
        }
    }

    private suspend fun mergeEventData(shareId: String, list: List<ScheduleEvent>, updateCache: Boolean): Boolean {
        // An empty group reports success so it cannot cause the sync time to be restored.
        if (list.isEmpty()) {
            return true
        }
        return try {
            val insertSuccess = repo.mergeEventData(shareId, list, updateCache)
            if (insertSuccess) {
                // The in-memory cache is touched only after the database merge reports success.
                updateCacheEvents(list)
            }
            return insertSuccess
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper mergeEventData error $e")
            }
            false
        }
    }

    suspend fun syncEventsSuspend() {
        if (!AppComponents.accountManager().hasActiveAccount()) {
            return
        }
        // Returns before touching the flag, so a run skipped for no account or no network leaves
        // it unchanged.
        if (!ScheduleOperationHelper.instance.checkNetwork(false)) {
            return
        }
        // Only one caller can move the flag from false to true; any overlapping caller logs and
        // returns at once.
        if (!syncingFlag.compareAndSet(false, true)) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper syncEvents isSyncing ${syncingFlag.get()}")
            }
            return
        }
        //拉取同步完成后再处理上传逻辑
        val pullResult = ScheduleSyncHelper.pullEvents()
        // Push, pruning, reminder rescheduling and the post all happen only after a successful
        // pull; otherwise the run just ends.
        if (pullResult) {
            ScheduleSyncHelper.pushEvents()
            ScheduleSyncHelper.deleteUnusedData()
            //重新定时提醒
            ReminderScheduler.instance.scheduleReminders()
            FlowBus.postEvent()
        }
        // Reached on both paths so the flag is cleared for the next run.
        ScheduleSyncHelper.syncFinish()
    }

    /**********************************删除多余数据*********************************/
    private suspend fun deleteUnusedData() {
        try {
            // Each step's exception is caught and logged, so pruning never fails the sync; if the
            // first step throws, the second is skipped.
            repo.deleteUnusedEvent()
            repo.deleteUnusedAttendees()
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper deleteUnusedData error $e")
            }
        }
    }

    /*********************************同步完成*******************************/
    private suspend fun syncFinish() {
        // NonCancellable lets the reset finish even if the calling coroutine was cancelled;
        // without it the flag could stay true and make every later sync return early.
        withContext(NonCancellable + Dispatchers.IO) {
            syncingFlag.set(false)
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleSyncHelper SyncFinish ")
        }
    }

    /**********************************更新缓存*********************************/

    private suspend fun updateCacheEvents(list: List<ScheduleEvent>) {
        try {
            // Time-zone conversion and the cache update run on the Default dispatcher; errors are
            // logged and do not change the merge result.
            withContext(Dispatchers.Default) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleSyncHelper updateCacheEvents size ${list.size}")
                }
                // 转换到本地时区
                list.forEach {
                    // Called on each event before the list is handed to the cache.
                    ScheduleOperationHelper.instance.convertToLocalTimeZone(it)
                }
                ScheduleEventCacheDataHelper.updateEvents(list)
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper updateCacheEvents error $e")
            }
        }
    }

    /**
     * Each factory is a function object passed to lazy, which calls it once to build the instance.
     */
    private object SyncingFlagFactory : () -> AtomicBoolean {
        override fun invoke(): AtomicBoolean {
            return AtomicBoolean(false)
        }
    }

    private object ScheduleApiFactory : () -> ScheduleApiHolderAlt3 {
        override fun invoke(): ScheduleApiHolderAlt3 {
            return ScheduleApiHolderAlt3()
        }
    }

    private object ScheduleRepoFactory : () -> ScheduleEventDbHelper {
        override fun invoke(): ScheduleEventDbHelper {
            return ScheduleEventDbHelper()
        }
    }
}
