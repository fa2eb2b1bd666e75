package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import com.evernote.Evernote
import com.obnevio.evertask.R
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.recurrence.RRule
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.getRepeatEndText

/**
 * The repeat rule of an event as the editor handles it: the RRULE's parts, its end (UNTIL or
 * COUNT), and the event's repeat style and extras (skip holidays / weekends). An empty rule (no
 * FREQ) means "does not repeat".
 */
class RecurrenceRule(
    var freq: String? = null,
    var interval: Int = 1,
    var byDay: String? = null,
    var byMonthDay: String? = null,
    var byMonth: String? = null,
    var wkst: String? = null,
    var until: String? = null,
    var count: Int = 0,
    var repeatStyle: Int = 0,
    var repeatExtra: ScheduleRepeatExtra? = null
) : Parcelable {

    fun ruleAvailable(): Boolean = !freq.isNullOrEmpty()

    /** The RRULE text, or null when the rule does not repeat. */
    fun formatRuleStr(): String? {
        if (!ruleAvailable()) return null
        return buildString {
            append("FREQ=").append(freq)
            if (interval > 1) append(";INTERVAL=").append(interval)
            if (!wkst.isNullOrEmpty()) append(";WKST=").append(wkst)
            if (!byDay.isNullOrEmpty()) append(";BYDAY=").append(byDay)
            if (!byMonthDay.isNullOrEmpty()) append(";BYMONTHDAY=").append(byMonthDay)
            if (!byMonth.isNullOrEmpty()) append(";BYMONTH=").append(byMonth)
            if (!until.isNullOrEmpty()) append(";UNTIL=").append(until)
            else if (count > 0) append(";COUNT=").append(count)
        }
    }

    /** 0: never ends, 1: ends on a date (UNTIL), 2: ends after a number of times (COUNT). */
    val repeatEndStyle: Int
        get() = when {
            !until.isNullOrEmpty() -> 1
            count > 0 -> 2
            else -> 0
        }

    /** The end date in milliseconds for style 1, the count for style 2, else 0. */
    val repeatEndValue: Long
        get() = when (repeatEndStyle) {
            1 -> RecurrenceRuleHelper.toMillis(until, until?.contains('T') != true)
            2 -> count.toLong()
            else -> 0L
        }

    /** Text of how the rule repeats. */
    val oldRepeatStyleStr: String
        get() {
            val context = Evernote.getAppContext()
            if (!ruleAvailable()) return context.getString(R.string.task_repeat_null)
            if (getOldRepeatStyle() == 5) return context.getString(R.string.task_repeat_workday)
            val unit = when (freq) {
                "DAILY" -> R.string.task_setup_day
                "WEEKLY" -> R.string.task_setup_week
                "MONTHLY" -> R.string.task_setup_month
                else -> R.string.task_setup_year
            }
            if (interval <= 1 && byDay.isNullOrEmpty() && byMonthDay.isNullOrEmpty()) {
                return context.getString(
                    when (freq) {
                        "DAILY" -> R.string.task_repeat_day
                        "WEEKLY" -> R.string.task_repeat_week
                        "MONTHLY" -> R.string.task_repeat_month
                        else -> R.string.task_repeat_year
                    }
                )
            }
            return context.getString(R.string.task_repeat_period, interval.toString(), context.getString(unit))
        }

    /**
     * The rule as the repeat picker shows it: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly,
     * 5 workdays, 6 custom (see [getOldCustomRepeatValue]).
     */
    fun getOldRepeatStyle(): Int {
        if (!ruleAvailable()) return 0
        if (freq == "WEEKLY" && interval <= 1 && byDay == WORKDAYS) return 5
        if (interval <= 1 && byDay.isNullOrEmpty() && byMonthDay.isNullOrEmpty()) {
            return when (freq) {
                "DAILY" -> 1
                "WEEKLY" -> 2
                "MONTHLY" -> 3
                else -> 4
            }
        }
        return 6
    }

    /** The custom settings (unit, interval, days) for the picker, or null when the rule is not custom. */
    fun getOldCustomRepeatValue(): CustomRepeatValue? {
        if (getOldRepeatStyle() != 6) return null
        val value = CustomRepeatValue(
            skipHolidays = repeatExtra?.skipHolidays ?: false,
            skipWeekends = repeatExtra?.skipWeekends ?: false,
            interval = interval.coerceAtLeast(1)
        )
        when (freq) {
            "DAILY" -> value.dateUnit = 0
            "WEEKLY" -> {
                value.dateUnit = 1
                byDay?.split(",")?.forEach { code ->
                    // picker days: 0 = Sunday ... 6 = Saturday
                    val index = WEEKDAY_CODES.indexOf(code.trim().takeLast(2))
                    if (index >= 0) value.days.add(index)
                }
            }
            else -> {
                value.dateUnit = 2
                byMonthDay?.split(",")?.forEach { day ->
                    val n = day.trim().toIntOrNull() ?: return@forEach
                    value.days.add(if (n == -1) 32 else n)
                }
            }
        }
        return value
    }

    /** Text of how the rule ends. */
    val repeatEndStyleStr: String
        get() = getRepeatEndText(repeatEndStyle, repeatEndValue.toString())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(freq)
        dest.writeInt(interval)
        dest.writeString(byDay)
        dest.writeString(byMonthDay)
        dest.writeString(byMonth)
        dest.writeString(wkst)
        dest.writeString(until)
        dest.writeInt(count)
        dest.writeInt(repeatStyle)
        if (repeatExtra != null) {
            dest.writeInt(1)
            repeatExtra!!.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    class RecurrenceRuleCreator : Parcelable.Creator<RecurrenceRule> {
        override fun createFromParcel(parcel: Parcel): RecurrenceRule = RecurrenceRule(
            freq = parcel.readString(),
            interval = parcel.readInt(),
            byDay = parcel.readString(),
            byMonthDay = parcel.readString(),
            byMonth = parcel.readString(),
            wkst = parcel.readString(),
            until = parcel.readString(),
            count = parcel.readInt(),
            repeatStyle = parcel.readInt(),
            repeatExtra = if (parcel.readInt() != 0) ScheduleRepeatExtra.CREATOR.createFromParcel(parcel) else null
        )

        override fun newArray(size: Int): Array<RecurrenceRule?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecurrenceRule> = RecurrenceRuleCreator()

        private const val WORKDAYS = "MO,TU,WE,TH,FR"
        private val WEEKDAY_CODES = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

        /**
         * Reads an RRULE (with or without the "RRULE:" prefix); a null, empty or unreadable one
         * gives a rule that does not repeat, still carrying the style and extras.
         */
        @JvmStatic
        @JvmOverloads
        fun parse(rrule: String?, repeatExtra: ScheduleRepeatExtra? = null, repeatStyle: Int = 0): RecurrenceRule {
            val rule = RecurrenceRule(repeatStyle = repeatStyle, repeatExtra = repeatExtra)
            if (rrule.isNullOrEmpty()) return rule
            runCatching {
                // Only the first rule counts when several are stored one a line.
                val parsed = RRule.parse(rrule.lineSequence().first().trim())
                rule.freq = parsed.freq
                rule.interval = parsed.interval
                rule.wkst = parsed.wkst
                rule.until = parsed.until
                rule.count = parsed.count
                rule.byDay = parsed.byDay.takeIf { it.isNotEmpty() }?.joinToString(",") {
                    (if (it.first != 0) it.first.toString() else "") + RRule.codeOf(it.second)
                }
                rule.byMonthDay = parsed.byMonthDay.takeIf { it.isNotEmpty() }?.joinToString(",")
                rule.byMonth = parsed.byMonth.takeIf { it.isNotEmpty() }?.joinToString(",")
            }
            return rule
        }

        @JvmStatic
        fun create(rrule: String?, repeatExtra: ScheduleRepeatExtra?, repeatStyle: Int): RecurrenceRule =
            parse(rrule, repeatExtra, repeatStyle)
    }
}
