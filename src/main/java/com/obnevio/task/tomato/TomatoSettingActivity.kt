/*
 * Shows and edits the tomato timer settings: daily focus goal, focus and rest lengths, the number
 * of auto-started rounds, two auto switches and a ring switch. onCreate loads one TomatoConfig
 * into info, fills the views from it and then attaches the listeners. Picker rows go through
 * showPicker. Their callbacks change info, set info.field and send the whole object with
 * TomatoRequestHelper.updateSetting, putting the old value back if the request fails. The switches
 * change info directly, and onTouch stops the two network-backed switches from toggling while
 * offline.
 */
package com.obnevio.task.tomato

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.TomatoConfig
import com.obnevio.task.tomato.dialog.TomatoPickerDialog
import com.obnevio.task.tomato.http.TomatoCallback
import com.obnevio.task.tomato.http.TomatoRequestHelper
import com.obnevio.task.util.NetworkUtil as NetworkUtil2
import com.obnevio.utils.ThemeUtils

class TomatoSettingActivity : EvernoteFragmentActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    /**
     * Shared config that every handler changes in place and sends whole. It is assigned in
     * onCreate before any listener is attached, so handlers never see it uninitialized.
     */
    private lateinit var info: TomatoConfig

    override fun getLayoutId(): Int {
        return R.layout.activity_tomato_setting
    }

    /**
     * Returns false, so this screen is not pin-lockable.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ThemeUtils.isDarkMode()) {
            findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        } else {
            findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_gray)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_target).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_tomato_time).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_rest_time).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_auto_times).setOnClickListener(this)
        info = getTomatoConfig()
        updateGoalView(info.dailyFocusCount)
        // Durations are kept in seconds and shown in whole minutes using integer division; for
        // example, 1500 becomes 25.
        val focusTime = info.focusDuration / 60
        findViewById<TextView>(R.id.tv_tomato_time).text = getString(R.string.tomato_minute_text, focusTime.toString())

        val rest = info.restDuration / 60
        findViewById<TextView>(R.id.tv_rest_time).text = getString(R.string.tomato_minute_text, rest.toString())

        findViewById<TextView>(R.id.tv_auto_times).text = info.autoPomodoroCount.toString()
        // The checked states are set before the listeners are attached on the following lines.
        // This keeps the initial values from firing onCheckedChanged, which would send update
        // requests and tracking events.
        findViewById<SwitchCompat>(R.id.auto_next_switcher).isChecked = info.autoStartNext
        findViewById<SwitchCompat>(R.id.auto_rest_switcher).isChecked = info.autoRest
        findViewById<SwitchCompat>(R.id.ring_switcher).isChecked = isRingNote()
        findViewById<SwitchCompat>(R.id.auto_next_switcher)?.setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.auto_rest_switcher)?.setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.ring_switcher)?.setOnCheckedChangeListener(this)
        // Only the two switches that need the network get the touch guard; the ring switch is not
        // guarded.
        findViewById<SwitchCompat>(R.id.auto_next_switcher)?.setOnTouchListener(this)
        findViewById<SwitchCompat>(R.id.auto_rest_switcher)?.setOnTouchListener(this)
        Tracker.trackEvent("tomato_set", "show", "", null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                //返回
                finish()
            }
            R.id.cl_target -> {
                //专注目标弹窗
                val items = buildNumberList(1, 30).toMutableList().apply {
                    add(0, getString(R.string.tomato_no_goal_text))
                }
                val originVal = info.dailyFocusCount
                // A goal of 0 selects the "no goal" entry. A stored goal outside 1 to 30 gives
                // indexOf -1.
                val selected = if (info.dailyFocusCount == 0) {
                    0
                } else {
                    items.indexOf(info.dailyFocusCount.toString())
                }
                // info is changed before the request and restored from originVal in onError.
                // originVal was taken when the dialog opened, not when the value was picked.
                showPicker(getString(R.string.tomato_dialog_focusing_goal_title), getString(R.string.tomato_dialog_focusing_goal_content), selected, items, "") { value, picker ->
                    info.dailyFocusCount = value
                    info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(7)
                    TomatoRequestHelper.updateSetting(info, object : TomatoCallback<String> {
                        override fun onSuccess(result: String) {
                            // Only this success path checks isFinishing before dismissing the
                            // picker and redrawing the goal views. The dialog stays open when the
                            // request fails.
                            if (!isFinishing) {
                                picker.dismissAllowingStateLoss()
                                updateGoalView(value)
                            }
                        }

                        override fun onError(error: String?) {
                            info.dailyFocusCount = originVal
                        }

                    })
                }
            }
            R.id.cl_tomato_time -> {
                //专注时间弹窗
                val items = buildNumberList(5, 120)
                val originVal = info.focusDuration
                // The preselected row is the position of the current duration's text in items, or
                // -1 when it does not match any entry.
                val selected = items.indexOf(com.davemorrissey.labs.subscaleview.c_2.minutesText(info.focusDuration))
                showPicker(getString(R.string.tomato_setting_tomato_time), "", selected, items, getString(R.string.tomato_unit_minute)) { value, picker ->
                    info.focusDuration = value * 60
                    info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(1)
                    TomatoRequestHelper.updateSetting(info, object : TomatoCallback<String> {
                        override fun onSuccess(result: String) {
                            // The picker is dismissed and the label updated only on success. On
                            // error only info is rolled back, and the dialog stays open.
                            picker.dismissAllowingStateLoss()
                            findViewById<TextView>(R.id.tv_tomato_time)?.text = getString(R.string.tomato_minute_text, value.toString())
                        }

                        override fun onError(error: String?) {
                            info.focusDuration = originVal
                        }
                    })
                }
            }
            R.id.cl_rest_time -> {
                //休息时间弹窗
                val items = buildNumberList(1, 60)
                val originVal = info.restDuration
                val selected = items.indexOf(com.davemorrissey.labs.subscaleview.c_2.minutesText(info.restDuration))
                showPicker(getString(R.string.tomato_setting_rest_time), "", selected, items, getString(R.string.tomato_unit_minute)) { value, picker ->
                    info.restDuration = value * 60
                    info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(2)
                    TomatoRequestHelper.updateSetting(info, object : TomatoCallback<String> {
                        override fun onSuccess(result: String) {
                            picker.dismissAllowingStateLoss()
                            findViewById<TextView>(R.id.tv_rest_time)?.text = getString(R.string.tomato_minute_text, value.toString())
                        }

                        override fun onError(error: String?) {
                            info.restDuration = originVal
                        }
                    })
                }
            }
            R.id.cl_auto_times -> {
                //自动开始轮数弹窗
                val items = buildNumberList(2, 10)
                val originVal = info.autoPomodoroCount
                val selected = items.indexOf(info.autoPomodoroCount.toString())
                showPicker(getString(R.string.tomato_dialog_auto_counts_title), getString(R.string.tomato_dialog_auto_counts_content), selected, items, getString(R.string.tomato_unit_times)) { value, picker ->
                    info.autoPomodoroCount = value
                    info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(5)
                    TomatoRequestHelper.updateSetting(info, object : TomatoCallback<String> {
                        override fun onSuccess(result: String) {
                            picker.dismissAllowingStateLoss()
                            findViewById<TextView>(R.id.tv_auto_times)?.text = value.toString()
                        }

                        override fun onError(error: String?) {
                            info.autoPomodoroCount = originVal
                        }
                    })
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The operation and label are sent to Tracker on every call. If the id matches no branch,
        // the label stays empty.
        val operation = if (isChecked) "open" else "close"
        var label = ""
        when (buttonView?.id) {
            R.id.auto_next_switcher -> {
                // info is updated even without a network, but the request is then skipped. The
                // null callback means a failed request never rolls the switch or info back.
                info.autoStartNext = isChecked
                info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(3)
                if (NetworkUtil2.isNetworkAvailable()) {
                    TomatoRequestHelper.updateSetting(info, null)
                }
                label = "auto_timer"
            }
            R.id.auto_rest_switcher -> {
                info.autoRest = isChecked
                info.field = androidx.appcompat.view.menu.a_2.tomatoSettingField(4)
                if (NetworkUtil2.isNetworkAvailable()) {
                    TomatoRequestHelper.updateSetting(info, null)
                }
                label = "auto_relax"
            }
            R.id.ring_switcher -> {
                // The ring setting sends no request; only setRingNote is called.
                setRingNote(isChecked)
                label = "ringtone"
            }
        }
        Tracker.trackEvent("tomato_set", label, operation, null)
    }

    /**
     * The caller's callback is wrapped inside the dialog config. The dialog itself is shown under
     * a fixed fragment tag.
     */
    private fun showPicker(title: String, content: String, selectedIndex: Int, items: List<String>, unit: String, callback: (Int, TomatoPickerDialog) -> Unit) {
        val config = TomatoPickerDialog.TomatoPickerConfig().apply {
            this.title = title
            this.content = content
            this.selectedIndex = selectedIndex
            this.items = items
            this.unit = unit
            this.callback = { selectedValue, tomatoPickerDialog ->
                callback.invoke(selectedValue, tomatoPickerDialog)
            }
        }
        TomatoPickerDialog(config).show(supportFragmentManager, "TomatoPickerDialog")
    }

    /**
     * Builds an inclusive range as strings. For example, (2, 4) gives "2", "3", "4", and from
     * greater than to gives an empty list.
     */
    private fun buildNumberList(from: Int, to: Int): List<String> {
        val result = mutableListOf<String>()
        for (i in from..to) {
            result.add(i.toString())
        }
        return result
    }

    /**
     * On ACTION_DOWN with no network, a toast is shown and true is returned, which consumes the
     * press so the switch does not toggle. Every other case returns false and lets the switch
     * handle the touch as usual.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v?.id == R.id.auto_next_switcher || v?.id == R.id.auto_rest_switcher) {
            val context = Evernote.getAppContext()
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (!NetworkUtil2.isNetworkAvailable()) {
                    Toast.makeText(context, context.getString(R.string.tomato_network_error_text), Toast.LENGTH_SHORT).show()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Three display modes: a count above 5 shows the number as text, 1 to 5 shows that many tomato
     * icons, and 0 or below shows the "no goal" label.
     */
    private fun updateGoalView(count: Int) {
        if (count > 0) {
            findViewById<View>(R.id.tv_no_goal).isVisible = false
            if (count > 5) {
                findViewById<TextView>(R.id.tv_number)?.isVisible = true
                findViewById<LinearLayout>(R.id.number_container)?.isVisible = false
                findViewById<TextView>(R.id.tv_number)?.text = count.toString()
            } else {
                findViewById<TextView>(R.id.tv_number)?.isVisible = false
                findViewById<LinearLayout>(R.id.number_container)?.isVisible = true
                findViewById<LinearLayout>(R.id.number_container)?.run {
                    // Old icons are cleared first so repeated calls, such as after a successful
                    // goal update, do not pile up. For example, a goal of 3 always leaves exactly
                    // three icons.
                    removeAllViews()
                    for (i in 0 until count) {
                        val imageView = ImageView(context)
                        imageView.setImageResource(R.drawable.ic_tomato_number)
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        imageView.layoutParams = layoutParams.apply {
                            // Each icon, including the first, gets a 14dp left margin converted to
                            // pixels for the current display.
                            leftMargin = DimensionUtil.dpToPx(context, 14f)
                        }
                        addView(imageView)
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_number)?.isVisible = false
            findViewById<LinearLayout>(R.id.number_container)?.isVisible = false
            findViewById<View>(R.id.tv_no_goal).isVisible = true
        }
    }
}
