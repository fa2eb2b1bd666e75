/*
 * Binds ScheduleEvent rows for a multitype RecyclerView list. onCreateViewHolder inflates the row,
 * and EventHolder looks up its views. onBindViewHolder then fills in the title, calendar name,
 * icon, a time-range text, the colors and the reminder/repeat flags. The time text depends on four
 * things: whether the start and end fall today, whether CalendarUtils.compareDays reports 0 for
 * them, whether CalendarUtils.isSameYear holds for the start, and whether the event is all-day.
 * One SimpleDateFormat and one Date held by the binder serve every format call.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.CalendarUtils
import me.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Date

class EventItemBinder(
    val context: Context,
    val onEventClick: (ScheduleEvent, Int) -> Unit
) :
    ItemViewBinder<ScheduleEvent, EventItemBinder.EventHolder>() {


    /**
     * One formatter and one Date are created on first use and reused by every bind. Their pattern
     * and time carry over between calls, so each format call is right only after the branch has
     * applied its own pattern and set the Date's time.
     */
    private val dateFormat by lazy { SimpleDateFormat() }
    private val date by lazy { Date() }
    /**
     * Strings and colors are read from context on the first bind that needs them and are kept for
     * the binder's lifetime.
     */
    private val allDayText by lazy { context.getString(R.string.event_all_day) }
    private val todayText by lazy { context.getString(R.string.task_today) }
    private val timeFormatWithoutYear
            by lazy { context.getString(R.string.task_time_format_without_year) }
    private val timeFormatWithYear
            by lazy { context.getString(R.string.task_time_format_with_year) }
    private val timeFormatWithYearWithHour
            by lazy { context.getString(R.string.task_time_format_with_year_with_hour) }
    private val timeFormatWithHour
            by lazy { context.getString(R.string.task_time_format_with_hour) }
    private val timeFormatWithoutYearWithHour
            by lazy { context.getString(R.string.task_time_format_without_year_with_hour) }

    private val defaultCalendarName by lazy {
        context.getString(R.string.event_default_calendar_name)
    }

    private val systemCalendarName by lazy {
        context.getString(R.string.event_system_calendar_name)
    }

    private val greenColor by lazy {
        context.resources.getColor(R.color.evertime_color_green)
    }

    private val grayColor by lazy {
        context.resources.getColor(R.color.evertime_color_a0a0af)
    }

    private val darkColor by lazy {
        context.resources.getColor(R.color.evertime_color_1f1f26)
    }

    private val redColor by lazy {
        context.resources.getColor(R.color.evertime_color_red)
    }

    override fun onBindViewHolder(holder: EventHolder, event: ScheduleEvent) {
        holder.tvTitle.text = event.title.toString()
        // System events always show the system calendar name. Otherwise the id "default_calendar"
        // or a null calendarName falls back to the default calendar name, and any other event
        // shows its own calendarName.
        val calName = if (event.systemEvent) systemCalendarName else if (event.calendarId == "default_calendar")
            defaultCalendarName else event.calendarName ?: defaultCalendarName
        holder.tvCalendarName.text = " , $calName"

        holder.ivEventIcon.setImageResource(
            if (event.systemEvent) R.drawable.ic_shape_list_sys_event_icon else R.drawable.ic_shape_list_event_icon
        )
        val start = event.eventStartTime
        var end = event.eventEndTime
        val isAllDay = event.allDay
        // Subtracting 1 ms moves an end that sits exactly on midnight back into the previous day.
        // For example, an all-day event from today 00:00 to tomorrow 00:00 ends at today
        // 23:59:59.999, so it takes the both-today branch rather than the starts-today one.
        if (isAllDay) {
            end -= 1
        }
        // The suffix is appended in every all-day branch and never to timed events.
        var additionText = " ,$allDayText"
        // The four outer cases are both ends today, only the start today, only the end today, or
        // neither. Timed events show hours, and all-day events show dates plus the suffix.
        var timeContent =
            if (DateUtils.isToday(start) && DateUtils.isToday(end)) {
                // 同一天
                if (isAllDay) {
                    todayText + additionText
                } else {
                    // Both ends use the same hour pattern, and only the start gets the today
                    // prefix: a timed event today from 9:00 to 10:30 reads as todayText, the
                    // start, a dash and the end.
                    dateFormat.applyPattern(timeFormatWithHour)
                    val startTime = todayText + " " + dateFormat.format(
                        date.apply { time = start }
                    )
                    val endTime = dateFormat.format(
                        date.apply { time = end }
                    )
                    "$startTime-$endTime"
                }

            } else if (DateUtils.isToday(start)) {
                // The event runs from today to a later day, so the end date is formatted without
                // hours and the start is just todayText.
                if (isAllDay) {
                    dateFormat.applyPattern(timeFormatWithoutYear)
                    val dueDate = dateFormat.format(
                        date.apply { time = end }
                    )
                    "$todayText - $dueDate" + additionText
                } else {
                    // The start is today and needs only its hour, while the end lies on another
                    // day and so also carries its date.
                    dateFormat.applyPattern(timeFormatWithHour)
                    val startTime = todayText + " " + dateFormat.format(
                        date.apply { time = start }
                    )
                    dateFormat.applyPattern(timeFormatWithoutYearWithHour)
                    val endTime = dateFormat.format(
                        date.apply { time = end }
                    )
                    "$startTime - $endTime"
                }
            } else if (DateUtils.isToday(end)) {
                // The event started earlier and ends today, so the start carries its date and the
                // end is todayText, with the hour added for timed events.
                if (isAllDay) {
                    dateFormat.applyPattern(timeFormatWithoutYear)
                    val startTime = dateFormat.format(
                        date.apply { time = start }
                    ) + " - "
                    startTime + todayText + additionText

                } else {
                    dateFormat.applyPattern(timeFormatWithoutYearWithHour)
                    val startTime = dateFormat.format(
                        date.apply { time = start }
                    )
                    dateFormat.applyPattern(timeFormatWithHour)
                    val endTime = todayText + " " + dateFormat.format(
                        date.apply { time = end }
                    )
                    "$startTime - $endTime"
                }
            } else {
                // 都是在其他天
                if (CalendarUtils.compareDays(start, end) == 0) {
                    // Reached when neither end is today and compareDays returns 0.
                    // isSameYear(start) then picks the patterns without or with a year.
                    if (CalendarUtils.isSameYear(start)) {
                        if (isAllDay) {
                            dateFormat.applyPattern(timeFormatWithoutYear)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            startTime + additionText
                        } else {
                            // The start shows date and hour, while the end shows only the hour
                            // because it shares the start's day.
                            dateFormat.applyPattern(timeFormatWithoutYearWithHour)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            dateFormat.applyPattern(timeFormatWithHour)
                            val endTime = dateFormat.format(
                                date.apply { time = end }
                            )
                            "$startTime - $endTime"
                        }
                    } else {
                        if (isAllDay) {
                            dateFormat.applyPattern(timeFormatWithYear)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            startTime + additionText
                        } else {
                            // Only the start gets the year-and-hour pattern; the end uses the
                            // plain hour pattern as in the same-year case.
                            dateFormat.applyPattern(timeFormatWithYearWithHour)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            dateFormat.applyPattern(timeFormatWithHour)
                            val endTime = dateFormat.format(
                                date.apply { time = end }
                            )
                            "$startTime - $endTime"
                        }

                    }
                } else {
                    // Reached when compareDays is not 0. Here both ends share one pattern chosen
                    // by isAllDay, and only all-day text gets the suffix.
                    if (CalendarUtils.isSameYear(start)) {
                        dateFormat.applyPattern(if (isAllDay) timeFormatWithoutYear else timeFormatWithoutYearWithHour)
                        val startTime = dateFormat.format(
                            date.apply { time = start }
                        )
                        val endTime = dateFormat.format(
                            date.apply { time = end }
                        )
                        "$startTime - $endTime" + if (isAllDay) additionText else ""
                    } else {
                        if (isAllDay) {
                            dateFormat.applyPattern(timeFormatWithYear)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            val endTime = dateFormat.format(
                                date.apply { time = end }
                            )
                            "$startTime - $endTime" + additionText
                        } else {
                            // The start carries year, date and hour, while the end uses the
                            // pattern without a year.
                            dateFormat.applyPattern(timeFormatWithYearWithHour)
                            val startTime = dateFormat.format(
                                date.apply { time = start }
                            )
                            dateFormat.applyPattern(timeFormatWithoutYearWithHour)
                            val endTime = dateFormat.format(
                                date.apply { time = end }
                            )
                            "$startTime - $endTime"
                        }
                    }
                }
            }

        holder.tvEventTime.text = timeContent

        // Colors are set on every bind because holders are recycled. A finished event gets red
        // time and a gray title, one starting today gets green time, and any other gets gray time;
        // the last two keep a dark title. isFinished is tested first, so a finished event that
        // starts today still shows red.
        if (event.isFinished()) {
            holder.tvEventTime.setTextColor(redColor)
            holder.tvTitle.setTextColor(grayColor)
        } else if (DateUtils.isToday(event.eventStartTime)) {
            holder.tvEventTime.setTextColor(greenColor)
            holder.tvTitle.setTextColor(darkColor)
        } else {
            holder.tvEventTime.setTextColor(grayColor)
            holder.tvTitle.setTextColor(darkColor)
        }

        // Both flags are set to VISIBLE or GONE on each bind, so a recycled holder never keeps a
        // previous event's icons.
        holder.ivReminder.visibility = if (event.hasReminder()) View.VISIBLE else View.GONE
        holder.ivRepeat.visibility = if (event.isRepeatEvent) View.VISIBLE else View.GONE
        // The listener captures this bind's event but reads holder.adapterPosition only when
        // tapped, so the position reflects moves made after binding.
        holder.itemView.setOnClickListener {
            onEventClick(
                event,
                holder.adapterPosition
            )
        }
    }

    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
     * still supplies the layout params.
     */
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): EventHolder {
        return EventHolder(
            inflater.inflate(
                R.layout.event_item_view,
                parent,
                false
            )
        )
    }

    /**
     * Each holder looks up its six views once at creation, so binds only set values on them.
     */
    class EventHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_event_title)
        val tvEventTime = view.findViewById<TextView>(R.id.tv_event_time)
        val tvCalendarName = view.findViewById<TextView>(R.id.tv_event_calendar)
        val ivReminder = view.findViewById<ImageView>(R.id.iv_reminder_time_flag)
        val ivRepeat = view.findViewById<ImageView>(R.id.iv_repeat_flag)
        val ivEventIcon = view.findViewById<ImageView>(R.id.iv_event_icon)
    }
}
