/*
 * Turns task repeat, repeat-end and reminder settings, stored as integer codes plus optional
 * strings, into display text and reminder timestamps. getRepeatText handles the repeat codes; for
 * custom repeats it parses the JSON rule with parseRepeatValue and formats it with
 * getRepeatString. getRepeatString uses isChineseLocale to pick the weekday name style.
 * getRepeatEndText and getRemindLabel likewise map their codes to resource strings, and
 * computeRemindTime derives the epoch-millisecond reminder moment from a task time. All text comes
 * from the application context returned by Evernote.getAppContext(), except where a Context is
 * passed in.
 */
package com.obnevio.task.util

import android.annotation.SuppressLint
import android.content.Context
import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.task.task.model.CustomRepeatValue
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 获取任务重复配置的字符串描述
 */
internal fun getRepeatText(
    @TaskRemind remindType: Int,
    @TaskCustomRepeatValue repeatValueParam: String?,
    detailed: Boolean = true
): String {
    // Codes 1 to 5 map straight to fixed strings, 6 is a custom rule, and any other code falls to
    // the task_repeat_null text.
    val appContext = Evernote.getAppContext()
    return when (remindType) {
        1 -> appContext.getString(R.string.task_repeat_day)
        2 -> appContext.getString(R.string.task_repeat_week)
        3 -> appContext.getString(R.string.task_repeat_month)
        4 -> appContext.getString(R.string.task_repeat_year)
        5 -> appContext.getString(R.string.task_repeat_workday)
        // 自定义重复
        6 -> {
            // A custom type with no rule string shows only the generic custom label, so it is
            // never parsed.
            if (repeatValueParam.isNullOrEmpty()) {
                appContext.getString(R.string.task_repeat_custom)
            } else {
                val repeatValue = parseRepeatValue(repeatValueParam)
                if (detailed) {
                    getRepeatString(appContext, repeatValue)
                } else {
                    // The short form gives only interval and unit, for example interval 2 with
                    // dateUnit 1 gives the week-period text with "2". Selected days are left out,
                    // and any dateUnit other than 0, 1 or 2 shows the generic custom label.
                    StringBuilder().apply {
                        val period = when (repeatValue.dateUnit) {
                            0 -> appContext.getString(
                                R.string.task_repeat_period,
                                repeatValue.interval.toString(),
                                appContext.getString(R.string.task_setup_day)
                            )
                            1 -> appContext.getString(
                                R.string.task_repeat_period,
                                repeatValue.interval.toString(),
                                appContext.getString(R.string.task_setup_week)
                            )
                            2 -> appContext.getString(
                                R.string.task_repeat_period,
                                repeatValue.interval.toString(),
                                appContext.getString(R.string.task_setup_month)
                            )
                            else -> appContext.getString(R.string.task_repeat_custom)
                        }
                        append(period)
                    }.toString()
                }
            }
        }
        else -> appContext.getString(R.string.task_repeat_null)
    }
}

/**
 * Both the language and the country must match, so zh with TW gives false. The result chooses the
 * abbreviated weekday pattern in getRepeatString.
 */
internal fun isChineseLocale(context: Context): Boolean {
    val locale: Locale = context.resources.configuration.locales[0]
    return locale.language.startsWith("zh")
        && locale.country.startsWith("CN")
}

/**
 * 格式化自定义循环的字符串描述
 */
