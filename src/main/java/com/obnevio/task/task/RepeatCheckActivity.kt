/*
 * Reads the starting choice and values from intent extras, then builds one radio button per option
 * with id request code plus index and checks the current one. The options that need a value get
 * their own click listeners, which open sub-screens or dialogs. Results from those sub-screens
 * come back through onActivityResult, which updates the fields and checks the matching option
 * again. Pressing back turns the checked id back into an index and returns the extras with
 * RESULT_OK. The companion's static functions read and write the private fields from outside the
 * instance.
 */
package com.obnevio.task.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.getRemindLabel
import com.obnevio.task.util.getRepeatEndText
import com.obnevio.task.util.getRepeatText

/**
 * One-choice list for a task or event: the reminder (request codes 21001, 28008, 29009), the
 * repeat style (22002, 28100) or the repeat end (24004). The option ids are the request code plus
 * the option's value, so request code + 6 is the custom reminder or custom repeat. Going back
 * returns the choice to the caller.
 */
class RepeatCheckActivity : EvernoteFragmentActivity() {

    /**
     * This default applies when the intent carries no request code, so the reminder list is shown.
     */
    private var requestCode = REQUEST_REMINDER
    private var reminderType = 0
    /**
     * -1 marks that no reminder time has been set; the extra, onBackPressed and getReminderTime
     * all treat non-positive values as unset.
     */
    private var reminderTime = -1L
    private var repeatStyle = 0
    /**
     * This default stays in place when the intent carries no repeat value.
     */
    private var repeatValue = CustomRepeatValue()
    private var repeatEndStyle = 0

    /** 0 for no end, 1..99 for a count, a larger value for a date in milliseconds. */
    private var repeatEndValue = 0L

    /**
     * Assigned in onCreate before buildOptions; the companion functions reach it only after the
     * screen is created.
     */
    private lateinit var radioGroup: RadioGroup

    override fun getLayoutId(): Int = R.layout.activity_repeat_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestCode = intent.getIntExtra("request_code", REQUEST_REMINDER)
        reminderTime = intent.getLongExtra("REMINDER_TIME", -1L)
        reminderType = intent.getIntExtra("REMINDER_TYPE", 0)
        repeatStyle = intent.getIntExtra("REPEAT_STYLE", 0)
        // A missing or null extra keeps the default CustomRepeatValue, so repeatValue is never
        // null.
        intent.getParcelableExtra<CustomRepeatValue>("REPEAT_VALUE")?.let { repeatValue = it }
        repeatEndStyle = intent.getIntExtra("REPEAT_END_STYLE", 0)
        repeatEndValue = intent.getLongExtra("REPEAT_END_VALUE", 0L)

