/*
 * Hosts a month pager and, in week mode, a week pager stacked inside one FrameLayout, and sends
 * their date events to the listeners set on this view. The constructor wires three forwarders into
 * calendarConfig. Pager taps pass through cellClickForwarder, which stores the day in
 * CalendarDateHelper, notifies onCellClickListener and redraws both pagers through refreshPagers.
 * No pager exists until switchToWeekMode or switchToMonthMode runs. Both modes rebuild the
 * children from scratch, and in week mode weekTypeWeek decides whether the week pager covers the
 * month pager.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.calendar.listeners.DateRangeListener
import app.calendar.listeners.DayItemSelectionListener
import app.calendar.listeners.TaskItemSelectionListener
import com.evernote.client.tracker.Tracker
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.DayItem
import java.util.Calendar

class CalendarView : FrameLayout {
    /**
     * Created only by ensureMonthPager and reused after that, so it stays null until a mode switch
     * runs.
     */
    private var monthPager: IMonthViewPager? = null
    private var weekPager: IWeekViewPager? = null
    /**
     * True while setWeekExpanded has put the week pager on top. While it is true, the week pager's
     * offset callback leaves the month pager alone, and syncMonthTranslation is allowed to act.
     */
    private var weekTypeWeek = false

    // viewMode: 0 = 周视图, 1 = 月视图
    lateinit var calendarConfig: CalendarConfig

    /**
     * Called by every date callback in this view, after the pagers have reported a day.
     */
    var onCellClickListener: DayItemSelectionListener? = null

    var onLongPressListener: DateRangeListener? = null

    var onItemClickListener: TaskItemSelectionListener? = null


    /**
     * Builds the month pager once with two callbacks. The first is tracked as "slide_month" and
     * refreshes both pagers. The second only reports a day.
     */
    private fun ensureMonthPager() {
        if (monthPager == null) {
            val context = context
            monthPager = IMonthViewPager(
                context,
                { year: Int, month: Int, day: Int ->
                    val todayCalendar = Calendar.getInstance()
                    val todayYear = todayCalendar[Calendar.YEAR]
                    val todayMonth = todayCalendar[Calendar.MONTH]

                    // Reopens the scroll layout only when the reported year or month differs from
                    // today's. restoreMonthlyScroll also does nothing outside month mode.
                    if (todayYear != year || todayMonth != month) restoreMonthlyScroll()
                    // The stored selection takes priority. The reported date is used only when
                    // nothing is stored, and it is not saved back to CalendarDateHelper.
                    val tmp = CalendarDateHelper.selectedDay() ?: DayItem(year, month, day)
                    onCellClickListener?.onDaySelected(tmp, false)
                    refreshPagers()
                    //当滑动月日历时，请调用当前calendarView的此方法即可刷新两个pager的ui
                    if (calendarConfig.viewMode == 0) {
                        Tracker.trackEvent("calendar_view", "date", "slide_month", null)
                    } else {
                        Tracker.trackEvent("calendar_month", "date", "slide_month", null)
                    }
                },
                { year: Int, month: Int, day: Int ->
                    val tmp = CalendarDateHelper.selectedDay() ?: DayItem(year, month, day)
                    onCellClickListener?.onDaySelected(tmp, false)
                })

            // Needs calendarConfig, which the constructor has already assigned.
            monthPager!!.setUp(calendarConfig)
        }
        // Adds the pager only when no child tagged MONTH_PAGER_TAG is found, so repeated calls do
        // not add it twice.
        if (findViewWithTag<View?>("MONTH_PAGER_TAG") == null) {
            addView(monthPager)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Kotlin runs the property initializers, including the forwarders declared at the end, before
     * this body. That means they are already non-null when they are stored into the config.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        // 初始化日历配置
        val config = CalendarConfig()
        config.parseAttributes(context, attrs)
        calendarConfig = config

        // 点击事件转发
        config.dateSelectListener = cellClickForwarder
        config.cellLongPressListener = longPressForwarder
        config.monthPickListener = itemClickForwarder
    }

    /**
     * Acts only in month mode and only inside a CalendarScrollLayout. It animates the layout open
     * with 200 as the duration argument.
     */
    private fun restoreMonthlyScroll() {
        val parent = getParent()
        if (calendarConfig.viewMode == 1 && parent is CalendarScrollLayout) {
            parent.animateOpen(200)
            Tracker.trackEvent("calendar_month", "date", "restore_monthly", null)
        }
    }

    /**
     * Same guards as restoreMonthlyScroll but closes the layout, and sends no tracking event.
     */
    private fun collapseMonthlyScroll() {
        val parent = getParent()
        if (calendarConfig.viewMode == 1 && parent is CalendarScrollLayout) {
            parent.animateClose(200)
        }
    }

    /**
     * Toggles the layout: content at the top collapses it, otherwise it reopens. Both branches
     * still require month mode.
     */
    private fun onMonthClickScroll() {
        val parent = getParent()
        if (parent is CalendarScrollLayout) {
            if (parent.isContentAtTop()) {
                collapseMonthlyScroll()
            } else {
                restoreMonthlyScroll()
            }
        }
    }

    /**
     * Before the month pager exists, falls back to the configured day cell height.
     */
    val monthPagerHeight: Float
        get() {
            val b = monthPager
            if (b != null) {
                return b.updateCellHeight()
            }
            return calendarConfig.dayCellHeight.toFloat()
        }

    val monthPagerOffset: Float
        get() {
            val b: IMonthViewPager? = monthPager

            if (b != null) {
                return b.getBottomOffset()
            }
            return 0f
        }

    /**
     * Does nothing unless the week pager is expanded. It then pins the month pager at its full
     * bottom offset, and skips the call when the translation already matches.
     */
    fun syncMonthTranslation() {
        if (!weekTypeWeek) {
            return
        }
        val offset = if (monthPager != null) monthPager!!.getBottomOffset() else 0f
        if (monthPager != null && monthPager!!.translationY != offset) {
            if (monthPager == null) {
                return
            }
            monthPager!!.setTranslationY(offset)
        }
    }

    /**
     * Always moves the month pager. The week pager scrolls and redraws only while it is visible.
     * Neither the selection store nor any listener is updated.
     */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        if (monthPager != null) {
            monthPager!!.setMonth(year, month, day)
        }
        if (weekPager != null && weekPager!!.getVisibility() == VISIBLE) {
            weekPager!!.scrollToDate(
                year,
                month,
                day,
                true
            )
            weekPager!!.refresh()
        }
    }

    /**
     * Works only in week mode and returns early when the state is unchanged. The collapsed month
     * pager becomes transparent but keeps its place in layout.
     */
    fun setWeekExpanded(expand: Boolean) {
        if (calendarConfig.viewMode == 0) {
            if (weekTypeWeek == expand) return
            this.weekTypeWeek = expand

            if (expand) {
                weekPager?.isVisible = true
                weekPager?.bringToFront()
                monthPager?.setAlpha(0f)
            } else {
                weekPager?.isVisible = false
                monthPager?.bringToFront()
                monthPager?.setAlpha(1f)
            }
        }
    }


    /**
     * Scrolls the week pager to today in week mode. It does not change the pager's visibility.
     */
    fun hideWeekPager() {
        if (calendarConfig.viewMode == 0) {
            weekPager?.scrollToToday(false)
        }
    }


    /**
     * Clears every child and re-adds only the month pager. The week pager stays detached, though
     * its adapter is still refreshed.
     */
    fun switchToMonthMode(showLunar: Boolean) {
        calendarConfig.viewMode = 1
        calendarConfig.isShowLunarDate = showLunar
        removeAllViews()
        ensureMonthPager()
        if (findViewWithTag<View?>("WEEK_PAGER_TAG") != null) {
            removeView(weekPager)
        }
        monthPager?.requestLayout()
        if (weekPager != null) weekPager!!.refreshAdapter()
    }

    fun refreshPagers(changeViewModel: Boolean = false) {
        weekPager?.refresh(changeViewModel)
        monthPager?.refreshViews(changeViewModel)
    }


    /**
     * Height always follows the month pager, or the day cell height when no month pager exists.
     * The week pager is measured but never sets the height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (weekPager != null) weekPager!!.measure(widthMeasureSpec, heightMeasureSpec)

        if (monthPager != null) monthPager!!.measure(widthMeasureSpec, heightMeasureSpec)

        val sameSize = (if (monthPager != null) monthPager!!.getMeasuredHeight() else calendarConfig.dayCellHeight)
        setMeasuredDimension(width, sameSize)
    }

    /**
     * offset scales the bottom offset. For example, 0.5 with a bottom offset of 300 gives
     * translationY 150.
     */
    fun setMonthOffset(offset: Float) {
        if (monthPager != null) {
            monthPager!!.setTranslationY(monthPager!!.getBottomOffset() * offset)
        }
    }

    /**
     * hideWeekPager also sets isEnableSelection. The week pager is added before the month pager,
     * so the month pager is drawn above it until setWeekExpanded changes the order.
     */
    fun switchToWeekMode(showLunar: Boolean = true, hideWeekPager: Boolean = true) {
        calendarConfig.viewMode = 0
        calendarConfig.isShowLunarDate = showLunar
        calendarConfig.isEnableSelection = hideWeekPager
        removeAllViews()
        if (weekPager == null) {
            // The first callback drags the month pager by a fraction of its bottom offset, but
            // only while collapsed. The second syncs both pagers to the picked date and notifies
            // the listener, without storing the selection.
            weekPager = IWeekViewPager(context, { offset ->
                // 是否已弹出高度
                if (!weekTypeWeek) {
                    monthPager!!.setTranslationY(
                        monthPager!!.getBottomOffset() * offset
                    )
                }
            }, { y, m, d ->
                if (weekPager != null) {
                    weekPager!!.scrollToDate(y, m, d, true)
                    weekPager!!.refresh()
                }
                monthPager!!.setMonth(y, m, d)
                onCellClickListener?.onDaySelected(DayItem(y, m, d), false)
                refreshPagers()
            })
            weekPager!!.setUp(calendarConfig)
        }
        if (findViewWithTag<View?>("WEEK_PAGER_TAG") == null) {
            addView(weekPager)
        }
        ensureMonthPager()
        monthPager?.requestLayout()
        weekPager?.refreshAdapter()
        // 默认
        weekPager?.isVisible = !hideWeekPager
    }

    /**
     * The forwarders pass events to whichever listener is currently set, so listeners can be
     * replaced after construction.
     */
    private val itemClickForwarder = object : TaskItemSelectionListener {
        override fun onTaskItemSelected(item: CalendarItem, changeViewModel: Boolean) {
            onItemClickListener?.onTaskItemSelected(item, changeViewModel)
        }
    }

    private val longPressForwarder = object : DateRangeListener {
        override fun onRangeSelected(start: Long, end: Long) {
            onLongPressListener?.onRangeSelected(start, end)
        }
    }

    private val cellClickForwarder = object : DayItemSelectionListener {
        override fun onDaySelected(item: DayItem, changeViewModel: Boolean) {
            // Only items with curMonth equal to 0 affect the scroll layout. Tapping the day that
            // is already selected toggles the layout; any other day collapses it.
            if (item.curMonth == 0) {
                if (item == CalendarDateHelper.selectedDay()) {
                    onMonthClickScroll()
                } else {
                    collapseMonthlyScroll()
                }
            }
            // The day is stored before notifying, so both the listener and refreshPagers see the
            // new selection.
            CalendarDateHelper.setSelectedDay(item)
            onCellClickListener?.onDaySelected(item, changeViewModel)
            refreshPagers()
            //当点击日历时，请调用当前calendarView的此方法即可刷新两个pager的ui

            if (calendarConfig.viewMode == 0) {
                Tracker.trackEvent("calendar_view", "date", "click_date", null)
            } else {
                Tracker.trackEvent("calendar_month", "date", "click_date", null)
            }
        }
    }
}