@SuppressLint("StringFormatMatches")
internal fun getRepeatString(context: Context, repeatValue: CustomRepeatValue): String {
    return StringBuilder().apply {
        when (repeatValue.dateUnit) {
            0 -> {
                append(
                    context.getString(
                        R.string.task_repeat_period,
                        repeatValue.interval.toString(),
                        context.getString(R.string.task_setup_day)
                    )
                )
            }
            1 -> {
                val calendar = Calendar.getInstance()
                val formatter =
                    SimpleDateFormat(if (isChineseLocale(context)) "EEE" else "EEEE", Locale.getDefault())
                // The takeIf guard matters because reduce throws on an empty list. A null or empty
                // day list becomes "" instead.
                val daysStr = repeatValue.days?.takeIf { it.isNotEmpty() }
                    ?.map {
                        // This turns a stored day into a Calendar DAY_OF_WEEK value, where Sunday
                        // is 1. For example, 1 becomes 2 (Monday), and the formatter then prints
                        // that weekday's name from the shared calendar.
                        calendar[Calendar.DAY_OF_WEEK] = (it + 1) % 7
                        formatter.format(calendar.time)
                    }?.reduce { acc, d ->
                        StringBuilder().apply {
                            append(acc)
                            // The separator goes only between names, never before the first, so
                            // [Mon, Wed] gives "Mon <separator> Wed".
                            if (acc.isNotEmpty()) {
                                append(' ')
                                append(context.getString(R.string.task_repeat_separator))
                                append(' ')
                            }
                            append(d)
                        }.toString()
                    } ?: ""
                append(
                    context.getString(
                        R.string.task_repeat_period_week,
                        repeatValue.interval.toString(),
                        daysStr
                    )
                )
            }
            2 -> {
                // Month days are joined with "、". A stored value of 32 shows the last-day text
                // instead of a day number.
                val daysStr =
                    repeatValue.days?.takeIf { it.isNotEmpty() }?.map {
                        if (it == 32) {
                            context.getString(R.string.task_setup_last_day)
                        } else {
                            context.getString(R.string.task_repeat_day_of_month, it)
                        }
                    }?.reduce { acc, s -> "$acc${if (acc.isNotEmpty()) "、" else ""}$s" } ?: ""
                append(
                    context.getString(
                        R.string.task_repeat_period_month,
                        repeatValue.interval.toString(),
                        daysStr
                    )
                )
            }
        }
        append("")
    }.toString()
}

/**
 * 格式化重复结束日期文本
 */
internal fun formatRepeatEndDate(context: Context, date: Long): String {
    // The date pattern comes from resources so each locale controls its own layout. The date
    // argument is epoch milliseconds, formatted in the default time zone.
    val formatStr = context.getString(R.string.task_time_format_with_year)
    val formatter = SimpleDateFormat(formatStr, Locale.getDefault())
    return context.getString(R.string.task_repeat_end_date_format, formatter.format(Date(date)))
}

/**
 * 获取重复结束文案
 */
@SuppressWarnings("FunctionMaxLength")
internal fun getRepeatEndText(repeatMode: Int, repeatEnd: String?): String {
    val appContext = Evernote.getAppContext()
    return when (repeatMode) {
        // 按日期结束
        1 ->
            runCatching {
                // A null or non-numeric repeatEnd makes toLong throw. runCatching turns that into
                // null, so the generic end-by-date label is shown.
                formatRepeatEndDate(appContext, (repeatEnd ?: "").toLong())
            }.getOrNull() ?: appContext.getString(R.string.task_repeat_end_date)
        // 按次数结束
        2 ->
            runCatching {
                // The same fallback applies here: an unparsable count shows the generic
                // end-by-times label and no number.
                appContext.getString(R.string.task_repeat_end_times_input_format, (repeatEnd ?: "").toLong())
            }.getOrNull() ?: appContext.getString(R.string.task_repeat_end_times)
        else ->
            appContext.getString(R.string.task_repeat_end_forever)
    }
}

/**
 * 计算提醒时间
 */
