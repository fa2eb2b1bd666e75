/*
 * Runs the focus screen: it shows the focus duration, today's tomato count and total minutes, and
 * the task linked to the next focus session. Each resume fetches the server setting until
 * configLoaded is set. It then draws the count from getTodayTomatoCount before the fetched count
 * replaces it, and re-subscribes to repository updates for the linked task. Tapping the timer
 * opens TomatoTimeSetDialog: edits to the quick-duration list are sent to the server, and the
 * picked duration is saved as the new focus duration. relatedTask comes from the task picker
 * result and is cleared when focus starts.
 */
package com.obnevio.task.tomato

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.AppPreferences2
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Task
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.TodayTomatoCount
import com.obnevio.task.tomato.focus.FocusActivity
import com.obnevio.task.tomato.http.TomatoCallback
import com.obnevio.task.tomato.http.TomatoRequestHelper
import com.obnevio.task.util.TaskTipUtils
import com.obnevio.utils.ClickThrottle
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import com.obnevio.rxbus.RxBus as EventBus
import app.task.TaskRepository
import tomatostate.TomatoState

class TomatoFragment : EvernoteFragment() {

    companion object {
        const val DIALOG_ID = 0
        /**
         * Reads the stored config and writes its focus duration to the timer label through
         * c_2.minutesSecondsText. A zero duration falls back to 25 * 60 = 1500. If the fragment
         * has no view, nothing changes.
         */
        fun refreshFocusTime(fragment: TomatoFragment) {
            val config = getTomatoConfig()
            val focusDuration = config.focusDuration.takeIf { it != 0 } ?: (25 * 60)
            fragment.view?.findViewById<TextView>(R.id.tv_tomato_time)
                ?.text = c_2.minutesSecondsText(focusDuration)
        }
    }

    /**
     * Set only after a duration is picked in the dialog. While it is false, every onResume fetches
     * the setting again, because a successful fetch does not set it.
     */
    private var configLoaded = false
    /**
     * Handed to FocusActivity and then cleared. onResume uses it to pick which task name to
     * observe and show.
     */
    private var relatedTask: Task? = null
    /**
     * Holds the today-count request. It is disposed in onDestroy, while taskSubscription is
     * disposed in onDestroyView because its observer writes into the view.
     */
    private var subscription: Disposable? = null
    private var taskSubscription: Disposable? = null

    // Above this count the number is shown as text instead of tomato icons
    private val MAX_TOMATO_NUM = 5

