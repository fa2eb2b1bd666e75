/*
 * Pages through months, one per page, where page index = (year - minYear) * 12 + month, so page 0
 * is month 0 of minYear. setUp has to run before anything else: it fills the lateinit
 * calendarConfig and monthAdapter, sets the page count and registers the page listener. Selecting
 * a page resizes the pager (animated in list mode with lunar dates) and picks a day in the new
 * month. A month view that reports its items stores them in the adapter, and for the shown page
 * onMonthItemsLoaded picks the selected day. selectDay carries a day asked for by setMonth until
 * one of these two paths finds it among loaded items and resets it to 0.
 */
package com.obnevio.task.calendar.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem
import java.util.Calendar

/**
 * 月份切换
 */
@SuppressLint("ViewConstructor")
class IMonthViewPager(
    context: Context,
    private val onDateSelected: ((Int, Int, Int) -> Unit)?,
    private val onDayClicked: ((Int, Int, Int) -> Unit)?
) : LifecycleViewPager(context) {


    private lateinit var monthAdapter: MonthViewPagerAdapter

    private val calendar = Calendar.getInstance()

    /**
     * Total number of pages, e.g. maxYear minus minYear of 2 gives 24.
     */
    private var monthOffset: Int = 0

    lateinit var calendarConfig: CalendarConfig
    //当前页
    private var currentPage = 0

    //页面高度，动画效果
    private var pageHeight = 0

    //记录行高度
    private var cellHeight = 0

    /**
     * Day number asked for by setMonth; 0 means nothing is pending.
     */
    private var selectDay: Int = 0

    /**
     * 切换动画
     */
    private val animator: ObjectAnimator by lazy {
        // The animator has no target; each frame copies the animated value into pageHeight and
        // requests layout, so onMeasure applies it.
        ObjectAnimator().apply {
            addUpdateListener {
                pageHeight = it.animatedValue as Int
                requestLayout()
            }
        }
    }


    /**
     * With lunar dates shown, returns the number of weeks in the page's month from the shared
     * calendar, whose first day of week setUp fixes; position 0 is swapped for the current item.
     * Otherwise every month counts as 6 rows.
     */
    private fun getRowCount(position: Int): Int {
        if (calendarConfig.isShowLunarDate) {
            val offsetPosition = if (position == 0) getCurrentItem() else position
            val year = calendarConfig.minYear + offsetPosition / 12
            val month = offsetPosition % 12
            calendar[year, month] = 1
            return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
        } else {
            return 6
        }

    }

    /**
     * Walks the view tree: ViewGroups are descended into, and IBaseCalendarView children reload
     * their data when force is true or are only repainted otherwise. The ViewGroup case is tested
     * first, so a view that is both is only descended.
     */
    private fun refreshChildren(container: ViewGroup, force: Boolean) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            when {
                child is ViewGroup -> refreshChildren(child, force)
                child is IBaseCalendarView -> if (force) child.onDataChanged() else child.postInvalidate()
            }
        }
    }

    /**
     * 在周视图情况，日期以选中日期的行置顶
     */
    fun getPageTopOffset(): Float {
        // In modes other than 0 and 1 the page is shifted by the rows above the selected week,
        // e.g. third week with cellHeight 120 gives 240.
        return when (calendarConfig.viewMode) {
            0, 1 -> 0f
            else -> {
                val startTime = CalendarDateHelper.getSelectedTime()
                val firstDayOfWeek: Int = calendarConfig.firstDayOfWeek
                val calendar = Calendar.getInstance().apply {
                    setFirstDayOfWeek(firstDayOfWeek)
                    timeInMillis = startTime
                }
                val childRowCount = calendar.get(Calendar.WEEK_OF_MONTH) - 1
                (cellHeight * childRowCount).toFloat()
            }
        }
    }

    /**
     * 更新行高度
     * @return Float
     */
    fun updateCellHeight(): Float {
        // Mode 1 divides the measured height by the current month's rows, e.g. 720 / 6 = 120;
        // other modes use the fixed dayCellHeight. onMeasure and updatePageHeight multiply by
        // cellHeight, which stays 0 until this runs.
        cellHeight = when (calendarConfig.viewMode) {
            1 -> measuredHeight / getRowCount(0)
            else -> calendarConfig.dayCellHeight
        }
        return cellHeight.toFloat()
    }

    /**
     * 视图高度减去一行的高度
     */
    fun getBottomOffset(): Float {
        return (measuredHeight - cellHeight).toFloat()
    }

    /**
     * 全量刷新
     */
    fun refresh() {
        // With forceReload set, getItemPosition returns POSITION_NONE for every page, so all pages
        // are rebuilt.
        monthAdapter.reloadAll(true)
    }


    fun refreshViews(isDataChanged: Boolean) {
        refreshChildren(this, isDataChanged)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height2 = MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Mode 1 follows the height offered by the parent; other modes size from the row count
        // only while pageHeight is still 0, after which updatePageHeight and the animator own it.
        // Both sizes are passed as EXACTLY.
        if (calendarConfig.viewMode == 1) {
            //随Panel自适应
            pageHeight = height2
        } else if (pageHeight == 0) {
            //第一次绘制的时候，根据月份的总行数设置高度
            pageHeight = cellHeight * getRowCount(0)
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                pageHeight,
                MeasureSpec.EXACTLY
            )
        )
    }


    /**
     * 月份页面适配器
     */
    class MonthViewPagerAdapter(
        private val calendarConfig: CalendarConfig,
        val onItemsLoaded: (Int, List<DayItem>) -> Unit
    ) : PagerAdapter() {
        private var pageCount = 0

        private var forceReload = false

        /**
         * Loaded items per page, filled by each view's data listener and dropped in destroyItem,
         * so itemsForPage returns an empty list for a page that is not loaded.
         */
        private val dayItems = mutableMapOf<Int, List<DayItem>>()


        fun setCount(pageCount: Int) {
            this.pageCount = pageCount
            notifyDataSetChanged()
        }

        fun itemsForPage(pageIndex: Int) = dayItems[pageIndex] ?: emptyList()

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as IBaseCalendarView)
            dayItems.remove(position)
        }

        /**
         * 全量刷新
         */
        fun reloadAll(forceReload: Boolean) {
            // The flag is set only around notifyDataSetChanged, during which the ViewPager asks
            // getItemPosition for each page.
            this.forceReload = forceReload
            notifyDataSetChanged()
            this.forceReload = false
        }

        override fun getCount() = pageCount

        //是否强制刷新视图
        override fun getItemPosition(obj: Any) =
            if (forceReload) POSITION_NONE else super.getItemPosition(obj)

        override fun isViewFromObject(view: View, any: Any) = view == any

        /**
         * Position 27 gives minYear + 2 and month 3; Calendar months count from 0. Mode 0 uses the
         * list view, every other mode the full month view.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val year: Int = calendarConfig.minYear + (position / 12)
            val month: Int = position % 12

            val view = if (calendarConfig.viewMode == 0) {
                IListCalendarView(container.context)
            } else {
                IFullMonthView(container.context)
            }

            //传入当前月份的偏移量
            view.tag = position
            // Stores the loaded items before forwarding them, so itemsForPage sees them inside the
            // callback.
            view.setOnDataChangedListener {
                dayItems[position] = it
                onItemsLoaded(position, it)
            }
            view.setOnCellClickListener(calendarConfig.dateSelectListener)

            //设置每周第一天是周日还是周一
            val firstDayOfWeek: Int = calendarConfig.firstDayOfWeek
            val tempCalendar = Calendar.getInstance().apply {
                this.firstDayOfWeek = firstDayOfWeek
                set(year, month, 1)
            }
            //设置当前月份的总行数
            val rowCount = tempCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
            //初始化基础信息
            view.setUp(year, month, 1, rowCount, calendarConfig)
            container.addView(view)
            return view
        }
    }

    private val pageChangeListener = object : OnPageChangeListener {
        // updatePageHeight receives the previous page before currentPage is overwritten; selecting
        // the page already current skips the day selection.
        override fun onPageSelected(position: Int) {
            //处理视图高度
            updatePageHeight(position, currentPage)
            if (currentPage != position) {
                onPageSelectedInternal(position)
                this@IMonthViewPager.currentPage = position
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageScrollStateChanged(state: Int) = Unit
    }


    /**
     * Picks the pending selectDay, else today's date if the page is the current calendar month,
     * else 1. If the page's items are not loaded yet nothing matches and selectDay stays set, so
     * onMonthItemsLoaded can use it later. runCatching discards any failure.
     */
    private fun onPageSelectedInternal(position: Int) {
        runCatching {
            val year = calendarConfig.minYear + position / 12
            val month = position % 12
            val calendar = Calendar.getInstance()
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month && selectDay == 0) {
                selectDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            }
            if (selectDay == 0) {
                selectDay = 1
            }
            val dayItemV2 = monthAdapter.itemsForPage(position).firstOrNull {
                it.day == selectDay
                        && it.month == month
            }
            dayItemV2?.let {
                CalendarDateHelper.setSelectedItem(it)
                onDateSelected?.invoke(year, month, selectDay)
                selectDay = 0
            }
        }
    }

    /**
     * 当前页数据加载完成后，选中对应的日期并刷新视图
     */
    private fun onMonthItemsLoaded(position: Int, result: List<DayItem>) {
        // Starts from the pending selectDay, else the selected item's day, else 1. If that number
        // does not exist in this month, e.g. 31 in a 30-day month, nothing is selected. The views
        // are repainted either way.
        runCatching {
            val year = calendarConfig.minYear + position / 12
            val month = position % 12
            val selectedItem = CalendarDateHelper.getSelectedItem()
            var selectedDay = selectedItem?.day ?: 1
            if (selectDay > 0) {
                selectedDay = selectDay
            }
            // When the selection is in another month and no day is pending, today is picked only
            // for the current calendar month; otherwise the chosen day number is reused.
            if (selectedItem == null || year != selectedItem.year || month != selectedItem.month) {
                //如果选中日期不在当前月份
                val calendar = Calendar.getInstance()
                if (selectDay == 0 && calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month) {
                    selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                }
            }
            val selected =
                result.find { it.day == selectedDay && it.month == month }
            selected?.let {
                CalendarDateHelper.setSelectedItem(it)
                onDayClicked?.invoke(it.year, it.month, it.day)
                selectDay = 0
            }
            refreshChildren(this, false)
        }
    }


    fun setUp(calendarConfig: CalendarConfig) {
        this.calendarConfig = calendarConfig
        //设置每周第一天是周日还是周一
        val firstDayOfWeek: Int = calendarConfig.firstDayOfWeek
        calendar.firstDayOfWeek = firstDayOfWeek
        // 总页数
        monthOffset = (calendarConfig.maxYear - calendarConfig.minYear) * 12

        // Only the page being shown forwards its items, so pages the pager loads in advance leave
        // the selection alone.
        monthAdapter = MonthViewPagerAdapter(calendarConfig) { pageIndex, pageData ->
            if (pageIndex == currentItem) {
                onMonthItemsLoaded(
                    pageIndex,
                    pageData
                )
            }
        }

        adapter = monthAdapter
        // The count is set after the adapter is attached so the pager is notified of the new page
        // count.
        monthAdapter.setCount(monthOffset)
        addOnPageChangeListener(pageChangeListener)
    }

    private fun updatePageHeight(position: Int, oldPosition: Int) {
        // Only list mode with lunar dates changes height here. When the previous page is nonzero
        // and differs, the height animates from the measured height to rows * cellHeight over 200
        // ms, unless they are equal; otherwise it is set at once. A previous page of 0 is treated
        // like having no previous page.
        if (calendarConfig.isShowLunarDate && calendarConfig.viewMode == 0) {
            //由于在List View 中，行数不总是6行，当切换月份的时候，平滑过渡动画效果
            if (oldPosition != 0 && position != oldPosition) {
                val targetHeight = cellHeight * getRowCount(position)
                val originHeight = measuredHeight
                if (targetHeight != originHeight) {
                    animator.cancel()
                    //只有新的高度不等于原高度的时候，才执行动画
                    animator.duration = 200
                    animator.setIntValues(originHeight, targetHeight)
                    animator.start()
                }
            } else {
                pageHeight = cellHeight * getRowCount(position)
                requestLayout()
            }
        }
    }

    /**
     * 切换到指定月份
     */
    fun setMonth(year: Int, month: Int, day: Int = 1, smoothScroll: Boolean = true) {
        //定位到需要的偏移量
        val childPageOffset = (year - calendarConfig.minYear) * 12 + month
        // A day of 0 or less becomes 1; setCurrentItem leads to onPageSelected, which reads
        // selectDay. For the month already shown the day argument is ignored and the views are
        // only repainted.
        if (childPageOffset != currentPage) {
            //设置当前日期
            this.selectDay = if (day > 0) day else 1
            //如果偏移量不一致，则切换月份
            if (childPageOffset != currentPage) {
                setCurrentItem(childPageOffset, smoothScroll)
            }
        } else {
            //如果是同一个月份，刷新视图即可
            refreshChildren(this@IMonthViewPager, false)
        }
    }
}
