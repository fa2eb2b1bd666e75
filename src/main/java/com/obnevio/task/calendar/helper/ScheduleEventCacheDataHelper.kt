/*
 * Keeps an in-memory cache of expanded recurring schedule events and answers time-range queries
 * from it. Every read first passes through checkLockState, which loads the cache on first use:
 * parseEvent fetches all valid repeat events, and cacheEvents expands each one through
 * RecurrenceRuleHelper into occurrence copies stored under their uid. updateEvents rewrites
 * entries under updateLock and raises loadingFlag meanwhile, so readers in checkLockState poll
 * until it clears or the timeout passes. Logout or a missing account clears the cache and resets
 * loadState to STATE_INIT, so the next read reloads from the database.
 */
package com.obnevio.task.calendar.helper

import com.evernote.util.AppComponents
import com.obnevio.task.calendar.common.ScheduleEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

object ScheduleEventCacheDataHelper {
    private val repository: ScheduleEventDbHelper by lazy {
        ScheduleEventDbHelper()
    }

    private const val STATE_INIT = 0
    private const val STATE_LOADING = 1
    private const val STATE_LOADED = 4

    /**
     * Milliseconds, since it is compared with a currentTimeMillis difference; 10000 gives the 10 s
     * wait logged below.
     */
    private const val TIME_OUT = 10000
    private val scheduler by lazy {
        CoroutineScope(
            SupervisorJob() + Dispatchers.IO + exceptionHandler
        )
    }
    /**
     * Discards every exception it receives; it is added to the contexts of the withContext calls
     * below.
     */
    private val exceptionHandler by lazy {
        CoroutineExceptionHandler { _, _ -> }
    }
    /**
     * Key is the occurrence uid, or "" when the uid is null; each value is replaced whole by set,
     * never merged.
     */
    internal val eventCache by lazy {
        ConcurrentHashMap<String, List<ScheduleEvent>>()
    }
    /**
     * True while updateEvents rewrites the cache; readers in checkLockState keep polling while it
     * is set.
     */
    internal val loadingFlag by lazy {
        AtomicBoolean(false)
    }
    /**
     * Moves STATE_INIT to STATE_LOADING to STATE_LOADED in parseEvent; only clearCache sets it
     * back to STATE_INIT.
     */
    private val loadState by lazy {
        AtomicInteger(0)
    }
    /**
     * Serializes checkLockState callers, so only the first runs the load and later ones see
     * STATE_LOADED.
     */
    private val loadLock by lazy {
        Mutex()
    }
    internal val updateLock by lazy {
        Mutex()
    }

    /**
     * Returns cached occurrences overlapping [x, y]; with x=100 and y=200, an event from 50 to 150
     * or from 50 to 250 matches, but one from 210 to 300 does not.
     */
    suspend fun loadEvents(x: Long, y: Long): List<ScheduleEvent> {
        runCatching {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "ScheduleEventCacheDataHelper suspendLoadEvents $x - $y")
            }
            if (AppComponents.accountManager().account.isLoggedIn.not() ||
                AppComponents.accountManager().account.isValid().not()
            ) {
                // Clears the cache rather than reading it, so data from an earlier account is not
                // returned.
                onAccountReady()
                return emptyList()
            }