        findViewById<TextView>(R.id.tv_task_repeat)?.setOnClickListener(RepeatCheckBackListener(this))
        radioGroup = findViewById(R.id.radio_group)
        buildOptions()
        // The listener is attached after buildOptions, so the initial check made there is not
        // reported to it.
        radioGroup.setOnCheckedChangeListener(RepeatCheckRadioListener(this))
    }

    /**
     * All three reminder request codes share the same option list and the same extras.
     */
    private fun isReminder() = requestCode == REQUEST_REMINDER || requestCode == 28008 || requestCode == 29009

    private fun isRepeatStyle() = requestCode == REQUEST_REPEAT_STYLE || requestCode == 28100

    /**
     * The reminder and repeat lists have seven entries each, with the custom entry at index 6; the
     * end list has three: never, on a date, after a count.
     */
    private fun optionLabels(): List<String> = when {
        isReminder() -> listOf(
            getString(R.string.task_repeat_null),
            getString(R.string.task_remind_ontime),
            getString(R.string.task_remind_5m),
            getString(R.string.task_remind_30m),
            getString(R.string.task_remind_1h),
            getString(R.string.task_remind_1d),
            getString(R.string.task_setup_title_custom_remind)
        )
        isRepeatStyle() -> listOf(
            getString(R.string.task_repeat_null),
            getString(R.string.task_repeat_day),
            getString(R.string.task_repeat_week),
            getString(R.string.task_repeat_month),
            getString(R.string.task_repeat_year),
            getString(R.string.task_repeat_workday),
            getString(R.string.task_repeat_custom)
        )
        else -> listOf(
            getString(R.string.task_repeat_end_forever),
            getString(R.string.task_repeat_end_date),
            getString(R.string.task_repeat_end_times)
        )
    }

    /**
     * The field read here must match the list chosen in optionLabels, because its value is used as
     * the option index.
     */
    private fun currentIndex(): Int = when {
        isReminder() -> reminderType
        isRepeatStyle() -> repeatStyle
        else -> repeatEndStyle
    }

    private fun buildOptions() {
        // Clearing first keeps repeated builds from adding duplicate buttons.
        radioGroup.removeAllViews()
        optionLabels().forEachIndexed { index, label ->
            val button = RadioButton(this)
            // Ids stay unique within the group because each list's request code is the base. For
            // example, repeat style 22002 gives 22002 to 22008.
            button.id = requestCode + index
            button.text = label
            radioGroup.addView(button)
        }
        // If the stored index is past the end of the list, no button has that id.
        radioGroup.check(requestCode + currentIndex())
        // The options that need a value open their editor when tapped.
        val last = optionLabels().size - 1
        when {
            isReminder() -> findViewById<RadioButton>(requestCode + last).setOnClickListener(RepeatCheckDateListener(this))
            isRepeatStyle() -> findViewById<RadioButton>(requestCode + last).setOnClickListener(RepeatCheckCustomListener(this))
            else -> {
                findViewById<RadioButton>(requestCode + 1).setOnClickListener(RepeatCheckEndDateListener(this))
                findViewById<RadioButton>(requestCode + 2).setOnClickListener(RepeatCheckFinishListener(this))
            }
        }
        showCurrentValue()
    }

    /** Shows the value of the current choice under the list. */
    private fun showCurrentValue() {
        val label = findViewById<TextView>(R.id.tv_task_check_label) ?: return
        label.text = when {
            // Only a custom reminder with a real time shows text; preset offsets show nothing.
            isReminder() -> if (reminderType == 6 && reminderTime > 0) {
                getRemindLabel(reminderType, reminderTime)
            } else ""
            isRepeatStyle() -> if (repeatStyle == 6) {
                // The custom repeat value is passed to getRepeatText as Gson JSON.
                getRepeatText(repeatStyle, com.google.gson.Gson().toJson(repeatValue), true)
            } else ""
            else -> if (repeatEndStyle != 0) getRepeatEndText(repeatEndStyle, repeatEndValue.toString()) else ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or a result without data leaves every field unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CUSTOM_REPEAT -> {
                data.getParcelableExtra<CustomRepeatValue>("repeat_Value")?.let { repeatValue = it }
                repeatStyle = 6
            }
            REQUEST_REPEAT_END -> {
                val time = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                // A non-positive time from the picker is ignored, so the previous end choice stays
                // in place.
                if (time > 0) {
                    repeatEndValue = time
                    repeatEndStyle = 1
                }
            }
            // A result with this screen's own request code is taken as a picked reminder time, and
            // it switches the reminder to the custom type.
            this.requestCode -> {
                val time = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                if (time > 0) {
                    reminderTime = time
                    reminderType = 6
                }
            }
        }
        // The check is made again so the radio state matches the fields changed above before the
        // label is refreshed.
        radioGroup.check(this.requestCode + currentIndex())
        showCurrentValue()
    }

    /** Returns the choice to the caller. */
    override fun onBackPressed() {
        // Subtracting the base gives the option index; with nothing checked, the id is -1 and the
        // result is negative, which is clamped to 0 below.
        val checked = radioGroup.checkedRadioButtonId - requestCode
        val result = Intent()
        when {
            isReminder() -> {
                reminderType = checked.coerceAtLeast(0)
                result.putExtra("REMINDER_TYPE", reminderType)
                // With no reminder (type 0), the time is reported as -1, whatever was stored.
                result.putExtra("REMINDER_TIME", if (reminderType == 0) -1L else reminderTime)
            }
            isRepeatStyle() -> {
                repeatStyle = checked.coerceAtLeast(0)
                result.putExtra("REPEAT_STYLE", repeatStyle)
                // The custom value is sent only for style 6; otherwise no REPEAT_VALUE extra is
                // attached.
                if (repeatStyle == 6) {
                    result.putExtra("REPEAT_VALUE", repeatValue)
                }
            }
            else -> {
                repeatEndStyle = checked.coerceAtLeast(0)
                result.putExtra("REPEAT_END_STYLE", repeatEndStyle)
                // With no end (style 0), the value is reported as 0, so a stale date or count is
                // dropped.
                result.putExtra("REPEAT_END_VALUE", if (repeatEndStyle == 0) 0L else repeatEndValue)
            }
        }
        // The result is set before super.onBackPressed, which finishes the screen, so the caller
        // receives it.
        setResult(Activity.RESULT_OK, result)
        super.onBackPressed()
    }

    override fun isPinLockable() = true

    companion object {
        const val REQUEST_REMINDER = 21001
        const val REQUEST_REPEAT_STYLE = 22002
        const val REQUEST_REPEAT_END = 24004
        /**
         * Custom repeat results arrive with this code, and they are told apart from the request
         * code of the list itself.
         */
        const val REQUEST_CUSTOM_REPEAT = 25005

        @JvmStatic
        fun getRequestCode(activity: RepeatCheckActivity): Int = activity.requestCode

        /**
         * Callers get a usable starting time: the stored time if it is positive, otherwise the
         * current clock.
         */
        @JvmStatic
        fun getReminderTime(activity: RepeatCheckActivity): Long =
            if (activity.reminderTime > 0) activity.reminderTime else System.currentTimeMillis()

        @JvmStatic
        fun getRepeatValue(activity: RepeatCheckActivity): CustomRepeatValue = activity.repeatValue

        @JvmStatic
        fun getRepeatEndValue(activity: RepeatCheckActivity): Long = activity.repeatEndValue

        @JvmStatic
        fun setRepeatEndValue(activity: RepeatCheckActivity, value: Long) {
            activity.repeatEndValue = value
            // The style is derived from the size of the value. For example, 0 gives 0 (no end), 15
            // gives 2 (count), and any value above 99, such as a millisecond time, gives 1 (date).
            activity.repeatEndStyle = when {
                value <= 0 -> 0
                value <= 99 -> 2
                else -> 1
            }
            activity.showCurrentValue()
        }

        /** Clears the value text of the previous choice. */
        @JvmStatic
        fun clearCurrentItemView(activity: RepeatCheckActivity) {
            // The safe call leaves this as a no-op when the layout has no label view.
            activity.findViewById<TextView>(R.id.tv_task_check_label)?.text = ""
        }

        /** Asks for the repeat count (1..99) of the "ends after" option. */
        @JvmStatic
        fun showNumberInput(activity: RepeatCheckActivity) {
            val input = EditText(activity)
            input.inputType = InputType.TYPE_CLASS_NUMBER
            // The field is pre-filled only when the stored value is already a count, not a date.
            if (activity.repeatEndValue in 1..99) {
                input.setText(activity.repeatEndValue.toString())
            }
            AlertDialog.Builder(activity)
                .setTitle(R.string.task_repeat_end_times)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val count = input.text.toString().toLongOrNull()
                    // Empty, non-numeric or out-of-range input is dropped silently, and the dialog
                    // closes with no change.
                    if (count != null && count in 1..99) {
                        setRepeatEndValue(activity, count)
                        // Checks the "after a count" option, whose id is request code + 2.
                        activity.radioGroup.check(activity.requestCode + 2)
                    }
                }
                .show()
        }

        @JvmStatic
        fun startActivityForResultCompat(activity: Activity, intent: Intent, requestCode: Int) {
            // Forwards to the framework call unchanged.
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun createRepeatEndIntent(context: Context, endValue: Long, endStyle: Int): Intent =
            Intent(context, RepeatCheckActivity::class.java)
                .putExtra("REPEAT_END_STYLE", endStyle)
                .putExtra("REPEAT_END_VALUE", endValue)
                .putExtra("request_code", REQUEST_REPEAT_END)

        /**
         * The request code is a parameter here because three reminder codes share this screen.
         */
        @JvmStatic
        fun createReminderIntent(context: Context?, reminderTime: Long, reminderType: Int, requestCode: Int): Intent =
            Intent(context, RepeatCheckActivity::class.java)
                .putExtra("REMINDER_TIME", reminderTime)
                .putExtra("REMINDER_TYPE", reminderType)
                .putExtra("request_code", requestCode)

        /**
         * A null repeat value is stored as a null extra, and onCreate then keeps its default.
         */
        @JvmStatic
        fun createRepeatStyleIntent(context: Context, repeatStyle: Int, repeatValue: CustomRepeatValue?): Intent =
            Intent(context, RepeatCheckActivity::class.java)
                .putExtra("REPEAT_STYLE", repeatStyle)
                .putExtra("REPEAT_VALUE", repeatValue)
                .putExtra("request_code", REQUEST_REPEAT_STYLE)
    }
}
