/*
 * Handles calendar reminder broadcasts. Boot completion and the compute action are handed to
 * ReminderScheduler. The reminder action carries event data in its extras, which onReceive reads
 * and passes to showReminder. showReminder creates the channel, builds a tap intent to the event
 * detail screen and picks a time label based on how the start time relates to now. Both the
 * reminder branch and showReminder run inside runCatching, so any exception is swallowed instead
 * of escaping the receiver.
 */
package com.obnevio.task.calendar.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obnevio.evertask.R
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.helper.ReminderScheduler
import java.text.SimpleDateFormat
import java.util.Calendar
import logging.Logger2 as Logger
import app.util2.Utils

class ScheduleReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        // The message is built only when level 3 logging is enabled, so the string work is skipped
        // otherwise.
        if (Logger.isLoggable(3, null)) {
            val sb = StringBuilder()
            sb.append("onReceive action = ")
            sb.append(action)
            Logger.log(3, null, null, "ScheduleReminderReceiver ".plus(sb.toString()))
        }
        when (action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                ReminderScheduler.onBootCompleted()
            }
            "com.obnevio.event.reminder_compute" -> {
                ReminderScheduler.computeReminders()
            }
            "com.obnevio.event.reminder" -> {
                runCatching {
                    // runCatching is inline, so this return and the one below leave onReceive
                    // entirely, and neither a notification nor a log line is produced.
                    val bundle = intent?.extras ?: return
                    val title = bundle.getString("event_title", "")

                    val eventGuid = bundle.getString("event_guid")
                    // Missing times default to 0, which reaches EventDetailActivity and the
                    // formatters unchanged.
                    val startTime = bundle.getLong("event_start_time", 0L)
                    val endTime = bundle.getLong("event_end_time", 0L)
                    val allDay = bundle.getBoolean("event_all_day", false)
                    if (eventGuid.isNullOrEmpty()) {
                        return
                    }
                    showReminder(context, eventGuid, title, startTime, endTime, allDay)
                    if (Logger.isLoggable(3, null)) {
                        val sb = StringBuilder()
                        sb.append("onReceive ")
                        sb.append(eventGuid)
                        Logger.log(3, null, null, "ScheduleReminderReceiver ".plus(sb.toString()))
                    }
                }
            }
        }
    }

    private fun showReminder(context: Context, eventGuid: String, title: String, startTime: Long, endTime: Long, allday: Boolean) {
        runCatching {
            val manager = NotificationManagerCompat.from(context)
            // The channel id is a localized string and also serves as the channel name, and
            // recreating an existing channel does nothing.
            val channelId = context.getString(R.string.tab_calendar)
            if (Build.VERSION.SDK_INT >= 26) {
                val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(channel)
            }
            // The guid's hash is both the notification id and the PendingIntent request code, so a
            // later reminder for the same event replaces its notification, and FLAG_UPDATE_CURRENT
            // refreshes the intent's extras.
            val id = eventGuid.hashCode()

            val intent = EventDetailActivity.createIntent(context, eventGuid, startTime, endTime)
            val pendingIntent = PendingIntent.getActivity(context, id, intent, Utils.pendingIntentFlags(
                    PendingIntent.FLAG_UPDATE_CURRENT, true))

            var timeText: String
            val day = allday
            // The label format is checked in order: all-day events, then events starting today,
            // then the same calendar year, else a format with the year. For example, a timed event
            // seen in December that starts next January uses the year format.
            if (day) {
                timeText = SimpleDateFormat(context.getString(R.string.task_reminder_time_format_all_day)).format(startTime)
            } else if (DateUtils.isToday(startTime)) {
                timeText = SimpleDateFormat(context.getString(R.string.task_reminder_time_format_today)).format(startTime)
            } else {
                val calendar = Calendar.getInstance()
                // The current year must be read before setTimeInMillis overwrites the calendar
                // with the event time.
                val currentYear = calendar.get(Calendar.YEAR)
                calendar.setTimeInMillis(startTime)
                val timeYear = calendar.get(Calendar.YEAR)
                timeText = if (currentYear == timeYear) {
                    SimpleDateFormat(context.getString(R.string.task_reminder_time_format)).format(startTime)
                } else {
                    SimpleDateFormat(context.getString(R.string.task_reminder_time_format_year)).format(startTime)
                }
            }
            val inflatedNotification = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(R.mipmap.ic_launcher_round)
                setAutoCancel(true)
                setContentTitle(title)
                setContentText(timeText)
                setContentIntent(pendingIntent)
            }.build()
            manager.notify(id, inflatedNotification)
        }
    }
}
