/*
 * Turns a Calendar day-of-week constant into an upper-cased short weekday name. One Calendar and
 * one formatter are reused, and the pattern is chosen once, on first use, from the app context's
 * locale check.
 */
package com.obnevio.task.calendar.view

import com.evernote.Evernote
import com.obnevio.task.util.isChineseLocale
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 格式化星期
 */
class WeekdayNameFormatter {
    private val calendar: Calendar = Calendar.getInstance()
    private val lazyFormatter: Lazy<SimpleDateFormat> = lazy {
        val context = Evernote.getAppContext()
        val pattern = if (isChineseLocale(context)) {
            "EEEEE"
        } else {
            // MON
            "EEE"
        }
        SimpleDateFormat(pattern, Locale.getDefault())
    }

    fun formatWeekday(dayOfWeek: Int): String {
        // Only DAY_OF_WEEK is set, so the rest of the reused calendar's date stays as it was.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
        return lazyFormatter.value.format(calendar.time).toUpperCase(Locale.getDefault())
    }
}
