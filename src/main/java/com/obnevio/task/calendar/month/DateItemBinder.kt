/*
 * Renders the month-calendar list row that heads one day. DateItemBinder inflates the row layout
 * and passes each DateItem to DateHolder.bind. bind picks one of three format strings, depending
 * on whether curDay is 0 and whether the day falls in the current year.
 */
package com.obnevio.task.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import java.util.Calendar
import me.drakeet.multitype.ItemViewBinder

/**
 * Binds an  [DateItem] instance of a day item.
 */
class DateItemBinder : ItemViewBinder<DateItem, DateItemBinder.DateHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DateHolder {
        return DateHolder(inflater.inflate(R.layout.list_item_date_calendar_layout, parent, false))
    }

    override fun onBindViewHolder(holder: DateHolder, item: DateItem) {
        holder.bind(item)
    }

    /**
     * Item view holder for a day item of month calendar.
     */
    class DateHolder(parent: View) : RecyclerView.ViewHolder(parent) {

        private val dateText = parent.findViewById<TextView>(R.id.text_date)
        private val context = parent.context
        /**
         * Read once per holder on first use and reused for every later bind.
         */
        private val currentYear by lazy {
            Calendar.getInstance().get(Calendar.YEAR)
        }

        fun bind(dateItem: DateItem) {
            val dayItem = dateItem.dayItem
            // A curDay of 0 selects the with-today format. The month is stored zero-based, so
            // month 2 and day 14 produce the arguments "3" and "14", followed by the festival
            // text.
            val date = if (dayItem.curDay == 0) {
                context.getString(R.string.task_calendar_format_with_today).format(
                    (dayItem.month + 1).toString(),
                    dayItem.day.toString(),
                    dayItem.festival
                )
            } else {
                // Other days leave the year out when it matches the device's current year.
                // Otherwise they use the with-year format, which puts the year first, ahead of
                // month, day and festival.
                if (dayItem.year == currentYear) context.getString(R.string.task_calendar_format).format(
                    (dayItem.month + 1).toString(),
                    dayItem.day.toString(),
                    dayItem.festival
                ) else context.getString(R.string.task_calendar_format_with_year).format(
                    dayItem.year.toString(), (dayItem.month + 1).toString(),
                    dayItem.day.toString(),
                    dayItem.festival
                )
            }
            dateText.text = date
        }
    }
}
