package com.obnevio.task.tomato.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.evertask.R

/**
 * Picker dialog with title and content text; confirm reports the chosen item as an Int and leaves
 * dismissing to the callback.
 */
class TomatoPickerDialog(
    val config: TomatoPickerConfig
): DialogFragment() {

    // For the system's re-creation after a rotation or process restore; the config and its
    // callback are not kept, so onCreate closes such a dialog.
    constructor() : this(TomatoPickerConfig())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CalendarViewTypeSwitcherDialog)
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_picker, container, false)
        view.findViewById<TextView>(R.id.title).text = config.title
        view.findViewById<TextView>(R.id.content).text = config.content

        val pickerView: PickerView = view.findViewById(R.id.picker_view)
        val unitPickerView: PickerView = view.findViewById(R.id.unit)
        val picker1: PickerView = view.findViewById(R.id.picker1)
        val picker2: PickerView = view.findViewById(R.id.picker2)
        // The main wheel lists config.items starting at config.selectedIndex; the check colour
        // marks the current entry.
        setupPicker(pickerView, config.selectedIndex, Color.parseColor("#00c777"), config.items)
        // An empty unit hides the spacer and unit wheels so the main wheel stands alone.
        if (TextUtils.isEmpty(config.unit)) {
            picker1.visibility = View.GONE
            picker2.visibility = View.GONE
            unitPickerView.visibility = View.GONE
        } else {
            picker1.visibility = View.VISIBLE
            picker2.visibility = View.VISIBLE
            unitPickerView.visibility = View.VISIBLE
            // The spacer wheels each hold one empty string with a transparent check colour, so
            // they show nothing.
            setupPicker(picker1, 0, Color.TRANSPARENT, listOf(""))
            setupPicker(picker2, 0, Color.TRANSPARENT, listOf(""))
            setupPicker(unitPickerView, 0, ContextCompat.getColor(view.context, R.color.yxcommon_day_ff333333_1), listOf(config.unit))
        }

        // Tapping the background dismisses without calling back, like the cancel button.
        view.setOnClickListener(TomatoPickerDismissListener(this))
        view.findViewById<View>(R.id.cancel).setOnClickListener(TomatoPickerCancelListener(this))
        // Confirm reads the main wheel's selection; unlike cancel it does not dismiss here.
        view.findViewById<View>(R.id.confirm).setOnClickListener(TomatoPickerConfirmListener(this, pickerView))

        return view
    }

    private fun setupPicker(view: PickerView, selectedIndex: Int, @ColorInt checkColor: Int, dataList: List<String>) {
        view.setLineColor(ContextCompat.getColor(view.context,R.color.yxcommon_day_ffe6e6e6_4))
        view.setTextColor(Color.parseColor("#e6e6e6"))
        view.setCheckColor(checkColor)
        view.setLoop(false)
        view.setDataList(dataList)
        view.setSelected(selectedIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window attributes are set after the view exists so the dialog fills the screen and the
        // background catches taps.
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
     * Options read once on view creation and again on confirm; the callback gets the dialog so it
     * can dismiss it itself.
     */
    class TomatoPickerConfig {
        var title: String = ""
        var content: String = ""
        var items: List<String> = emptyList()
        var selectedIndex: Int = 0
        var unit: String = ""
        var callback: ((value: Int, dlg: TomatoPickerDialog) -> Unit)? = null
    }

}