@SuppressWarnings("MagicNumber")
internal fun computeRemindTime(
    @TaskRemind remindType: Int,
    time: Long,
    remindTime: Long,
    isCurrentYearDay: Boolean
): Long {
    // Types 2 to 5 subtract fixed offsets from the task time: 5 min = 300000 ms, 30 min, 1 h and
    // 24 h. Unknown types return 0.
    return when (remindType) {
        1 -> time
        2 -> time - 5 * 60 * 1000
        3 -> time - 30 * 60 * 1000
        4 -> time - 60 * 60 * 1000
        5 -> time - 24 * 60 * 60 * 1000
        // 指定时间提醒
        6 -> {
            // When isCurrentYearDay is set, only the clock time of remindTime is used and the date
            // comes from time. When it is not set, remindTime is used as it is.
            if (isCurrentYearDay) {
                val timeCalendar = Calendar.getInstance().apply { timeInMillis = time }
                val year = timeCalendar.get(Calendar.YEAR)
                val month = timeCalendar.get(Calendar.MONTH)
                val day = timeCalendar.get(Calendar.DAY_OF_MONTH)
                // This is the same Calendar object, not a copy. So year, month and day must be
                // read before timeInMillis is overwritten.
                val remindCalendar = timeCalendar
                remindCalendar.timeInMillis = remindTime
                remindCalendar.set(Calendar.MILLISECOND, 0)
                // For example, a task on 5 March with remindTime on 1 January at 09:30 yields 5
                // March 09:30, with milliseconds cleared.
                remindCalendar.set(year, month, day)
                remindCalendar.timeInMillis
            } else {
                remindTime
            }
        }
        else -> 0
    }
}

/**
 * 获取提醒文案
 */
@SuppressWarnings("MagicNumber")
internal fun getRemindLabel(
    @TaskRemind remindType: Int,
    remindTime: Long,
    isCurrentYearDay: Boolean = false,
    schedule: Boolean = false,
    customStr: (() -> String)? = null
) = Evernote.getAppContext().run {
    when (remindType) {
        1 -> getString(R.string.task_remind_ontime)
        2 -> getString(R.string.task_remind_5m)
        3 -> getString(R.string.task_remind_30m)
        4 -> getString(R.string.task_remind_1h)
        5 -> getString(R.string.task_remind_1d)
        // 指定时间提醒
        6 -> {
            // A caller-supplied customStr is used only for full-date reminders. Same-day reminders
            // always show HH:mm, and without customStr the date-with-year-and-hour pattern is
            // used.
            if (customStr == null || isCurrentYearDay) {
                val format = if (isCurrentYearDay) {
                    "HH:mm"
                } else {
                    getString(R.string.task_time_format_with_year_with_hour)
                }
                val formatter = SimpleDateFormat(format, Locale.getDefault())
                formatter.format(Date(remindTime))
            } else {
                customStr.invoke()
            }
        }
        else -> getString(
            if (schedule) {
                R.string.schedule_remind_time_title
            } else {
                R.string.task_repeat_null
            }
        )
    }
}

internal fun parseRepeatValue(repeatValue: String?): CustomRepeatValue {
    // This default is returned for null or empty input and when both parsers fail, so callers
    // never get null.
    var value: CustomRepeatValue = CustomRepeatValue()
    if (repeatValue.isNullOrEmpty()) {
        return value
    }
    try {
        val gson = Gson()
        // If Gson yields null, for example for the JSON literal null, the default object is kept.
        gson.fromJson(repeatValue, CustomRepeatValue::class.java)?.also {
            value = it
        }
    } catch (e: Exception) {
        // 当使用 Gson 解析失败时，使用 JSONObject 兜底解析
        e.printStackTrace()
        try {
            val json = JSONObject(repeatValue)
            // The fallback parser applies its own defaults: unit 1 and interval 1 when missing.
            // The skip flags are 0/1 integers, and only 1 counts as true.
            val dateUnit = json.optInt("dateUnit", 1)
            val interval = json.optInt("interval", 1)
            val skipHolidays = json.optInt("skipHolidays", 0)
            val skipWeekends = json.optInt("skipWeekends", 0)
            val days = json.optJSONArray("days")
            days?.also { jsonArray ->
                val count = jsonArray.length()
                for (i in 0 until count) {
                    // Days are read as strings and converted with toInt. A non-numeric item throws
                    // to the outer catch, which also skips the field assignments below, leaving
                    // those fields at their defaults.
                    val item = jsonArray.getString(i)
                    value.days.add(item.toInt())
                }
            }
            value.dateUnit = dateUnit
            value.interval = interval
            value.skipHolidays = skipHolidays == 1
            value.skipWeekends = skipWeekends == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return value
}
