package com.obnevio.task.calendar.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.evernote.Evernote
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.receiver.ScheduleReminderReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Sets the alarms that post event reminders. Each event with a reminder gets one alarm, at its
 * next reminder time from now (for a repeating event, the reminder of its next occurrence); one
 * more alarm a day ahead recomputes them. The alarms reach ScheduleReminderReceiver.
 */
class ReminderScheduler {

    companion object {
        const val ACTION_REMINDER = "com.obnevio.event.reminder"
        const val ACTION_COMPUTE = "com.obnevio.event.reminder_compute"
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000
        private const val COMPUTE_REQUEST_CODE = 0x5CED

        @JvmStatic
        val instance: ReminderScheduler by lazy { ReminderScheduler() }

        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        fun onBootCompleted() {
            scope.launch { instance.reschedule() }
        }

        @JvmStatic
        fun computeReminders() {
            scope.launch { instance.reschedule() }
        }
    }

    private val context: Context get() = Evernote.getAppContext()

    private val repository by lazy { ScheduleEventDbHelper() }

    /** Request codes of the reminder alarms set last, so they can be cancelled. */
    private val scheduledCodes: MutableSet<Int> by lazy {
        context.getSharedPreferences("reminder_scheduler", Context.MODE_PRIVATE)
            .getStringSet("scheduled_codes", null).orEmpty().mapNotNull { it.toIntOrNull() }.toMutableSet()
    }

    /** Reminders cannot be shown while the app's notifications are turned off. */
    fun isReminderBlocked(): Boolean = !NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Whether setting a reminder should be refused now (reminders are blocked). */
    fun checkReminder(): Boolean = isReminderBlocked()

    suspend fun reschedule() {
        cancelReminders()
        scheduleReminders()
    }

    suspend fun scheduleReminders() {
        runCatching {
            val now = System.currentTimeMillis()
            repository.loadReminderEvent().forEach { event ->
                val next = nextReminder(event, now) ?: return@forEach
                setAlarm(event, next.first, next.second)
            }
            // Recompute a day ahead, so occurrences beyond the current ones get their alarms.
            alarmManager()?.set(AlarmManager.RTC_WAKEUP, now + DAY_MILLIS, computeIntent())
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "ReminderScheduler scheduleReminders error $it")
            }
        }
    }

    fun cancelReminders() {
        val manager = alarmManager() ?: return
        synchronized(scheduledCodes) {
            scheduledCodes.forEach { code ->
                PendingIntent.getBroadcast(
                    context, code, Intent(context, ScheduleReminderReceiver::class.java).setAction(ACTION_REMINDER),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                )?.let { manager.cancel(it) }
            }
            scheduledCodes.clear()
            saveCodes()
        }
        manager.cancel(computeIntent())
    }

    /**
     * The next (reminder time, occurrence start) of [event] after [now]; the reminder keeps its
     * distance to the start on every occurrence.
     */
    private suspend fun nextReminder(event: ScheduleEvent, now: Long): Pair<Long, Long>? {
        if (event.reminderTime <= 0L) return null
        val lead = event.eventStartTime - event.reminderTime
        if (!event.isRepeatEvent) {
            return if (event.reminderTime > now) Pair(event.reminderTime, event.eventStartTime) else null
        }
        val start = RecurrenceRuleHelper.expandEvent(event, now + lead, now + lead + 366 * DAY_MILLIS)
            .firstOrNull { it - lead > now } ?: return null
        return Pair(start - lead, start)
    }

    private fun setAlarm(event: ScheduleEvent, triggerAt: Long, occurrenceStart: Long) {
        val manager = alarmManager() ?: return
        val code = event.guid.hashCode()
        val intent = Intent(context, ScheduleReminderReceiver::class.java).apply {
            action = ACTION_REMINDER
            putExtra("event_title", event.title ?: "")
            putExtra("event_guid", event.guid)
            putExtra("event_start_time", occurrenceStart)
            putExtra("event_end_time", occurrenceStart + (event.eventEndTime - event.eventStartTime))
            putExtra("event_all_day", event.allDay)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        manager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        synchronized(scheduledCodes) { scheduledCodes.add(code); saveCodes() }
    }

    private fun computeIntent(): PendingIntent = PendingIntent.getBroadcast(
        context, COMPUTE_REQUEST_CODE,
        Intent(context, ScheduleReminderReceiver::class.java).setAction(ACTION_COMPUTE),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun alarmManager(): AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    private fun saveCodes() {
        context.getSharedPreferences("reminder_scheduler", Context.MODE_PRIVATE).edit()
            .putStringSet("scheduled_codes", scheduledCodes.map { it.toString() }.toSet()).apply()
    }
}
