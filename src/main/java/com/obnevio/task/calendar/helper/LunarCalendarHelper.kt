package com.obnevio.task.calendar.helper

import android.icu.util.ChineseCalendar
import kotlin.math.floor

/**
 * Chinese lunar calendar texts of a day: its lunar day (or, on the first day of a lunar month, the
 * month's name as the alternate text), its lunar festival and its solar term.
 */
object LunarCalendarHelper {

    /**
     * [defaultText] is the lunar day ("初八"); [alternateText] the lunar month ("闰四月"), shown
     * instead when [displayType] is 1 (the first day of a lunar month).
     */
    data class LunarInfo(
        val defaultText: String,
        val alternateText: String,
        val displayType: Int,
        val lunarFestival: String?,
        val lunarTerm: String?
    )

    private val MONTH_NAMES = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val DAY_TENS = arrayOf("初", "十", "廿", "三")
    private val DAY_UNITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** Lunar festivals by (month 1..12, day). */
    private val FESTIVALS = mapOf(
        (1 to 1) to "春节", (1 to 15) to "元宵节", (2 to 2) to "龙抬头", (5 to 5) to "端午节",
        (7 to 7) to "七夕", (7 to 15) to "中元节", (8 to 15) to "中秋节", (9 to 9) to "重阳节",
        (12 to 8) to "腊八节", (12 to 23) to "小年"
    )

    /** The 24 solar terms from 小寒 (early January) on, two a month. */
    private val TERMS = arrayOf(
        "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
        "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
    )

    /** The 21st-century constants of the usual solar term formula, in the order of [TERMS]. */
    private val TERM_C = doubleArrayOf(
        5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
        7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94
    )

    private fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10]
    }

    /** Day of month (1..31) of solar term [index] (0..23) in [year], or 0 outside 2001..2099. */
    private fun termDay(year: Int, index: Int): Int {
        if (year !in 2001..2099) return 0
        val y = year % 100
        // January and February terms count the leap days of the previous year.
        val leaps = if (index < 4) (y - 1) / 4 else y / 4
        return floor(y * 0.2422 + TERM_C[index]).toInt() - leaps
    }

    /** [month] is 0-based as in Calendar; [date] is the day's start in milliseconds. */
    fun getLunarInfo(year: Int, month: Int, dayOfMonth: Int, date: Long): LunarInfo {
        val lunar = ChineseCalendar().apply { timeInMillis = date }
        val lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1
        val lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        val leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1
        val monthName = (if (leap) "闰" else "") + MONTH_NAMES[lunarMonth - 1]

        val festival = if (leap) {
            null
        } else if (lunarMonth == 12 && lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
            "除夕"
        } else {
            FESTIVALS[lunarMonth to lunarDay]
        }

        val term = (0..1).map { month * 2 + it }
            .firstOrNull { termDay(year, it) == dayOfMonth }
            ?.let { TERMS[it] }

        return LunarInfo(
            defaultText = dayName(lunarDay),
            alternateText = monthName,
            displayType = if (lunarDay == 1) 1 else 0,
            lunarFestival = festival,
            lunarTerm = term
        )
    }
}
