/*
 * Shows a horizontally paged calendar with one page per week, covering every week that touches the
 * configured minYear to maxYear. setUp must run first: it stores the config, sizes the
 * WeekViewAdapter, and registers the page listener and a lifecycle observer that jumps to today on
 * resume. The adapter builds an IListCalendarView for each page and caches that page's day items
 * when the view reports them; only the current page's items go on to onWeekItemsLoaded. A swipe or
 * a scrollToDate call fires onPageSelected, which picks a day in the new week and reports it. Each
 * page's week start comes from the same anchor: January 1 of minYear, moved back to
 * firstDayOfWeek.
 */
package com.obnevio.task.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem
import kotlinx.coroutines.cancel
import java.util.Calendar

/**
 * Week pager built in code with its listeners passed to the constructor; it has no (Context,
 * AttributeSet) constructor, so it cannot be inflated from XML, and the ViewConstructor lint check
 * is suppressed.
 */
@SuppressLint("ViewConstructor")
class IWeekViewPager(
        context: Context,
        /** Told the fraction (0..1) of the month pager's travel while the week pager is dragged open or shut. */
        private val onOffsetListener: ((offset: Float) -> Unit)?,
        private val onDaySelectedListener: ((year: Int, month: Int, day: Int) -> Unit)?,
        /** Today picked automatically when a page shows it; by default handled like a picked day. */
        private val onCurrentDayListener: ((year: Int, month: Int, day: Int) -> Unit)? = onDaySelectedListener
) : LifecycleViewPager(context) {

    /** Passes the travel fraction of an open/close drag to the offset listener. */
    fun notifyOffset(offset: Float) {
        // Out-of-range values are clamped before reaching the listener, e.g. 1.3 arrives as 1.0
        // and -0.2 as 0.0.
        onOffsetListener?.invoke(offset.coerceIn(0f, 1f))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Assigned by setUp; measuring, scrolling or a page change before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendarConfig: CalendarConfig

    /**
     * Last page handled by onPageSelected; it starts at 0, so selecting page 0 first, or scrolling
     * to a date on page 0, triggers nothing.
     */
    private var selectedPage: Int = 0

    /**
     * Day-of-month hint left by scrollToDate for the next page change; 0 means no hint, and
     * onCurrentDayChanged resets it to 0 after use.
     */
    private var selectedDay: Int = 0


    /**
     * Walks the view tree depth-first; a child that is a ViewGroup is only descended into, and
     * only leaf IBaseCalendarView children are refreshed. They either reload their data or are
     * just redrawn.
     */
    private fun refreshChildren(vg: ViewGroup, adapterChanged: Boolean) {
        for (i in 0..vg.childCount) {
            val v = vg.getChildAt(i)
            if (v is ViewGroup) {
                refreshChildren(v, adapterChanged)
            } else if (v is IBaseCalendarView) {
                if (adapterChanged) {
                    v.onDataChanged()
                } else {
                    v.postInvalidate()
                }
            }
        }
    }

    private lateinit var adapter: WeekViewAdapter

    fun setUp(config: CalendarConfig) {
        calendarConfig = config

        val fromTimeInMills: Long
        val toTimeInMills: Long
        val fromYear = config.minYear
        val toYear = config.maxYear
        //开始时间
        val firstDayOfWeek = config.firstDayOfWeek
        val tmpCalendar = Calendar.getInstance()
        tmpCalendar.firstDayOfWeek = firstDayOfWeek
        tmpCalendar[fromYear, Calendar.JANUARY, 1, 0, 0] = 0
        tmpCalendar[Calendar.MILLISECOND] = 0
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this gives how many days January 1 lies
        // past the week start. E.g. with firstDayOfWeek Monday (2), Wednesday January 1, 2025 (4)
        // gives (4+7-2)%7 = 2, so the start moves back to Monday, December 30.
        val moveFrom = (tmpCalendar[Calendar.DAY_OF_WEEK] + 7 - firstDayOfWeek) % 7
        if (moveFrom > 0) {
            tmpCalendar.add(Calendar.DAY_OF_MONTH, -moveFrom)
        }
        fromTimeInMills = tmpCalendar.timeInMillis

        //结束时间
        val tmpCalendarTo = Calendar.getInstance()
        tmpCalendarTo.firstDayOfWeek = firstDayOfWeek
        tmpCalendarTo[toYear, Calendar.DECEMBER, 31, 0, 0] = 0
        tmpCalendarTo[Calendar.MILLISECOND] = 0
        // Days from December 31 forward to the last day of its week, 0..6. E.g. Monday-first with
        // Wednesday December 31, 2025: 6-(4+7-2)%7 = 4, ending on Sunday, January 4.
        val moveTo = 6 - (tmpCalendarTo[Calendar.DAY_OF_WEEK] + 7 - firstDayOfWeek) % 7
        if (moveTo > 0) {
            tmpCalendarTo.add(Calendar.DAY_OF_MONTH, moveTo)
        }
        toTimeInMills = tmpCalendarTo.timeInMillis

        // 604800000 ms = one week
        var weekCount = 0
        if (toTimeInMills != 0L && fromTimeInMills < toTimeInMills) {
            // The span runs from the first week's start to the last week's final day, one day
            // short of whole weeks, so the integer division plus one gives the week count. E.g.
            // Sunday-first for 2024: December 31, 2023 to January 4, 2025 is 370 days, so 370/7 =
            // 52, plus 1 gives 53 pages.
            weekCount = ((toTimeInMills - fromTimeInMills) / 604800000L + 1).toInt()
        }

        adapter = WeekViewAdapter(config
        ) { index, items ->
            if (index == currentItem) {
                onWeekItemsLoaded(index, items)
            }
        }
        setAdapter(adapter)
        adapter.setPageCount(weekCount)

        addOnPageChangeListener(pageChangeListener)

        // Runs on every lifecycle event: when the state is at least RESUMED it jumps to today
        // without animation, and otherwise it cancels the coroutine scope tied to this view's
        // lifecycle.
        lifecycleRegistry.addObserver(LifecycleEventObserver { source, event ->
            runCatching {
                if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    scrollToToday(false)
                } else {
                    runCatching { lifecycleScope.cancel() }
                }
            }
        })
    }


    private fun onWeekItemsLoaded(index: Int, items: List<DayItem>) {
        runCatching {
            // An empty list gives earliest 0 and latest one day, so no item can match below.
            val earliest = items.minByOrNull { it.timeInMills }?.timeInMills ?: 0L
            // 86400000 ms = one day
            val latest = (items.maxByOrNull { it.timeInMills }?.timeInMills ?: 0L) + 86400000L

            val today = CalendarDateHelper.getTodayItem()
            // If the helper has no today item, or today falls outside this week's span, the day on
            // this page with today's month and day-of-month (if any) is selected and reported
            // through onCurrentDayListener.
            if (CalendarDateHelper.getTodayItem() == null || today == null || today.timeInMills !in earliest..latest) {
                val todayCal = Calendar.getInstance()
                todayCal.timeInMillis = CalendarDateHelper.getTodayMillis()
                val month = todayCal.get(Calendar.MONTH)
                val day = todayCal.get(Calendar.DAY_OF_MONTH)
                items.firstOrNull { it.day == day && it.month == month }?.let {
                    CalendarDateHelper.selectDay(it)
                    onCurrentDayListener?.invoke(it.year, it.month, it.day)
                }
            }
        }
        // Redraws the pages without reloading their data, even if the selection block above
        // failed.
        refreshChildren(this, false)
    }

    private fun onCurrentDayChanged(position: Int) {
        runCatching {
            val startYear = calendarConfig.minYear
            val firstDayOfWeek = calendarConfig.firstDayOfWeek

            val gmtCalendar = Calendar.getInstance()
            gmtCalendar.firstDayOfWeek = firstDayOfWeek

            val fromCalendar = Calendar.getInstance()
            fromCalendar.firstDayOfWeek = firstDayOfWeek
            fromCalendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0)
            fromCalendar.set(Calendar.MILLISECOND, 0)
            val offset = (fromCalendar.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
            if (offset > 0) {
                fromCalendar.add(Calendar.DAY_OF_MONTH, -offset)
            }

            gmtCalendar.timeInMillis = fromCalendar.timeInMillis
            // Rebuilds the same week start that the adapter uses for this position, so the
            // selected day lines up with that page's items.
            gmtCalendar.add(Calendar.WEEK_OF_MONTH, position)
            val weekStart = gmtCalendar.timeInMillis
            // With no hint from scrollToDate, the default is the first day of the new week.
            if (selectedDay == 0) {
                selectedDay = gmtCalendar.get(Calendar.DAY_OF_MONTH)
            }
            // Comes from the adapter cache; a page whose view has not reported its data yet gives
            // an empty list, and nothing is selected.
            val items = adapter.getItems(position)

            gmtCalendar.add(Calendar.DAY_OF_MONTH, 7)
            val weekEnd = gmtCalendar.timeInMillis
            val now = System.currentTimeMillis()
            gmtCalendar.timeInMillis = now
            val nowDay = gmtCalendar[Calendar.DAY_OF_MONTH]

            // If today lies in this week, today wins over both the hint and the default.
            if (now in weekStart until weekEnd) {
                selectedDay = nowDay
            }
            items.find {
                // Matches on day-of-month only; within one week each day-of-month occurs once,
                // because a week spans fewer than 28 days.
                it.day == selectedDay
            }?.let {
                CalendarDateHelper.selectDay(it)
                onDaySelectedListener?.invoke(it.year, it.month, it.day)
            }
            // Clears the hint so that a later swipe falls back to the week's first day.
            selectedDay = 0
        }
    }

    private val pageChangeListener = object : OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Fires only for a real change of page, so re-selecting the stored page does not
            // re-report a day.
            if (selectedPage != position) {
                onCurrentDayChanged(position)
                selectedPage = position
            }
        }
    }

    /**
     * Today comes from CalendarDateHelper.getTodayMillis rather than the system clock.
     */
    fun scrollToToday(immediate: Boolean) {
        val todayCal = Calendar.getInstance()
        todayCal.timeInMillis = CalendarDateHelper.getTodayMillis()
        scrollToDate(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH), immediate)
    }

    fun scrollToDate(year: Int, month: Int, day: Int, immediate: Boolean) {
        val startYear = calendarConfig.minYear
        val firstDayOfWeek = calendarConfig.firstDayOfWeek

        val fromCalendar = Calendar.getInstance()
        fromCalendar.firstDayOfWeek = firstDayOfWeek
        fromCalendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0)
        fromCalendar.set(Calendar.MILLISECOND, 0)
        val offset = (fromCalendar.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
        if (offset > 0) {
            fromCalendar.add(Calendar.DAY_OF_MONTH, -offset)
        }
        val timeFrom = fromCalendar.timeInMillis

        val specialCalendar = Calendar.getInstance()
        // Uses a default-zone Calendar with no firstDayOfWeek; only its midnight instant is
        // needed.
        specialCalendar[year, month, day, 0, 0] = 0
        specialCalendar[Calendar.MILLISECOND] = 0
        val timeTo = specialCalendar.timeInMillis

        var index = 0
        // A date on or before the aligned start of minYear stays on page 0.
        if (timeTo > timeFrom) {
            if (timeTo != 0L && timeFrom < timeTo) {
                // Same week-count formula as setUp minus one, giving a zero-based page; e.g. a
                // date 10 days after the aligned start gives 10/7+1-1 = 1. A half-day margin
                // (43200000 ms) absorbs a DST hour lost inside the span.
                index = ((timeTo - timeFrom + 43200000L) / 604800000L + 1).toInt()
            }
            index -= 1
        }

        // The hint is stored only when the page will change, because onPageSelected, triggered by
        // setCurrentItem, is what consumes it; the immediate flag goes to setCurrentItem as its
        // smoothScroll argument.
        if (selectedPage != index) {
            this.selectedDay = day
            setCurrentItem(index, immediate)
        }
    }

    fun refreshAdapter() {
        // Forces the pager to drop and rebuild every live page; see getItemPosition.
        adapter.setRefreshing(true)
    }

    fun refresh(fromAdapter: Boolean = false) {
        // Pass true to make calendar views reload their data, or false to just redraw them.
        refreshChildren(this, fromAdapter)
    }

    override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
    ) {
        // Height is forced to exactly one day cell, whatever the parent offers; width is measured
        // as usual.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(calendarConfig.dayCellHeight, MeasureSpec.EXACTLY))
    }

    /**
     * Creates one IListCalendarView for each week page and keeps each page's day items while that
     * page exists.
     */
    class WeekViewAdapter(
            private val calendarConfig: CalendarConfig,
            val itemsCallback: (index: Int, items: List<DayItem>) -> Unit
    ) : PagerAdapter() {

        private var pageCount = 0

        /**
         * Keyed by page position; filled when a page's view reports its data and cleared in
         * destroyItem.
         */
        private val itemCache = mutableMapOf<Int, List<DayItem>>()


        fun getItems(index: Int): List<DayItem> {
            return itemCache[index] ?: emptyList()
        }

        private var refreshing = false

        fun setRefreshing(refresing: Boolean) {
            // The flag is only true during this notifyDataSetChanged call, so only that pass sees
            // POSITION_NONE and recreates the pages.
            this.refreshing = refresing
            notifyDataSetChanged()
            this.refreshing = false
        }

        override fun getItemPosition(obj: Any): Int {
            return if (refreshing) POSITION_NONE else super.getItemPosition(obj)
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            val itemView = any as IBaseCalendarView
            // Dropping the cache entry makes getItems return an empty list for pages that are no
            // longer held.
            itemCache.remove(position)
            container.removeView(itemView)
        }

        override fun getCount(): Int {
            return pageCount
        }

        fun setPageCount(count: Int) {
            this.pageCount = count
            // Called from setUp after setAdapter; until then the count is 0 and no pages exist.
            notifyDataSetChanged()
        }

        override fun instantiateItem(container: ViewGroup, position: Int
        ): Any {
            val startYear = calendarConfig.minYear
            val firstDayOfWeek = calendarConfig.firstDayOfWeek

            val gmtCalendar = Calendar.getInstance()
            gmtCalendar.firstDayOfWeek = firstDayOfWeek

            val fromCalendar = Calendar.getInstance()
            fromCalendar.firstDayOfWeek = firstDayOfWeek
            fromCalendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0)
            fromCalendar.set(Calendar.MILLISECOND, 0)
            val offset = (fromCalendar.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
            if (offset > 0) {
                fromCalendar.add(Calendar.DAY_OF_MONTH, -offset)
            }

            gmtCalendar.timeInMillis = fromCalendar.timeInMillis
            // Adds whole weeks to the aligned start, e.g. position 3 from a December 30 start
            // lands on January 20.
            gmtCalendar.add(Calendar.WEEK_OF_MONTH, position)
            val selectedYear = gmtCalendar.get(Calendar.YEAR)
            val selectedMonth = gmtCalendar.get(Calendar.MONTH)
            val selectedDay = gmtCalendar.get(Calendar.DAY_OF_MONTH)

            val context = container.context
            val calendarView = IListCalendarView(context)
            // The tag holds the page position.
            calendarView.tag = position
            // When the view reports its items, they are cached first and then passed to the
            // callback, so getItems already sees them.
            calendarView.setOnDataChangedListener {
                itemCache[position] = it
                itemsCallback(position, it)
            }
            calendarView.setOnCellClickListener(calendarConfig.dateSelectListener)
            calendarView.setUp(
                    selectedYear, selectedMonth,
                    selectedDay,
                    1,
                    calendarConfig
            )
            container.addView(calendarView)
            return calendarView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are the views themselves, so identity is the test.
            return view == obj
        }
    }
}
