package com.obnevio.task.util

import com.obnevio.task.calendar.helper.FestivalDbHelper
import com.obnevio.task.task.model.FestivalProto

/**
 * The public holidays and adjusted working days kept in the festival table, by date
 * ("yyyyMMdd"). Loaded on first use and again on [refresh] (after new festival data was stored).
 * Months are Calendar.MONTH values (0-based).
 */
object HolidayCalendar {

    private class Snapshot(
        val holidays: Set<String>,
        val workDays: Set<String>,
        val names: Map<String, String>
    )

    @Volatile
    private var snapshot: Snapshot? = null

    /** Reloads the dates from the festival table. */
    @JvmStatic
    fun refresh() {
        snapshot = load(FestivalDbHelper().queryAll())
    }

    private fun load(festivals: List<FestivalProto>): Snapshot {
        val holidays = LinkedHashSet<String>()
        val workDays = LinkedHashSet<String>()
        val names = HashMap<String, String>()
        for (festival in festivals) {
            holidays.addAll(festival.holidays)
            workDays.addAll(festival.workDays)
            if (festival.festivalDate.isNotEmpty() && festival.festivalName.isNotEmpty()) {
                names[festival.festivalDate] = festival.festivalName
            }
        }
        return Snapshot(holidays, workDays, names)
    }

    private fun current(): Snapshot = snapshot ?: load(FestivalDbHelper().queryAll()).also { snapshot = it }

    private fun key(year: Int, month0: Int, day: Int): String =
        String.format(java.util.Locale.US, "%04d%02d%02d", year, month0 + 1, day)

    /** The day is a public holiday (a rest day). */
    @JvmStatic
    fun isRestDay(year: Int, month0: Int, day: Int): Boolean = key(year, month0, day) in current().holidays

    /** The day is an adjusted working day (a weekend day worked instead of a holiday). */
    @JvmStatic
    fun isWorkday(year: Int, month0: Int, day: Int): Boolean = key(year, month0, day) in current().workDays

    /** All holiday dates ("yyyyMMdd"). */
    @JvmStatic
    fun holidayDates(): List<String> = current().holidays.toList()

    /** All adjusted working days ("yyyyMMdd"). */
    @JvmStatic
    fun specialDates(): List<String> = current().workDays.toList()

    /** The name of the festival on that day, or "" when there is none. */
    @JvmStatic
    fun getHolidayName(year: Int, month0: Int, day: Int, weekOfMonth: Int, dayOfWeek: Int): String =
        current().names[key(year, month0, day)] ?: ""
}
