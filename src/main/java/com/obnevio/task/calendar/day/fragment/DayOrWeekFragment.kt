/*
 * Shows a one-day or multi-day calendar as a ViewSwitcher with two DayOrWeekContainer pages. When
 * the selected time moves outside the visible range, it fills the off-screen page and slides it
 * in. The selected time arrives from the shared CalendarViewModel's current-time LiveData, from
 * header changes through onTimeChanged, and from container events through onEventMessage. onCreate
 * must read timeInMillis and numOfDays before makeView builds the pages. A broadcast receiver
 * registered in onViewCreated and unregistered in onDestroy reloads the visible page after a sync,
 * but only while the fragment is resumed.
 */
package com.obnevio.task.calendar.day.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ViewSwitcher

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle

import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskDetailActivity
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.day.processor.EventMessageListener
import com.obnevio.task.calendar.day.processor.formatTime
import com.obnevio.task.calendar.day.view.DayHeaderView
import com.obnevio.task.calendar.day.view.DayOrWeekContainer
import com.obnevio.task.calendar.day.view.HeaderTimeListener
import com.obnevio.task.calendar.viewmodel.CalendarViewModel

import util.ApiHelpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * 横向轮播Day和Week页面
 */
class DayOrWeekFragment : EvernoteFragment(), ViewSwitcher.ViewFactory, EventMessageListener,
    HeaderTimeListener,
    AnkoLogger {

    /**
     * Scoped to the host activity, so every fragment of that activity reads and writes the same
     * current time and loading state.
     */
    private val viewModel by activityViewModels<CalendarViewModel>()

    /**
     * The RESUMED check drops broadcasts that arrive while paused or stopped, and runCatching
     * swallows any exception thrown while updating the page.
     */
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            runCatching {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    updateCurrentContainer(true)
                }
            }
        }
    }

    /**
     * 从右到左的入场动画
     */
    private var forwardInAnimation: Animation? = null

    /**
     * 从右到左的出场动画
     */
    private var forwardOutAnimation: Animation? = null

    /**
     * 从左到右的入场动画
     */
    private var backInAnimation: Animation? = null

    /**
     * 从左到右的出场动画
     */
    private var backOutAnimation: Animation? = null

    /**
     * Selected time in epoch milliseconds. It is 0 until onCreate reads the arguments, and it is
     * updated by events and by the view-model observer before setSelectedTime runs.
     */
    var timeInMillis: Long = 0

    /**
     * 天数
     */
    private var numOfDays = 1

    /**
     * 是否是单日
     */
    private var isSingleDay = true

    /**
     * 是否第一次恢复
     */
    private var isFirstResume = true

    /**
     * 设置选中时间
     *
     * @param timeInMillis 时间
     * @param refresh      当前日期位置的事项是否需要触发刷新
     * @param otherRefresh 其他日期位置的事项是否需要触发刷新
     * @param showLoading  是否显示loading
     */
    private fun setSelectedTime(
        timeInMillis: Long, refresh: Boolean = false,
        otherRefresh: Boolean = false,
        showLoading: Boolean = false
    ) {
        // With no view yet, or after it is gone, only the time is recorded; makeView later starts
        // both pages at that value.
        val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher) ?: run {
            // 更新点状态
            this.timeInMillis = timeInMillis
            return
        }
        // currentView stays null until setFactory has run in onViewCreated, so early calls end
        // here.
        if (switcher.currentView == null) return
        if (switcher.currentView !is DayOrWeekContainer) return
        //更新Header状态
        updateHeaderSelected()
        // 每次切换日期时通知外部日期已经改变
        if (this.timeInMillis != viewModel.getCurrentTime()) {
            viewModel.setCurrentTime(this.timeInMillis)
        }
        // 滚动
        val currentView = switcher.currentView as DayOrWeekContainer
        // A zero result means the target is inside the page already shown, so only the selection
        // moves and no page switch or animation happens.
        val compare = currentView.compareToVisibleDay(timeInMillis)
        if (compare == 0) {
            currentView.setSelected(timeInMillis, refresh, otherRefresh)
            return
        }
        // A positive result uses the right-to-left slide, a negative one the left-to-right slide.
        // The chosen pair stays on the switcher until the next switch.
        if (compare > 0) {
            switcher.inAnimation = forwardInAnimation
            switcher.outAnimation = forwardOutAnimation
        } else {
            switcher.inAnimation = backInAnimation
            switcher.outAnimation = backOutAnimation
        }
        // get the time column ScrollY before we changed
        val nextView = switcher.nextView as DayOrWeekContainer
        // When refreshing, the old page's time-column position is copied, so the new page opens at
        // the same hour.
        if (refresh) {
            val scrollY = currentView.getCurrentPosition()
            nextView.setFirstVisibleHour(scrollY)
        }
        nextView.setSelected(timeInMillis, refresh, otherRefresh)
        nextView.pauseRefresh()// Must called after setSelected() is called.
        nextView.setLoadingEnabled(showLoading)
        // After showNext the prepared page becomes currentView and the old one becomes nextView,
        // ready for reuse.
        switcher.showNext()
        nextView.requestFocus()
        nextView.syncCurrentTime()
        nextView.onPause()
    }

    /**
     * 打开日程创建页
     */
    private fun openCreateSchedule(msg: EventMessage, longPress: Boolean) {
        // The log prints the range from selectedTimeMillis, while the view model receives
        // startTimeMillis; the two may differ.
        val timeInMillis = msg.selectedTimeMillis
        val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher) ?: run {
            this.timeInMillis = timeInMillis
            return
        }
        if (switcher.currentView == null) return
        if (switcher.currentView !is DayOrWeekContainer) return
        // The message lambda is built only when the logger emits. SimpleDateFormat uses the
        // default locale and time zone.
        info {
            StringBuilder("当前选中的时间 ")
                .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timeInMillis)))
                .append('~')
                .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(msg.endTimeMillis)))
                .append("   开始打开日程创建页")
                .toString()
        }
        viewModel.startCreateSchedule(
            msg.startTimeMillis,
            msg.endTimeMillis,
            longPress,
            msg.isAllDay
        )
    }


    /**
     * 更新当前header的选中状态
     */
    private fun updateHeaderSelected() {
        // The header is shown only in single-day mode (onViewCreated hides it otherwise), so
        // multi-day mode skips it.
        if (isSingleDay) {
            view?.findViewById<DayHeaderView>(R.id.day_header_view)?.run {
                setSelected(timeInMillis)
            }
        }
    }

    /**
     * 更新当前容器
     *
     * @param refresh 是否需要刷新
     */
    private fun updateCurrentContainer(refresh: Boolean) {
        // Turning on the visible page's loading state is the only refresh this path triggers. The
        // off-screen page is left unchanged.
        val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher) ?: return
        if (switcher.currentView == null) return
        if (switcher.currentView !is DayOrWeekContainer) return
        val container = switcher.currentView as DayOrWeekContainer
        container.setLoadingEnabled(refresh)
        updateHeaderSelected()
    }

    /**
     * ViewSwitcher.setFactory calls this once for each of its two children, so both pages start at
     * the same timeInMillis. requireView succeeds because setFactory runs in onViewCreated.
     */
    override fun makeView(): View {
        val switcher = requireView().findViewById<ViewSwitcher>(R.id.day_switcher)
        val newItem = DayOrWeekContainer(
            switcher!!, this, numOfDays, mActivity,
            null, 0
        )
        // Both pages get the same id 1.
        newItem.id = 1
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        newItem.layoutParams = lp
        newItem.setSelected(timeInMillis, false, false)
        return newItem
    }

    /**
     * Without arguments the defaults stay: time 0 and one day. If arguments exist but lack the day
     * key, getInt returns 0, so numOfDays is 0 and isSingleDay is false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            timeInMillis = getLong(PARAM_TIME_IN_MILLIS)
            numOfDays = getInt(PARAM_NUM_OF_DAYS)
        }
        isSingleDay = numOfDays == 1

        // The four animations are loaded once here and reused on every page switch in
        // setSelectedTime.
        forwardInAnimation = AnimationUtils.loadAnimation(
            mActivity,
            R.anim.slide_left_in_fast
        )
        forwardOutAnimation = AnimationUtils.loadAnimation(
            mActivity,
            R.anim.slide_left_out_fast
        )
        backInAnimation = AnimationUtils.loadAnimation(
            mActivity,
            R.anim.slide_right_in_fast
        )
        backOutAnimation = AnimationUtils.loadAnimation(
            mActivity,
            R.anim.slide_right_out_fast
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_day_or_week, container, false)
        return view
    }

    /**
     * runCatching absorbs the exception unregisterReceiver throws when the receiver was never
     * registered, for example if the view was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        runCatching {
            requireActivity().unregisterReceiver(syncReceiver)
        }
    }

    override fun onDestroyView() {
        // The visible container is released with the view; onPause releases only the off-screen one.
        view?.findViewById<ViewSwitcher>(R.id.day_switcher)?.let {
            (it.currentView as? DayOrWeekContainer)?.onDestroy()
        }
        super.onDestroyView()
    }

    /**
     * Both pages call resumeRefresh, but only the off-screen page calls onDestroy; onDestroyView
     * releases the visible one.
     */
    override fun onPause() {
        super.onPause()
        val switcher = requireView().findViewById<ViewSwitcher>(R.id.day_switcher)
        var view = switcher?.currentView as DayOrWeekContainer
        view.resumeRefresh()
        view = switcher.nextView as DayOrWeekContainer
        view.resumeRefresh()
        view.onDestroy()
    }

    /**
     * Only the first resume shows the loading indicator; later resumes refresh silently. Both
     * pages then reload their events.
     */
    override fun onResume() {
        super.onResume()
        refreshContainers(isFirstResume)
        isFirstResume = false
        var view: DayOrWeekContainer
        val switcher = requireView().findViewById<ViewSwitcher>(R.id.day_switcher)
        view = switcher?.currentView as DayOrWeekContainer
        view.refreshEvents()
        view.onPause()
        view = switcher.nextView as DayOrWeekContainer
        view.refreshEvents()
        view.onPause()
    }

    /**
     * Stores the visible page's time under KEY_RESTORE_TIME. Without a view the -1 sentinel means
     * nothing is written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher)
        val currentTime = switcher?.run {
            (currentView as DayOrWeekContainer).currentTimeMillis
        } ?: -1L
        if (currentTime != -1L) {
            outState.putLong(KEY_RESTORE_TIME, currentTime)
        }
    }

    /**
     * Order matters here. The header is configured before setFactory builds the pages, and both
     * happen before the observers are attached, so the first setSelectedTime finds a current page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DayHeaderView>(R.id.day_header_view)
            ?.setVisibility(if (isSingleDay) View.VISIBLE else View.GONE)
        requireView().findViewById<DayHeaderView>(R.id.day_header_view)
            ?.setHeaderTimeChangedListener(this)
        updateHeaderSelected()

        requireView().findViewById<ViewSwitcher>(R.id.day_switcher)?.setFactory(
            this
        )
        val switcher = requireView().findViewById<ViewSwitcher>(R.id.day_switcher)
        val currentView = switcher?.currentView
        if (currentView != null) {
            if (currentView is DayOrWeekContainer) {
                currentView.requestFocus()
                currentView.syncCurrentTime()
            }
        }
        // LiveData delivers its latest value once the view lifecycle is started. An already-set
        // time therefore selects its page right away, with no refresh flags.
        viewModel.getCurrentTimeState().observe(viewLifecycleOwner, {
            timeInMillis = it
            setSelectedTime(timeInMillis, false, false)
        })
        // A loading value of true refreshes both pages without the loading indicator; false or
        // null does nothing.
        viewModel.getLoading().observe(viewLifecycleOwner, {
            if (it == true) {
                refreshContainers(false)
            }
        })
        // Counts one show event each time the view is created, using the view model's calendar
        // name.
        Tracker.trackEvent(viewModel.getCalendarViewName(), "show", " ", null)

        runCatching {
            requireActivity().registerReceiver(syncReceiver, IntentFilter("sync_task_complete"))
        }
    }

    /**
     * EVENT_CLICK_CALENDAR decodes three bit flags from extraLong. For example, 0x9 has 0x1 and
     * 0x8 set but not 0x2, so refresh and otherRefresh are true and showLoading is false.
     */
    override fun onEventMessage(msg: EventMessage) {
        when (msg.eventType) {
            EVENT_CLICK_CALENDAR -> {
                this.timeInMillis = msg.selectedTimeMillis
                setSelectedTime(
                    msg.selectedTimeMillis,
                    msg.extraLong and EXTRA_SELECT == EXTRA_SELECT,
                    msg.extraLong and EXTRA_OTHER == EXTRA_OTHER,
                    msg.extraLong and EXTRA_SHOW_LOADING == EXTRA_SHOW_LOADING
                )
            }
            // Both creation paths record the time first, so makeView can use it even if the view
            // is already gone.
            EVENT_CREATE_SCHEDULE -> {
                this.timeInMillis = msg.selectedTimeMillis
                // 不是长按
                openCreateSchedule(msg, false)
            }
            EVENT_LONG_PRESS -> {
                this.timeInMillis = msg.selectedTimeMillis
                openCreateSchedule(msg, true)
            }
            EVENT_REFRESH_VIEW -> {
                refreshContainers(false)
            }
            // The label shows the state before the toggle: an already finished item logs
            // click_unfinished.
            EVENT_CLICK_EVENT_FINISH -> {
                Tracker.trackEvent(
                    viewModel.getCalendarViewName(),
                    "task_list",
                    if (msg.isFinished) "click_unfinished" else "click_finish",
                    null
                )
                viewModel.deleteEvent(msg)
            }
            EVENT_DRAG_EVENT -> {
                // The tracking label depends only on the raw eventNatureType value: 3 logs
                // move_task, and any other value logs move_schedule.
                if (msg.eventNatureType == 3) {
                    Tracker.trackEvent(viewModel.getCalendarViewName(), "move_task", " ", null)
                } else {
                    Tracker.trackEvent(viewModel.getCalendarViewName(), "move_schedule", " ", null)
                }
                // The message holds the formatted start time plus an AM or PM marker from a
                // default-zone Calendar. A start at 14:30 local time has AM_PM equal to PM, so the
                // pm string is used.
                val pm = getString(R.string.day_or_week_pm)
                val am = getString(R.string.day_or_week_am)
                val cal = Calendar.getInstance()
                cal.timeInMillis = msg.startTimeMillis
                var message = getString(
                    R.string.event_drag_snackbar_title,
                    formatTime(msg.startTimeMillis, false),
                    if (cal.get(Calendar.AM_PM) == Calendar.AM) am else pm
                )
                // The root layout and the prepared message are passed to the view model together
                // with the dragged event.
                viewModel.onEventDrag(
                    msg,
                    view?.findViewById<LinearLayout>(R.id.ll_day_or_week_root_view)!!,
                    message
                )
            }
            // These returns leave onEventMessage entirely. If obj is not an IntArray, it is
            // ignored without an error.
            EVENT_DRAG_REFRESH_COUNTS -> {
                val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher)
                if (switcher?.currentView == null) return
                if (switcher.currentView !is DayOrWeekContainer) return
                (msg.obj as? IntArray)?.let {
                    val dayContainer = switcher.currentView as DayOrWeekContainer
                    dayContainer.setEventCounts(it)
                }
            }
            // Dispatches on the raw eventNatureType. Value 2 opens through ApiHelpers by id and
            // time range, value 1 goes to the view model's edit flow by guid, and any other value
            // starts TaskDetailActivity with request code 2.
            EVENT_CLICK_EVENT -> {
                when (msg.eventNatureType) {
                    2 -> {
                        ApiHelpers.openCalendarEvent(
                            mActivity,
                            msg.id,
                            msg.startTimeMillis,
                            msg.endTimeMillis
                        )
                        Tracker.trackEvent(
                            viewModel.getCalendarViewName(),
                            "task_list",
                            "click_system_schedule",
                            null
                        )
                    }
                    1 -> {
                        Tracker.trackEvent(
                            viewModel.getCalendarViewName(),
                            "task_list",
                            "click_schedule",
                            null
                        )
                        viewModel.startEditSchedule(
                            msg.guid,
                            msg.startTimeMillis,
                            msg.endTimeMillis
                        )
                    }
                    else -> {
                        startActivityForResult(TaskDetailActivity.newIntent(context, msg.guid), 2)
                        Tracker.trackEvent(
                            viewModel.getCalendarViewName(),
                            "task_list",
                            "click_task",
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * A header change goes only to the view model. The current-time observer then calls
     * setSelectedTime, so header and page stay in step through one path.
     */
    override fun onTimeChanged(timestamp: Long) {
        viewModel.setCurrentTime(timestamp)
    }

    /**
     * 刷新日期
     *
     * @param showLoading 是否显示加载动画
     */
    fun refreshContainers(showLoading: Boolean) {
        // Both pages pause refreshing, but only the visible page gets the loading flag and a
        // current-time sync.
        val switcher = view?.findViewById<ViewSwitcher>(R.id.day_switcher) ?: return
        switcher.run {
            var c = currentView
            if (c != null && c is DayOrWeekContainer) {
                c.pauseRefresh()
                c.setLoadingEnabled(showLoading)
                c.syncCurrentTime()
            }
            c = nextView
            if (c != null && c is DayOrWeekContainer) {
                c.pauseRefresh()
            }
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "DayOrWeekFragmentNew"
    }

    /**
     * runCatching absorbs failures when the account changes while the view or page is not ready.
     */
    override fun onAccountSwitched() {
        runCatching {
            updateCurrentContainer(true)
        }
    }


    /**
     * EVENT_* values are matched against eventType, and EXTRA_* values are bit flags in extraLong.
     * EXTRA_SHOW_LOADING and EVENT_CLICK_EVENT share 0x2 without conflict because they are tested
     * on different fields.
     */
    companion object {

        /**
         * 天数
         */
        private const val PARAM_NUM_OF_DAYS = "PARAM_NUM_OF_DAYS"

        /**
         * 初始/选中的时间
         */
        private const val PARAM_TIME_IN_MILLIS = "PARAM_TIME_IN_MILLIS"

        /**
         * 转到指定的时间
         */
        private const val EVENT_CLICK_CALENDAR = 0x20L

        /**
         * 创建日程
         */
        private const val EVENT_CREATE_SCHEDULE = 0x40L

        /**
         * 长按创建事项
         */
        private const val EVENT_LONG_PRESS = 0x41L

        /**
         * 点击了任务或日程
         */
        private const val EVENT_CLICK_EVENT = 0x2L

        /**
         * 当前日期位置的事项需要刷新
         */
        private const val EXTRA_SELECT = 0x1L

        /**
         * 其他容器日期也需要刷新
         */
        private const val EXTRA_OTHER = 0x8L

        /**
         * 是否显示加载
         */
        private const val EXTRA_SHOW_LOADING = 0x2L

        /**
         * 触发刷新界面
         */
        private const val EVENT_REFRESH_VIEW = 0x80L

        /**
         * 点击完成或取消完成
         */
        private const val EVENT_CLICK_EVENT_FINISH = 0x100L

        /**
         * 拖拽某一事项
         */
        private const val EVENT_DRAG_EVENT = 0x200L

        /**
         * 拖拽后刷新事项数量
         */
        private const val EVENT_DRAG_REFRESH_COUNTS = 0x800L

        /**
         * 恢复时间的Key
         */
        private const val KEY_RESTORE_TIME = "key_restore_time"
    }
}