    /**
     * Registered in the property initializer, since registerForActivityResult must be called
     * before the fragment is created. A RESULT_OK carrying a Task sets relatedTask, RESULT_OK
     * without one clears it, and a cancel leaves it unchanged. The label follows on the next
     * onResume.
     */
    private val relatedTaskLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val task = it.data?.getSerializableExtra("selected_task_extra")
                if (task is Task) {
                    relatedTask = task
                    Tracker.trackEvent("tomato_task", "related_task_finish", "", null)
                } else {
                    relatedTask = null
                }
            }
        }

    override fun getDialogId(): Int {
        return DIALOG_ID
    }

    override fun getFragmentName(): String {
        return "TomatoFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tomato, container, false)
    }

    override fun onDestroy() {
        subscription?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        taskSubscription?.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (!configLoaded) {
            TomatoRequestHelper.fetchSetting(object : TomatoCallback<String> {
                override fun onSuccess(data: String) {
                    data as String
                    runCatching {
                        val activeAccount = AppComponents.accountManager().activeAccountOrDefault
                        // The key is the user id followed by the suffix, so 42 gives
                        // "42key_setting_preferences" and each account has its own entry.
                        // runCatching swallows any failure in the lookup or write, and in that
                        // case the label is not refreshed.
                        val key = StringBuilder().append(activeAccount.getUserId().toString()).append("key_setting_preferences").toString()
                        AppPreferences2.writeString(key, data)
                        refreshFocusTime(this@TomatoFragment)
                    }
                }
                override fun onError(e: String?) {
                    // The label is still refreshed on error, from whatever config is already
                    // stored.
                    refreshFocusTime(this@TomatoFragment)
                }
            })
        }
        // Draws the locally read count at once, so the panel is filled before the network result
        // arrives and overwrites it.
        refreshTodayTomatoCount()
        TomatoRequestHelper.fetchTodayTomatoCount(object : TomatoCallback<TodayTomatoCount> {
          override fun onSuccess(data: TodayTomatoCount) {
            // The callback can arrive after the view is destroyed, and requireView below would
            // then throw.
            if (view == null) return
            val it = data
            if (it.pomodoro != 0) {
                val time = it.tomatoTime
                // A tomatoTime of zero or less counts as today. A positive timestamp from another
                // day hides the panel, so yesterday's count is never shown.
                if (time > 0L && !DateUtils.isToday(time)) {
                    requireView().findViewById<ConstraintLayout>(R.id.today_tomato_count)?.isVisible = false
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.today_tomato_count)?.isVisible = true
                    renderTomatoes(it.pomodoro)
                    requireView().findViewById<TextView>(R.id.focus_total_time)?.apply {
                        // Integer division, so a duration of 1530 shows as 25.
                        text = getString(R.string.tomato_today_total_time, it.duration / 60)
                    }
                }

            } else {
                requireView().findViewById<ConstraintLayout>(R.id.today_tomato_count)?.isVisible = false
            }
          }
          override fun onError(message: String?) {}
        }, {
            // The subscription is kept so onDestroy can dispose it; each resume disposes the
            // previous one before replacing it.
            subscription?.dispose()
            subscription=it
        })
        // Disposed before resubscribing so repeated resumes do not stack observers on old guids.
        taskSubscription?.dispose()
        relatedTask?.guid?.let { guid ->
            taskSubscription = TaskRepository()
                .observeTaskByGuid(guid)
                .subscribe({
                    // Drops emissions for any other guid, including a null task.
                    if (it?.guid != guid) return@subscribe
                    renderTaskName(if (it?.active == 1) null else it)
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }?:run{
            renderTaskName(null)
        }
        Tracker.trackEvent("tomato_focus", "show", " ", null)
        // The flag is set as soon as the tip is displayed, so it appears on one resume only.
        if (!TaskTipUtils.isTomatoBgmFragmentTipShown()) {
            TaskTipUtils.setTomatoBgmFragmentTipShown()
            requireView().findViewById<FrameLayout>(R.id.fl_tips)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_tip_close)?.setOnClickListener {
                requireView().findViewById<FrameLayout>(R.id.fl_tips)?.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.start_focus)?.setOnClickListener {
            // relatedTask is cleared right after the launch, so the next session starts unlinked
            // unless a task is picked again.
            FocusActivity.start(context, TomatoState.TOMATO_READY, relatedTask)
            relatedTask = null
            Tracker.trackEvent("tomato_focus", "focus_start", " ", null)
            TaskTipUtils.setTomatoBgmFragmentTipShown()
            requireView().findViewById<FrameLayout>(R.id.fl_tips)?.visibility = View.GONE
        }
        val fontPath = "fonts/BebasNeue.otf"
        val typeface = Typeface.createFromAsset(getHostActivity()?.assets, fontPath)
        requireView().findViewById<TextView>(R.id.tv_tomato_time)?.typeface = typeface
        val dm = DisplayUtils.getDisplayMetrics()
        // Example: a screen 800 dp tall gives 51.2 dp. At density 2.75 that is about 140 px,
        // halved to about 70, and any value above 72 is clamped to 72.
        val heightDp: Int = (dm.heightPixels / dm.density).toInt()
        var textSize: Float = DimensionUtil.dpToPx(requireContext(), (heightDp * 0.064).toFloat()).toFloat()
        textSize = textSize * 0.5f
        if (textSize > 72) {
            textSize = 72f
        }
        requireView().findViewById<TextView>(R.id.tv_tomato_time)?.textSize = textSize

        requireView().findViewById<TextView>(R.id.tv_tomato_time)?.setOnClickListener {
            val config = getTomatoConfig()
            // A copy, so dialog edits change config.defaultDurations only when a duration is
            // selected.
            val times = ArrayList(config.defaultDurations)
            val dialog = TomatoTimeSetDialog()
            dialog.showQuickSet(requireContext(), times, onAddClick = {
                dialog.showTimeEditor(requireContext(), 0, times, true, {
                    times.add(it)
                    dialog.updateTimes(times)
                    // The server always gets the list in ascending order, e.g. [45, 15, 25]
                    // becomes [15, 25, 45]. The local list keeps insertion order.
                    TomatoRequestHelper.updateQuickDurations(times.sorted(), {

                    })
                    Tracker.trackEvent("tomato_set", "quick_set", "add_duration_success", null)
                }, {})
            }, onItemClick = { time ->
                dialog.showTimeEditor(requireContext(), time, times, times.size > 1, {
                    // Adding before removing replaces the edited entry: [15, 25] edited from 25 to
                    // 30 becomes [15, 30]. If the value is unchanged, the add and the remove
                    // cancel out. remove drops only the first equal entry.
                    times.add(it)
                    times.remove(time)
                    dialog.updateTimes(times)
                    TomatoRequestHelper.updateQuickDurations(times.sorted(), {

                    })
                    Tracker.trackEvent("tomato_set", "quick_set", "edit_duration_success", null)
                }, {
                    // Deleting sends the shortened list straight to the server without waiting for
                    // a reply.
                    times.remove(time)
                    dialog.updateTimes(times)
                    TomatoRequestHelper.updateQuickDurations(times.sorted(), {

                    })
                })
            }, onTimeSelect = { time ->
                config.apply {
                    // Mutates the config object in place, and that same object is then sent by
                    // updateSetting.
                    focusDuration = time
                    // the quick list as edited in this dialog, not the one read when it opened
                    defaultDurations = times.sorted()
                    this.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(1)
                }
                configLoaded = true
                TomatoRequestHelper.updateSetting(config, object : TomatoCallback<String> {
                    override fun onSuccess(data: String) {
                        configLoaded = true
                        refreshFocusTime(this@TomatoFragment)
                    }
                    override fun onError(message: String?) {}
                })
            })
        }
        requireView().findViewById<ConstraintLayout>(R.id.content_task)?.setOnClickListener {
            // Guards against a double tap opening the picker twice.
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            // The current relatedTask goes to the picker along with the request.
            relatedTaskLauncher.launch(TomatoTaskListActivity.createIntent(requireContext(), relatedTask))
            Tracker.trackEvent("tomato_task", "related_task", "", null)
        }
        requireView().findViewById<ImageView>(R.id.iv_setting)?.setOnClickListener {
            // The drawer is opened through an event on the bus rather than by this fragment
            // directly.
            EventBus.getDefault().post(ShowDrawerEvent("SettingPreference"))
            Tracker.trackEvent("tomato_set", "set_source", "tomato_fragment", null)
        }
        requireView().findViewById<ImageView>(R.id.btn_statistics)?.setOnClickListener {
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    TomatoNewStatisticsActivity::class.java
                )
            )
        }
    }

    /**
     * Uses the same visibility rule as the fetch path in onResume: shown only for a nonzero count
     * dated today or undated, hidden otherwise. View lookups are null-checked, so nothing changes
     * when there is no view.
     */
    fun refreshTodayTomatoCount() {
        val count: TodayTomatoCount = getTodayTomatoCount()
        if (count.pomodoro != 0) {
            val time = count.tomatoTime
            if (time <= 0L || DateUtils.isToday(time)) {
                view?.findViewById<ConstraintLayout>(R.id.today_tomato_count)?.isVisible = true
                renderTomatoes(count.pomodoro)
                view?.findViewById<TextView>(R.id.focus_total_time)?.apply {
                    text = getString(R.string.tomato_today_total_time, count.duration / 60)
                }
                return
            }
        }
        view?.findViewById<ConstraintLayout>(R.id.today_tomato_count)?.isVisible = false
    }

    private fun renderTomatoes(pomodoro: Int) {
        // Above five, only the number label is updated and the icon container is left as it was.
        if (pomodoro > MAX_TOMATO_NUM) {
            val countText = requireView().findViewById<TextView>(R.id.tv_tomato_num)
            countText?.text = pomodoro.toString()
            return
        }
        val container = requireView().findViewById<LinearLayout>(R.id.tomato_num)
        // Clears icons from an earlier render, so the local draw followed by the network draw does
        // not double them.
        if (container?.childCount != 0) {
            container?.removeAllViews()
        }
        for (i in 0 until pomodoro) {
            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.ic_tomato_number)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Puts a 14 dp gap between icons, with none before the first.
            if (i > 0) {
                params.leftMargin = DimensionUtil.dpToPx(requireContext(), 14f)
            }
            imageView.layoutParams = params
            requireView().findViewById<LinearLayout>(R.id.tomato_num)?.addView(imageView)
        }
    }

    private fun renderTaskName(task: Task?) {
        // A null task shows the default focus text instead of a title.
        requireView().findViewById<TextView>(R.id.tv_tomato_task_name)?.text =
            task?.title ?: getString(R.string.tomato_focus_text)
    }
}