            // This return leaves loadEvents directly, so the emptyList below is reached only after
            // a failure.
            return withContext(Dispatchers.IO + exceptionHandler) {
                checkLockState()
                // Stops here if the coroutine was cancelled while checkLockState was waiting.
                ensureActive()
                loadEventFromCache(x, y)
            }
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "ScheduleEventCacheDataHelper suspendLoadEvents error $it")
            }
        }
        return emptyList()
    }

    /**
     * Queries the repository, not the cache; an empty uid yields an empty list, and failures are
     * not caught here.
     */
    suspend fun loadEventsByUid(uid: String): List<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        withContext(Dispatchers.IO + exceptionHandler) {
            checkLockState()
            if (uid.isNotEmpty()) {
                result.addAll(repository.findEventByUidLike(uid))
            }
        }
        return result
    }

    suspend fun updateEvents(events: List<ScheduleEvent>) {
        runCatching {
            withContext(Dispatchers.IO + exceptionHandler) {
                updateLock.withLock {
                    loadingFlag.set(true)
                    updateEventInternal(events)
                    loadingFlag.set(false)
                }
            }
        }.onFailure {
            // Resets the flag on failure so readers do not wait out the full timeout.
            loadingFlag.set(false)
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "ScheduleEventCacheDataHelper updateEvents error $it")
            }
        }
    }

    /**
     * Exposed as a static method to Java callers.
     */
    @JvmStatic
    fun onLogout() {
        runCatching {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "ScheduleEventCacheDataHelper onLogout ${System.currentTimeMillis()}")
            }
            clearCache()
        }
    }


    internal fun clearCache() {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "ScheduleEventCacheDataHelper clearCache   ${eventCache.size}")
        }
        eventCache.clear()
        // Back to STATE_INIT, so the next checkLockState reloads from the database.
        loadState.set(STATE_INIT)
        loadingFlag.set(false)
    }

    /** No signed-in, valid account: the cache must not be read or changed. */
    internal fun isAccountUnavailable(): Boolean =
        AppComponents.accountManager().account.isLoggedIn.not() ||
            AppComponents.accountManager().account.isValid().not()

    internal suspend fun onAccountReady() {
        withContext(Dispatchers.IO) {
            clearCache()
        }
    }

    /**
     * Flattens every cached list before filtering, so results follow map iteration order and are
     * not sorted.
     */
    internal suspend fun loadEventFromCache(x: Long, y: Long): List<ScheduleEvent> {
        return runCatching {
            val events = mutableListOf<ScheduleEvent>()
            withContext(Dispatchers.IO) {
                eventCache.flatMap {
                    it.value
                }.let {
                    val s = it.filter {
                        // An event matches when its start or its end lies in [x, y], inclusive at
                        // both bounds, or when it starts before x and ends after y.
                        it.eventStartTime in x..y || it.eventEndTime in x..y ||
                            (it.eventStartTime < x && it.eventEndTime > y)
                    }
                    events.clear()
                    events.addAll(s)
                }
                events
            }
        }.getOrElse { emptyList() }
    }

    internal suspend fun checkLockState() {
        runCatching {
            // Fast path: loaded and no update running, so no lock is taken.
            if (loadingFlag.get().not() && loadState.get() == STATE_LOADED) return

            val start = System.currentTimeMillis()
            loadLock.withLock {
                while (true) {
                    if (AppComponents.accountManager().account.isLoggedIn.not() ||
                        AppComponents.accountManager().account.isValid().not()
                    ) {
                        onAccountReady()
                        break
                    }
                    // After the timeout the caller goes on reading whatever the cache holds at
                    // that moment.
                    if (System.currentTimeMillis() - start > TIME_OUT) {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "ScheduleEventCacheDataHelper checkLockState loop ${TIME_OUT / 1000}S")
                        }
                        break
                    }
                    // Another load is in progress: keep polling until it finishes or the timeout hits
                    if (loadingFlag.get()) {
                        continue
                    }
                    if (loadState.get() == STATE_LOADED) {
                        break
                    }
                    // On the first pass this loads and sets STATE_LOADED, so the next pass breaks
                    // out.
                    parseEvent()
                }
            }
        }
    }

    private suspend fun parseEvent() {
        // compareAndSet lets only a STATE_INIT state start a load.
        if (loadState.compareAndSet(STATE_INIT, STATE_LOADING)) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "ScheduleEventCacheDataHelper parseEvent ${System.currentTimeMillis()}")
            }
            loadEventInternal()
            // Set even when loading failed, because failures are caught inside; no retry happens
            // until clearCache.
            loadState.set(STATE_LOADED)
        }
    }

    private suspend fun loadEventInternal() {
        runCatching {
            // Clearing first drops keys of events that are no longer valid.
            eventCache.clear()
            loadRepeatEvents()
        }
    }

    internal suspend fun updateEventInternal(events: List<ScheduleEvent>) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "ScheduleEventCacheDataHelper updateEventInternal  ${events.size}")
        }
        //1. 删除缓存中的事件
        events.forEach { event ->
            eventCache.forEach {
                // Each list is copied and written back, once per incoming event and cached key, so
                // cost grows with both; keys left with an empty list stay in the map.
                val list = it.value.toMutableList()
                list.removeIf { cached ->
                    cached.eventUid == event.eventUid
                }

                eventCache.set(it.key, list)
            }
        }

        // Only repeat events are expanded again; others are just removed from the cache.
        val repeatEvents = events.filter {
            it.isRepeatEvent
        }

        // Group by the base uid, i.e. the part before the first '_', 'R', '|' or '@'
        val repeatEventMap = repeatEvents.groupBy {
            val uid = it.eventUid ?: ""
            if (uid.isEmpty()) return@groupBy ""
            try {
                // For example "abc_2" and "abcR1" both give "abc", so occurrences of one series
                // share a group.
                Pattern.compile("[_R|@]").split(uid)[0]
            } catch (e: Throwable) {
                ""
            }
        }

        repeatEventMap.forEach { data ->
            cacheEvents(repository.findRepeatEventByUidLike(data.key).filter {
                it.isRepeatEvent
            })
        }
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "ScheduleEventCacheDataHelper updateEventInternal  done ${events.size}")
        }
    }

    private suspend fun loadRepeatEvents() {
        runCatching {
            val events = mutableListOf<ScheduleEvent>()
            withContext(Dispatchers.Default) {
                // Fetched on Dispatchers.Default, then expanded by cacheEvents on IO.
                repository.getValidRepeatEvents().let {
                    events.addAll(it)
                }
            }
            cacheEvents(events)
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "ScheduleEventCacheDataHelper loadRepeatEvents error $it")
            }
        }
    }

    private suspend fun cacheEvents(events: List<ScheduleEvent>) {
        withContext(Dispatchers.IO) {
            events.forEach { event ->
                //计算重复事件的开始和结束时间，然后向下延期
                val list = parseRepeatEventInternal(event, event.rrule)
                // No occurrences means no write, so any existing entry for that uid is left as it
                // is.
                if (list.isEmpty()) return@forEach
                list.groupBy {
                    it.eventUid ?: ""
                }.forEach {
                    // If two source events share a uid, the later one's occurrences replace the
                    // earlier.
                    eventCache.set(it.key, it.value)
                }
            }
        }
    }

    internal suspend fun parseRepeatEventInternal(
        event: ScheduleEvent,
        it: String?
    ): List<ScheduleEvent> {
        val events = mutableListOf<ScheduleEvent>()
        runCatching {
            // Expands from the event's own start time, passing -1L as the third argument.
            val times = RecurrenceRuleHelper.expandEvent(
                event,
                event.eventStartTime,
                -1L
            )
            // Each copy keeps the original length: start 1000 and end 4600 give 3600, so an
            // occurrence at 90000 ends at 93600.
            val duration = event.eventEndTime - event.eventStartTime
            for (time in times) {
                val copied = event.copy(
                    eventStartTime = time,
                    eventEndTime = time + duration
                )
                // Every copy gets the passed rule, whatever rrule the source event held.
                copied.rrule = it
                events.add(copied)
            }
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "ScheduleEventCacheDataHelper parseRepeatEvent error $it")
            }
        }
        // On failure, the copies made before the error are still returned.
        return events
    }


}
