/*
 * Holds the calendar screen's state as LiveData: the view mode (persisted to preferences), the
 * selected time, loading and syncing flags, and one reused CreateScheduleMessage that drives the
 * create and edit schedule UI. onEventDrag runs in viewModelScope. It sets loading to false, asks
 * the user through a snackbar whether to keep a dragged schedule or task, and then saves the new
 * time through ScheduleOperationHelper or TaskRepository. On its normal exit paths it sets loading
 * back to true. syncEvents runs the sync on the IO dispatcher and then calls an optional callback
 * on Main.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.composer.ComposerUtils
import app.task.TaskRepository
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallDialogActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.CalendarViewType
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.CreateScheduleMessage
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.ScheduleSyncHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalendarViewModel(application: Application) : AndroidViewModel(application) {

    private val taskApi by lazy { TaskRepository() }
    /**
     * Each dragged event is added here and the set is emptied in onCleared.
     */
    private val pendingEvents = mutableSetOf<EventMessage>()

    private val loading = MutableLiveData<Boolean>()
    internal val syncing = MutableLiveData<Boolean>(false)

    /**
     * One instance is shared for the whole ViewModel life, so every post hands observers the same
     * object, and isLongPress and isCreate read its current fields.
     */
    private val createScheduleMessage = CreateScheduleMessage()
    internal val createScheduleState = MutableLiveData<CreateScheduleMessage?>(createScheduleMessage)

    private val scheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    /**
     * Maps the stored tab value to a view type, and any value that is not MONTH, WEEK or DAY falls
     * back to LIST; because this is lazy, the preference is read on first access only.
     */
    val currentDisplayMode by lazy {
        val mode = when (AppPreferences.prefLastCheckCalendarTab.get()) {
            CalendarViewType.MONTH.value -> CalendarViewType.MONTH
            CalendarViewType.WEEK.value -> CalendarViewType.WEEK
            CalendarViewType.DAY.value -> CalendarViewType.DAY
            else -> CalendarViewType.LIST
        }
        MutableLiveData(mode)
    }
    internal val currentTime by lazy { MutableLiveData(CalendarDateHelper.getSelectedTime()) }

    /**
     * The message is cleared before it is refilled so that a guid left by an earlier edit cannot
     * carry into a new create; postValue lets this be called off the main thread.
     */
    fun startCreateSchedule(startTime: Long, endTime: Long, isLongPress: Boolean = false, isAllDay: Boolean = false) {
        this.createScheduleMessage.clear()
        this.createScheduleMessage.endTime = endTime
        this.createScheduleMessage.longPress = isLongPress
        this.createScheduleMessage.startTime = startTime
        this.createScheduleMessage.allDay = isAllDay
        this.createScheduleMessage.create = true
        this.createScheduleState.postValue(createScheduleMessage)
    }

    /**
     * Does not set create or longPress, so those keep whatever clear() leaves in them.
     */
    fun startEditSchedule(guid: String, startTime: Long, endTime: Long) {
        this.createScheduleMessage.clear()
        this.createScheduleMessage.endTime = endTime
        this.createScheduleMessage.guid = guid
        this.createScheduleMessage.startTime = startTime
        this.createScheduleState.postValue(createScheduleMessage)
    }

    /**
     * Posts null rather than the message, while the shared object is still cleared for isCreate
     * and isLongPress.
     */
    fun clearSchedule() {
        this.createScheduleMessage.clear()
        this.createScheduleState.postValue(null)
    }

    fun setSyncing(isSyncing: Boolean) {
        this.syncing.postValue(isSyncing)
    }

    fun getSyncing(): MutableLiveData<Boolean> {
        return this.syncing
    }

    fun getCreateScheduleState(): MutableLiveData<CreateScheduleMessage?> {
        return createScheduleState
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return this.loading
    }

    fun getDisplayMode(): CalendarViewType {
        return currentDisplayMode.value ?: CalendarViewType.LIST
    }

    fun setCurrentTime(timeInMillis: Long) {
        CalendarDateHelper.setSelectedTime(timeInMillis)
        // Writes value directly rather than posting, so this must run on the main thread; the
        // helper is updated first so both hold the same time.
        getCurrentTimeState().value = timeInMillis
    }

    fun getCurrentTime(): Long {
        // Falls back to the current clock time when no time has been set yet.
        return currentTime.value ?: System.currentTimeMillis()
    }

    fun deleteEvent(message: EventMessage) {
        // Passes the message's own isFinished flag through, and the call is subscribed on the
        // Android main thread.
        taskApi.setTaskFinishedByGuid(message.guid, message.isFinished)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe()
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun onEventDrag(event: EventMessage, view: View, message: String?) {
        viewModelScope.launch {
            // False marks a drag in progress, and each branch below sets it back to true when it
            // finishes.
            loading.value = false

            val isUndo: Int?
            pendingEvents.add(event)
            // Snackbar result: -2 means the move was undone, 1 means it was kept
            when (event.eventNatureType) {
                // Type 1 is handled as a schedule event. Type 3 is handled as a task. Any other
                // type only records the event in pendingEvents and resets loading.
                1 -> {
                    // If no stored schedule matches the guid, loading is restored and the drag is
                    // dropped without saving.
                    val dto = scheduleEventDbHelper.findEventByGuid(event.guid)
                    if (dto == null) {
                        loading.value = true
                        return@launch
                    }

                    // Only normal events ask for confirmation, and other schedule events go
                    // straight to the save below.
                    if (dto.isNormalEvent) {
                        isUndo = ScheduleOperationHelper.showEventDragSnackbar(view, message)
                        if (isUndo == -2) {
                            Tracker.trackEvent(getCalendarViewName(), "move_schedule_undo", " ", null)
                        }
                        // Any result other than 1, including -2 for undo, stops here without
                        // saving the new time.
                        if (isUndo != 1) {
                            loading.value = true
                            return@launch
                        }
                    }

                    // lastStartTimeMillis is passed along with the new start and end, and
                    // handleErrorCode turns the raw code into the CommonCode options matched
                    // below.
                    val errorCode = ScheduleOperationHelper.updateScheduleTimeByDrag(event.guid, event.startTimeMillis, event.endTimeMillis, event.lastStartTimeMillis)
                    when (ScheduleOperationHelper.handleErrorCode(errorCode, false)) {
                        CommonCode.OPTION_PAYWALL -> {
                            // Started from the Application context, and any failure to open the
                            // paywall is swallowed so the drag still ends normally.
                            try {
                                getApplication<Application>()
                                        .startActivity(PayWallDialogActivity
                                                .createIntentWithData(getApplication<Application>(), "task_calendar_repeat", null, true))
                            } catch (ignored: Throwable) {
                            }
                        }
                        CommonCode.AGENDA_NOT_SYNC -> {
                            // Merges the moved occurrence by its share id, using the event's new
                            // start and the stored start, and then flags that a sync is needed.
                            ScheduleOperationHelper.mergeEventByShareId(dto.guid, dto.eventUid, dto.shareId, event.startTimeMillis, dto.eventStartTime, dto.isRepeatEvent, false)
                            setSyncing(true)
                        }
                        CommonCode.OPTION_NOTHING, CommonCode.NONE, CommonCode.OPTION_CANCEL -> {
                        }
                        else -> {
                            ToastUtils.showShortMessage(R.string.event_save_fail)
                        }
                    }
                    loading.value = true
                }
                3 -> {
                    // For tasks the confirmation snackbar is always shown, with no lookup first.
                    isUndo = ScheduleOperationHelper.showEventDragSnackbar(view, message)
                    if (isUndo == -2) {
                        Tracker.trackEvent(getCalendarViewName(), "move_task_undo", " ", null)
                    }
                    if (isUndo == 1) {
                        // Loads the task, sets its due time to the new start, and saves it; the
                        // work runs on IO, and the results are observed on the main thread.
                        taskApi.getTask(event.guid)
                                .flatMap({
                                    it.dueTime = event.startTimeMillis
                                    taskApi.saveTask(it)
                                }, false, Int.MAX_VALUE)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(object : ComposerUtils() {
                                    // Loading is restored only when the chain completes.
                                    override fun onComplete() {
                                        loading.value = true
                                    }
                                })
                    } else {
                        loading.value = true
                    }
                }
                else -> {
                    loading.value = true
                }
            }
        }
    }

    /**
     * When refreshUi is null, only the sync runs; otherwise the callback runs on Main after
     * syncEventsSuspend returns.
     */
    fun syncEvents(refreshUi: (() -> Unit)?) {
        viewModelScope.launch(Dispatchers.IO) {
            ScheduleSyncHelper.syncEventsSuspend()

            if (refreshUi != null) {
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUi.invoke()
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops any recorded drag events together with the ViewModel.
        pendingEvents.clear()
    }

    fun isLongPress(): Boolean {
        return createScheduleMessage.longPress
    }

    fun isCreate(): Boolean {
        return createScheduleMessage.create
    }

    fun resetLoading() {
        // Sets loading to false, the same state onEventDrag sets when a drag starts.
        loading.value = false
    }

    fun setDisplayMode(type: CalendarViewType) {
        // The mode is posted asynchronously, but the preference is written at once, so the next
        // launch opens on this tab.
        currentDisplayMode.postValue(type)
        AppPreferences.prefLastCheckCalendarTab.set(type.value)
    }

    fun getCurrentTimeState(): MutableLiveData<Long> {
        return this.currentTime
    }

    fun getCalendarViewName(): String {
        // Gives the screen name used in tracker events, and LIST, or any other type, is reported
        // as calendar_view.
        return when (getDisplayMode()) {
            CalendarViewType.MONTH -> "calendar_month"
            CalendarViewType.WEEK -> "calendar_week"
            CalendarViewType.DAY -> "calendar_day"
            else -> "calendar_view"
        }
    }
}
