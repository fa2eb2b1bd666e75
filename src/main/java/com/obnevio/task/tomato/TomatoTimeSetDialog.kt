/*
 * Builds two dialogs for choosing a timer duration. showQuickSet lists stored durations in
 * ascending order, plus an add tile while fewer than ten exist. Tapping a duration marks it
 * checked and forwards it, while a long press and the add tile go to their own callbacks.
 * QuickSetAdapter sends Int items to TimeItemBinder and the "add" String to AddItemBinder, and
 * keeps its selected time in step with the binder's. Only the latest quick-set dialog and adapter
 * are held, so updateTimes refreshes that one. showTimeEditor opens a separate whole-minute picker
 * whose cancel and commit buttons are given to listener objects along with the dialog and
 * callbacks.
 */
package com.obnevio.task.tomato

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.evertask.R
import me.drakeet.multitype.Items
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class TomatoTimeSetDialog {

    /**
     * Holds the most recent quick-set dialog so that a second showQuickSet can dismiss it first.
     */
    private var dialog : Dialog? = null

    //region QUICK_SET

    //挑选时间适配器
    private var quickSetAdapter: QuickSetAdapter? = null


    /**
     * Does nothing until showQuickSet has created an adapter.
     */
    fun updateTimes(list: List<Int>) {
        quickSetAdapter?.setTimes(list)
    }

    fun showQuickSet(context: Context,
                     timeList: List<Int>,
                     onAddClick: () -> Unit,
                     onItemClick: (Int) -> Unit,
                     onTimeSelect: (Int) -> Unit) {
        // Dismisses a quick-set dialog that is still showing before a new one replaces it in the
        // dialog field.
        if(dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        Dialog(context, R.style.CalendarViewTypeSwitcherDialog).apply {
            setContentView(R.layout.dialog_tomato_time_qiuck_set_layout)
            // The three arguments fill onAdd, onTimeSelected and onTimeLongPressed, in that order.
            quickSetAdapter = QuickSetAdapter(
                // 添加时间数值
                TomatoAddDurationAction(
                    this@TomatoTimeSetDialog,
                    onAddClick,
                    onTimeSelect,
                    onItemClick,
                    timeList,
                    context
                ),
                // 选择时间，需要消失弹窗
                DismissAndSelectTimeFunction(
                    this,
                    this@TomatoTimeSetDialog,
                    onAddClick,
                    onTimeSelect,
                    onItemClick,
                    timeList,
                    context
                ),
                LongClickForwarder(
                    this@TomatoTimeSetDialog,
                    onAddClick,
                    onTimeSelect,
                    onItemClick,
                    timeList,
                    context
                )
            )
            findViewById<RecyclerView>(R.id.recyclerView).adapter = quickSetAdapter
            quickSetAdapter?.setTimes(timeList)
            val maxHeight = dpToPx(context, 400)
            // The layout listener gets this dialog and a 400 dp limit converted to pixels for the
            // current screen density.
            window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(DialogHeightAdjuster(this, maxHeight))
            dialog = this
            show()
            Tracker.trackEvent("tomato_set", "quick_set", "show", null)
        }
    }

    internal class QuickSetAdapter constructor(
        val onAdd: () -> Unit,
        val onTimeSelected: (Int) -> Unit,
        val onTimeLongPressed: (Int) -> Unit): MultiTypeAdapter() {

        private var selectedTime = 0

        /**
         * A tap records the time in both this adapter and the binder, then redraws every row so
         * the check mark moves to it, and only then calls onTimeSelected.
         */
        private val timeBinder by lazy { TimeItemBinder({ time ->
            setSelectedTime(time)
            notifyDataSetChanged()
            onTimeSelected(time)
        }, { time ->
            onTimeLongPressed(time)
        }) }

        init {
            // javaObjectType registers java.lang.Integer, which matches the boxed Ints in Items.
            // Int::class.java would register primitive int instead, and the boxed items would find
            // no binder.
            register(Int::class.javaObjectType, timeBinder)
            // The single String item added by setTimes is bound by this binder, so the literal
            // text does not matter.
            register(String::class.java, AddItemBinder { onAdd() })
            // selectedTime starts at 0 here, so no row is checked until a tap happens (unless the
            // list contains 0).
            timeBinder.setSelectedTime(selectedTime)
        }

        fun setTimes(list: List<Int>) {
            val items = Items()
            // Example: [25, 5, 45] sorts to [5, 25, 45] and gets the add tile appended. Twelve
            // times instead give the ten smallest with no add tile.
            val sortedTimes = list.sortedWith(NumericComparator())
            if (sortedTimes.size >= 10) {
                items.addAll(sortedTimes.take(10))
            } else {
                items.addAll(sortedTimes)
                items.add("add")
            }
            setItems(items)
            notifyDataSetChanged()
        }

        fun setSelectedTime(time: Int) {
            selectedTime = time
            timeBinder.setSelectedTime(time)
        }

        class NumericComparator : Comparator<Int> {
            override fun compare(o1: Int, o2: Int): Int {
                return compareValues(o1, o2)
            }
        }
    }

    internal class TimeItemBinder constructor(val onSelect: (Int) -> Unit,
                                              val onLongPress: (Int) -> Unit) : ItemViewBinder<Int, RecyclerView.ViewHolder>() {

        private var selectedTime = 0

        fun setSelectedTime(time: Int) {
            selectedTime = time
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val root = inflater.inflate(R.layout.dialog_tomato_time_set_item_layout, parent, false)
            return TimeItemHolder(root)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
            with(holder as TimeItemBinder.TimeItemHolder) {
                textView.text = c_2.minutesSecondsText(item)
                // Exactly the rows whose value equals selectedTime show as checked. Listeners are
                // set again on every bind, so recycled views always forward their current item.
                textView.isChecked = selectedTime == item
                textView.setOnClickListener {
                    onSelect(item)
                }
                textView.setOnLongClickListener {
                    onLongPress(item)
                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    true
                }
            }
        }

        internal class TimeItemHolder constructor(root: View) : RecyclerView.ViewHolder(root) {
            val textView = root.findViewById<CheckedTextView>(R.id.text)
        }
    }

    internal class AddItemBinder constructor(val onAdd: () -> Unit) : ItemViewBinder<String, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val root = inflater.inflate(R.layout.dialog_tomato_time_set_item_layout, parent, false)
            return AddItemHolder(root)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: String) {
            with(holder as AddItemBinder.AddItemHolder) {
                addButton.setOnClickListener {
                    onAdd()
                }
            }
        }

        /**
         * The add tile reuses the duration row layout, hiding its text and showing the add button.
         */
        internal class AddItemHolder constructor(root: View) : RecyclerView.ViewHolder(root) {
            val addButton: ImageView = root.findViewById(R.id.btn_add)

            init {
                root.findViewById<android.view.View>(R.id.text).visibility = android.view.View.GONE
                addButton.visibility = android.view.View.VISIBLE
            }

        }
    }

    //endregion

    //region SET_OR_ADD

    fun showTimeEditor(
        context: Context,
        currentTime: Int,
        list: List<Int>,
        isQuickSet: Boolean,
        addTime: (Int) -> Unit,
        onRemove: (Int) -> Unit,
    ) {
        // A local dialog, not stored in the dialog field, so showQuickSet and updateTimes never
        // touch it.
        val dialog = Dialog(context, R.style.CalendarViewTypeSwitcherDialog)
        dialog.setContentView(R.layout.dialog_tomato_time_set_or_add_layout)
        val pickerView = dialog.findViewById<PickerView>(R.id.pickerView)
        pickerView.setCheckColor(context.resources.getColor(R.color.yxcommon_day_ff333333_1))
        val dataList = mutableListOf<String>()
        // 116 entries; the entry at index k is the text of k + 5.
        for (i in 5..120) {
            dataList.add(i.toString());
        }
        val cancel: TextView = dialog.findViewById(R.id.cancel)
        // The same state and callbacks reach both listeners; this button's label changes below
        // depending on whether an existing quick-set time is being edited.
        cancel.setOnClickListener(
            QuickSetClickListener(
                dialog,
                context,
                currentTime,
                isQuickSet,
                onRemove,
                list,
                addTime
            )
        )
        val commit: View = dialog.findViewById(R.id.btn_commit)
        // The commit listener also gets the picker and dataList, so it can read the chosen entry.
        commit.setOnClickListener(
            CustomTimeClickListener(
                dialog,
                dataList,
                pickerView,
                context,
                currentTime,
                isQuickSet,
                onRemove,
                list,
                addTime
            )
        )
        pickerView.setDataList(dataList)
        if (currentTime == 0) {
            // Index 20 is "25", the default for a new duration.
            pickerView.setSelected(20)
        } else {
            // currentTime is divided by 60 to get the minute entry: 1500 becomes "25", which is
            // index 20.
            pickerView.setSelected(dataList.indexOf((currentTime / 60).toString()))
        }

        // A new time (0) or a non-quick-set edit offers plain cancel. Editing an existing
        // quick-set time turns the button into delete and records a tracking event.
        if (currentTime == 0 || !isQuickSet){
            cancel.setText(R.string.cancel)
        } else {
            cancel.setText(R.string.tomato_time_delete)
            Tracker.trackEvent("tomato_set", "quick_set", "edit_duration_click", null)
        }
        dialog.show()
    }

    //endregion
}
