/*
 * Builds a month-by-month date picker: a header row with previous and next arrows around a month
 * title, a weekday bar, and a pager with one page per month. MonthViewPager maps each page
 * position to a year and month from the config's minimum year, and MonthPagerAdapter creates an
 * IPickMonthView for each page and caches its first-day item. When the user lands on a page, the
 * cached day is passed to DatePickDayListener, which redraws the calendar views and forwards the
 * day to the outer OnDateSelectedListener. The selected day is kept in a companion field shared by
 * every instance.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.util.LruCache
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.calendar.listeners.DayItemSelectionListener
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.DayItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created with an empty pattern, then given the localized pattern from resources in init.
     */
    private val dateFormat = SimpleDateFormat("", Locale.getDefault())
    /**
     * Holds the first day of the month last shown by showMonthTitle, so the title click reports
     * that year and zero-based month.
     */
    internal val calendar = Calendar.getInstance()
    private lateinit var titleTextView: TextView
    private lateinit var weekTitleBar: IWeekTitleBar
    internal lateinit var monthViewPager: MonthViewPager

    private lateinit var calendarConfig: CalendarConfig

    /**
     * Receives only user-driven selections; DatePickDayListener drops calls whose isActioned flag
     * is false.
     */
    internal var selectListener: OnDateSelectedListener? = null

    internal var yearClickListener: OnYearClickListener? = null

    /**
     * The config is parsed first because rowHeight sizes the header and the arrows, and its
     * selection listener must exist before the pager is set up.
     */
    init {
        orientation = VERTICAL
        calendarConfig = CalendarConfig()
        calendarConfig.parseAttributes(context, attrs)
        calendarConfig.dateSelectListener = DatePickDayListener(this)

        dateFormat.applyLocalizedPattern(context.getString(R.string.task_time_format_without_day))

        // The header is one row tall; the two arrows are square rowHeight cells and the title
        // takes the remaining width through weight 1.
        val header = LinearLayout(context)
        header.orientation = LinearLayout.HORIZONTAL
        this.addView(
            header,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calendarConfig.rowHeight)
        )
        val prevMonthView = ImageView(context)
        prevMonthView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        prevMonthView.setImageResource(R.drawable.ic_calendar_arrow_left)
        val prevParams =
            LayoutParams(calendarConfig.rowHeight, calendarConfig.rowHeight)
        // Steps the pager back one page without checking the lower bound.
        prevMonthView.setOnClickListener {
            monthViewPager.currentItem = monthViewPager.currentItem - 1
        }
        header.addView(prevMonthView, prevParams)

        titleTextView = TextView(context)
        titleTextView.gravity = Gravity.CENTER
        titleTextView.setTextColor(calendarConfig.dateTextColor)
        titleTextView.setTextSize(20f)
        val titleParams =
            LayoutParams(0, calendarConfig.rowHeight)
        titleParams.weight = 1f
        // Reports the year and month stored by the last showMonthTitle call, not the page
        // currently being dragged.
        titleTextView.setOnClickListener {
            yearClickListener?.onYearClick(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
        }
        header.addView(titleTextView, titleParams)
        val nextMonthView = ImageView(context)
        nextMonthView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        nextMonthView.setImageResource(R.drawable.ic_calendar_arrow_right)
        val nextParams =
            LayoutParams(calendarConfig.rowHeight, calendarConfig.rowHeight)
        nextMonthView.setOnClickListener {
            monthViewPager.scrollToNextMonth()
        }
        header.addView(nextMonthView, nextParams)

        weekTitleBar = IWeekTitleBar(context, attrs)
        val weekParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        this.addView(weekTitleBar, weekParams)

        // Page changes made by the user update the title through this callback.
        monthViewPager = MonthViewPager(context) { year: Int, month: Int -> showMonthTitle(year, month) }
        val pagerParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        this.addView(monthViewPager, pagerParams)

        // Must run before navigateToMonth or measuring, because the pager's config and adapter are
        // lateinit and only set here.
        monthViewPager.setUp(calendarConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the selection shared through the companion object, so it also clears it for any
        // other instance.
        selectedDay = null
    }

    /**
     * navigateToMonth records the target position before scrolling, so onPageSelected returns
     * early and neither fires a selection nor updates the title; the title is therefore set
     * directly here.
     */
    fun setCurrentDate(year: Int, month: Int, day: Int) {
        selectedDay = DayItem(year, month, day)
        monthViewPager.navigateToMonth(year, month)
        showMonthTitle(year, month)

    }

    fun setOnSelectedListener(listener: OnDateSelectedListener) {
        this.selectListener = listener
    }

    fun setOnYearClickListener(yearClickListener: OnYearClickListener) {
        this.yearClickListener = yearClickListener
    }

    /**
     * Clearing first drops any leftover time fields, then the calendar is set to day 1 of the
     * given zero-based month before it is formatted.
     */
    internal fun showMonthTitle(year: Int, month: Int) {
        calendar.clear()
        calendar[year, month] = 1
        titleTextView.text = dateFormat.format(calendar.timeInMillis)
    }

    interface OnDateSelectedListener {
        fun onDateSelected(selectedDay: DayItem)
    }

    interface OnYearClickListener {
        fun onYearClick(year: Int, month: Int)
    }

    internal class MonthViewPager(
        context: Context,
        val monthChangeCallback: ((year:Int,month:Int) -> Unit)?
    ) : LifecycleViewPager(context) {

        private lateinit var adapter: MonthPagerAdapter

        private lateinit var calendarConfig: CalendarConfig

        /**
         * Position of the last month reached; -1 until the first navigation or page selection.
         */
        private var currentPosition = -1

        /**
         * With minYear 2000, May 2003 (month 4) maps to (2003 - 2000) * 12 + 4 = 40.
         */
        fun navigateToMonth(year: Int, month: Int) {
            // One page per month, counted from January of the minimum year
            val position: Int = (year - calendarConfig.minYear) * 12 + month
            // Skips a repeat request for the month already shown.
            if (currentPosition == position) return
            currentPosition = position
            setCurrentItem(position, true)
        }

        fun setUp(calendarConfig: CalendarConfig) {
            this.calendarConfig = calendarConfig
            // With minYear 2000 and maxYear 2010 this gives 120 pages, January 2000 to December
            // 2009.
            val monthCount = (calendarConfig.maxYear - calendarConfig.minYear) * 12

            // When a page finishes loading its data, only the page currently shown reports its
            // day, and with isActioned false, so views redraw but the outer listener is not
            // called.
            adapter = MonthPagerAdapter(calendarConfig) { position, dayItem ->
                if (position == currentItem) {
                    if (dayItem != null) {
                        this.calendarConfig.dateSelectListener?.onDaySelected(dayItem,false)
                    }
                }
            }
            setAdapter(adapter)
            // Setting the count calls notifyDataSetChanged, so the pages are built once the
            // adapter is attached.
            adapter.setMonthCount(monthCount)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Runs on user swipes and arrow clicks; the day cached for the new page is sent
                // with isActioned true, and nothing is sent if that page's data has not loaded or
                // was evicted.
                override fun onPageSelected(position: Int) {
                    if(position == currentPosition) return
                    val day = adapter.getDayItem(position)
                    if (day != null) {
                        calendarConfig.dateSelectListener?.onDaySelected(day,true)
                    }
                    // Reverses the position formula: position 40 with minYear 2000 gives year
                    // 2003, month 4.
                    val year = this@MonthViewPager.calendarConfig.minYear + position / 12
                    val month = position % 12
                    monthChangeCallback?.invoke(year, month)
                    currentPosition = position
                }
            })
        }

        fun scrollToNextMonth() {
            val pos = currentItem + 1
            if (pos > adapter.count) return
            setCurrentItem(pos, true)
        }

        /**
         * Called by DatePickDayListener on each selection so every month page redraws.
         */
        fun refreshAllViews() {
            invalidateCalendarViews(this)
        }

        // Walks the view tree and redraws every calendar view in it
        private fun invalidateCalendarViews(parent: ViewGroup) {
            var i = 0
            val len = parent.childCount
            while (true) {
                val view = parent.getChildAt(i)
                if (view is ViewGroup) {
                    invalidateCalendarViews(view)
                } else if (view is IBaseCalendarView) {
                    view.postInvalidate()
                }
                if (i == len) break
                i++
            }
        }

        /**
         * Forces the pager to the full given width and exactly six day rows high, so with
         * dayCellHeight 40 the pager is 240 pixels tall whatever the page contents.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val hms = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY
            )
            val vms = MeasureSpec.makeMeasureSpec(
                calendarConfig.dayCellHeight * 6,
                MeasureSpec.EXACTLY
            )
            super.onMeasure(hms, vms)
        }

    }

    /**
     * Each page is built on demand from its position; nothing is recycled, and destroyItem just
     * removes the view.
     */
    private class MonthPagerAdapter(
        private val calendarConfig: CalendarConfig,
        val callback: (position: Int, dayItem: DayItem?) -> Unit
    ) : PagerAdapter() {

        private var monthCount = 0
        /**
         * Holds the first-day item for at most 10 page positions; older entries are evicted.
         */
        private val dayCache = LruCache<Int, DayItem>(10)


        /**
         * Returns null for a page whose data has not arrived or whose entry was evicted or
         * removed.
         */
        fun getDayItem(index: Int): DayItem? {
            return dayCache[index]
        }

        fun setMonthCount(monthCount: Int) {
            this.monthCount = monthCount
            notifyDataSetChanged()
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            val view = any as IBaseCalendarView
            container.removeView(view)
        }

        override fun getCount(): Int {
            return monthCount
        }

        /**
         * Uses the same position mapping as MonthViewPager: position / 12 years after minYear,
         * with position % 12 as the month.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val year: Int = calendarConfig.minYear + position / 12
            val month = position % 12
            val calendarView = IPickMonthView(container.context)
            calendarView.tag = position
            calendarView.setOnCellClickListener(calendarConfig.dateSelectListener)
            calendarView.setOnDataChangedListener { dayItems:List<DayItem> ->
                val dayItem = dayItems.find { it.year == year && it.month == month && it.day == 1 }
                callback.invoke(position, dayItem)
                // Caches the result after the callback runs; a null result clears the entry.
                if (dayItem != null) dayCache.put(position,dayItem) else dayCache.remove(position)
            }
            calendarView.setUp(year, month, 1, 6, calendarConfig)
            container.addView(calendarView)
            return calendarView
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity with the view is
         * the match.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }
    }

    /**
     * Gets every selection from both the month cells and the pager, always triggers a redraw, and
     * forwards the day only when isActioned is true.
     */
    internal class DatePickDayListener(private val parent: DatePickCalendarView) :
        DayItemSelectionListener {

        override fun onDaySelected(dayItem: DayItem,isActioned:Boolean) {
            parent.monthViewPager.refreshAllViews()
            if (parent.selectListener != null) {
                if(isActioned){
                    parent.selectListener!!.onDateSelected(dayItem)
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all DatePickCalendarView instances, set by setCurrentDate and cleared when any
         * instance detaches.
         */
        var selectedDay: DayItem? = null
    }
}
