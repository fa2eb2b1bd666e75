/*
 * Turns epoch milliseconds into display text and minute-of-day fields for calendar events.
 * formatDate and formatTime each pick one of three string-resource patterns (today, another day
 * this year, another year) and format with the default locale, returning an empty string when
 * DateFormats yields null. fillDayAndTime stores epoch-day and minutes past midnight for an
 * Event's start and end. It works through one lazily created Calendar shared by every call, and
 * each call overwrites that Calendar's time.
 */
package com.obnevio.task.calendar.day.processor

import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.util.DateFormats
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.util.TaskDateUtils
import java.util.Calendar
import java.util.Locale

/**
 * 格式化时间
 */
fun formatDate(millis: Long): String {
    val context = Evernote.getAppContext()
    val getTime = millis
    val formatDate: String
    // The year check runs first, so a timestamp from last year always takes the day format, and
    // the today format applies only when the time falls both this year and today.
    if (TaskDateUtils.isThisYear(getTime)) {
        val isToday = DateUtils.isToday(getTime)
        if (isToday) {
            // orEmpty turns a null result from DateFormats into "".
            formatDate = DateFormats.formatDate(context.getString(R.string.schedule_details_today_format), Locale.getDefault(), getTime).orEmpty()
        } else {
            formatDate = DateFormats.formatDate(context.getString(R.string.schedule_details_this_year_format), Locale.getDefault(), getTime).orEmpty()
        }
    } else {
        formatDate = DateFormats.formatDate(context.getString(R.string.schedule_details_day_format), Locale.getDefault(), getTime).orEmpty()
    }
    return formatDate
}

/**
 * 格式化时间
 *
 * @param showSecond 是否使用24小时制 (将 "hh" 替换为 "HH")
 */
fun formatTime(millis: Long, showSecond: Boolean = true): String {
    val context = Evernote.getAppContext()
    val getTime = millis
    val formatDate: String
    // Same three-way choice as formatDate, but these patterns include the hour.
    if (TaskDateUtils.isThisYear(getTime)) {
        val isToday = DateUtils.isToday(getTime)
        if (isToday) {
            var todayDateString = context.getString(R.string.schedule_time_format_today_with_hour)
            if (showSecond) {
                // Every "hh" becomes "HH", so a pattern such as "hh:mm" turns into "HH:mm"; a
                // pattern without "hh" stays unchanged.
                todayDateString = todayDateString.replace("hh", "HH")
            }
            formatDate = DateFormats.formatDate(todayDateString, Locale.getDefault(), getTime).orEmpty()
        } else {
            var todayDateString = context.getString(R.string.schedule_time_format_without_year_with_hour)
            if (showSecond) {
                todayDateString = todayDateString.replace("hh", "HH")
            }
            formatDate = DateFormats.formatDate(todayDateString, Locale.getDefault(), getTime).orEmpty()
        }
    } else {
        var todayDateString = context.getString(R.string.schedule_time_format_with_year_with_hour)
        if (showSecond) {
            todayDateString = todayDateString.replace("hh", "HH")
        }
        formatDate = DateFormats.formatDate(todayDateString, Locale.getDefault(), getTime).orEmpty()
    }
    return formatDate
}


/**
 * Created on the first call to fillDayAndTime, then reused by later calls.
 */
private val calendarHolder = lazy {
    Calendar.getInstance()
}
private val calendar: Calendar by calendarHolder

/**
 * Minutes past midnight: 14:35 gives 14 * 60 + 35 = 875. The end day is taken from endMillis, and
 * endTime counts the end's own clock time.
 */
fun fillDayAndTime(event: Event) {
    // Fields are read in the calendar's time zone, so the clock times depend on that zone.
    calendar.timeInMillis = event.startMillis
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    calendar.set(year, month, day, hour, minute, 0)
    // The day comes from CalendarDateHelper on the raw millis, not from the calendar fields above.
    event.startDay = CalendarDateHelper.getDayOfEpoch(event.startMillis)
    event.startTime = hour * 60 + minute

    // Reuses the same calendar, overwriting the start time set earlier.
    calendar.timeInMillis = event.endMillis
    val yearEnd = calendar.get(Calendar.YEAR)
    val monthEnd = calendar.get(Calendar.MONTH)
    val dayEnd = calendar.get(Calendar.DAY_OF_MONTH)
    val hourEnd = calendar.get(Calendar.HOUR_OF_DAY)
    val minuteEnd = calendar.get(Calendar.MINUTE)
    calendar.set(yearEnd, monthEnd, dayEnd, hourEnd, minuteEnd, 0)

    event.endDay = CalendarDateHelper.getDayOfEpoch(event.endMillis)
    // An event from 23:00 to 01:10 the next morning gets startTime 1380 and endTime 70, so endTime
    // can be smaller than startTime; only endDay and startDay show the order.
    event.endTime = hourEnd * 60 + minuteEnd
}
