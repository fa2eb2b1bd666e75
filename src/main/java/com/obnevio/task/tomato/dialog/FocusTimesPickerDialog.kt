/*
 * Shows a full-screen dialog with a wheel picker over FocusTimesConfig.items and reports the
 * chosen number through the config's callback. The caller builds the config and passes it in, and
 * onCreateView reads it once to fill the main picker. When a unit is set, it also fills two blank
 * pickers and a one-item unit picker. The start view goes to FocusTimesConfirmListener, which
 * invokes the callback and dismisses. Taps on the root layout go to FocusTimesDismissListener,
 * which only dismisses.
 */
package com.obnevio.task.tomato.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.evertask.R

class FocusTimesPickerDialog(
    val config: FocusTimesConfig
) : DialogFragment() {

    // For the system's re-creation after a rotation or process restore; the config and its
    // callback are not kept, so onCreate closes such a dialog.
    constructor() : this(FocusTimesConfig())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the framework builds the dialog, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.CalendarViewTypeSwitcherDialog)
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_start_focus, container, false)
        val pickerView: PickerView = rootView.findViewById(R.id.picker_view)
        val unitPickerView: PickerView = rootView.findViewById(R.id.unit)
        val picker1: PickerView = rootView.findViewById(R.id.picker1)
        val picker2: PickerView = rootView.findViewById(R.id.picker2)
        // config.selectedIndex is a position in config.items; the green check color marks the
        // centred entry.
        setupPicker(pickerView, config.selectedIndex, Color.parseColor("#00c777"), config.items)
        // An empty unit, as in the default config, hides all three side pickers so only the value
        // wheel shows.
        if (TextUtils.isEmpty(config.unit)) {
            picker1.visibility = View.GONE
            picker2.visibility = View.GONE
            unitPickerView.visibility = View.GONE
        } else {
            picker1.visibility = View.VISIBLE
            picker2.visibility = View.VISIBLE
            unitPickerView.visibility = View.VISIBLE
            // The side pickers each hold a single blank entry with a transparent check color, so
            // they only take up space beside the value wheel.
            setupPicker(picker1, 0, Color.TRANSPARENT, listOf(""))
            setupPicker(picker2, 0, Color.TRANSPARENT, listOf(""))
            setupPicker(unitPickerView, 0, ContextCompat.getColor(rootView.context, R.color.yxcommon_day_ff333333_1), listOf(config.unit))
        }
        // A tap on the root layout closes the dialog without calling the callback; a tap on the
        // start view is handled by its own listener instead.
        rootView.setOnClickListener(FocusTimesDismissListener(this))
        rootView.findViewById<View>(R.id.start)
            .setOnClickListener(FocusTimesConfirmListener(this, pickerView))
        return rootView
    }

    /**
     * Applies the shared line and text colors and turns looping off. The data list is set before
     * the selection, so selectedIndex is taken against this list.
     */
    private fun setupPicker(view: PickerView, selectedIndex: Int, @ColorInt checkColor: Int, dataList: List<String>) {
        view.setLineColor(ContextCompat.getColor(view.context,R.color.yxcommon_day_ffe6e6e6_4))
        view.setTextColor(Color.parseColor("#e6e6e6"))
        view.setCheckColor(checkColor)
        view.setLoop(false)
        view.setDataList(dataList)
        view.setSelected(selectedIndex)
    }

    /**
     * The window exists by this point; match-parent width and height let the root layout fill the
     * screen, so taps around the content reach the dismiss listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            val lp = window.attributes
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The caller sets these before showing the dialog; items are expected to be numeric strings,
     * because the confirm listener converts them with toInt.
     */
    class FocusTimesConfig {
        var items: List<String> = emptyList()
        var selectedIndex: Int = 0
        var unit: String = ""
        /**
         * Gets the chosen number; if it is left null, confirming just closes the dialog.
         */
        var callback: ((times: Int) -> Unit)? = null
    }
}
