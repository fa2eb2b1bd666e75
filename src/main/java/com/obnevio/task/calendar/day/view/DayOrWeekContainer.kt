/*
 * Stacks a DayHeaderView above a DayOrWeekView in a vertical LinearLayout, adding the header in
 * multi-day mode only when daysPerView is 7. Most calls are passed through to the body view.
 * setSelected updates the header and then the body, and onDayIndexChanged passes the body's offset
 * to the header as its grid start x.
 */
package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import com.obnevio.task.calendar.day.processor.EventMessageListener
import java.util.Calendar

@SuppressLint("ViewConstructor")
class DayOrWeekContainer(
    viewSwitcher: ViewSwitcher,
    mEventMessageListener: EventMessageListener,
    daysPerView: Int,
    context: Context?,
    attrs: AttributeSet?,
    defStyle: Int = 0,
) : LinearLayout(context, null, defStyle), OnDayIndexChangedListener {
    private val dayOrWeekView: DayOrWeekView
    private var dayHeaderView: DayHeaderView? = null
    private val daysPerView: Int


    init {
        orientation = VERTICAL
        this.daysPerView = daysPerView
        // Without a header, the header calls below do nothing because dayHeaderView stays null.
        if (daysPerView == 7) {
            dayHeaderView = DayHeaderView(
                context!!,
                null,
                defStyle
            )
            dayHeaderView!!.isSingleDayMode = false
            addView(dayHeaderView)
        }
        val dayOrWeekParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dayOrWeekView = DayOrWeekView(
            context!!,
            viewSwitcher,
            daysPerView,
            mEventMessageListener,
            this
        )
        dayOrWeekView.layoutParams = dayOrWeekParams

        addView(dayOrWeekView)
    }

    /**
     * The body reports a pixel x offset, which becomes the header's first-cell position.
     */
    override fun onDayIndexChanged(el: Int) {
        // 设置 DayHeaderView 的绘制坐标位置
        if (daysPerView == 7) {
            dayHeaderView?.setGridOffset(el)
        }
    }

    fun resumeRefresh() {
        dayOrWeekView!!.resumeRefresh()
    }

    fun pauseRefresh() {
        dayOrWeekView!!.pauseRefresh()
    }

    fun compareToVisibleDay(time: Long): Int {
        return dayOrWeekView!!.compareToVisibleDay(time)
    }

    val dayOrWeekViews: DayOrWeekView?
        get() = dayOrWeekView

    fun getCurrentPosition(): Int {
        return dayOrWeekView!!.currentPosition
    }

    val currentTimeMillis: Long
        get() = dayOrWeekView!!.currentTimeMillis

    fun refreshEvents() {
        dayOrWeekView.refreshEvents()
    }

    fun setLoadingEnabled(enabled: Boolean) {
        dayOrWeekView.setLoadingEnabled(enabled)
    }

    fun onPause() {
        dayOrWeekView.onPause()
    }

    fun onDestroy() {
        dayOrWeekView.onDestroy()
    }

    /**
     * 设置每天的全天事件数量（供DayHeaderView显示）
     */
    fun setEventCounts(counts: IntArray?) {
        dayHeaderView?.setAllDayEventCounts(counts)
    }

    fun syncCurrentTime() {
        Calendar.getInstance().timeInMillis = dayOrWeekView.visibleDayMillis
    }

    /**
     * The header moves the selection to its week start; the body receives the unchanged time with
     * a final false argument.
     */
    fun setSelected(time: Long, animate: Boolean, ignoreOnTimeChanged: Boolean) {
        dayHeaderView?.setSelected(time)
        // 调用内部 DayOrWeekView 的 setSelected
        dayOrWeekView!!.setSelected(time, animate, ignoreOnTimeChanged,false)
    }

    fun setFirstVisibleHour(hour: Int) {
    }
}
