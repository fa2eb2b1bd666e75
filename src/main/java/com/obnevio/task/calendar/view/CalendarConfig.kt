/*
 * Holds the look and limits of the calendar view. parseAttributes reads the
 * StyleableAttrs.CalendarView attributes of a layout once, falls back to app color, string and
 * drawable resources or fixed dp sizes for anything left unset, and stores the results in these
 * properties for other classes to read. Until parseAttributes runs, each property keeps its
 * initializer value, mostly 0 or null. Most setters are private, so only parseAttributes writes
 * them. dayCellHeight, viewMode, isShowLunarDate, isEnableSelection and the three listener
 * properties can also be changed from outside. The listeners are only stored here and are never
 * called by this class.
 */
package com.obnevio.task.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.obnevio.evertask.R
import app.calendar.listeners.DateRangeListener
import app.calendar.listeners.DayItemSelectionListener
import app.calendar.listeners.TaskItemSelectionListener
import app.tortavex.StyleableAttrs
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx

class CalendarConfig {

    /**
     * Set on each parseAttributes call from a font in the app assets. createFromAsset throws when
     * the asset cannot be found, so parsing fails instead of leaving this null.
     */
    var typeface: Typeface? = null
        private set
    /**
     * Pixel height read with getDimensionPixelSize, so fractional sizes are rounded. It defaults
     * to 20dp.
     */
    var titleHeight = 0f
        private set

    /**
     * Always 48dp converted to pixels. It serves only as the fallback for dayCellHeight when the
     * layout does not set it.
     */
    private var defaultDayCellHeight = 0

    /**
     * datecell 高度
     */
    var dayCellHeight = 0
    /**
     * Read as a float dimension and then truncated by toInt, so 47.6px becomes 47. It defaults to
     * 48dp.
     */
    var rowHeight = 0
        private set
    /**
     * Never read from attributes: after parsing it is always 48dp in pixels, the same as
     * itemWidth.
     */
    var weekBarHeight = 0
        private set

    /** Width of one day column when the parent does not fix the width. */
    var itemWidth = 0
        private set
    var weekBarBackgroundColor = 0
        private set
    var weekdayTextColor = 0
        private set
    var weekendTextColor = 0
        private set
    var weekTextSize = 0f
        private set
    var dayCellCornerRadius = 0f
        private set
    var otherMonthTextColor = 0
        private set
    var festivalTextColor = 0
        private set
    var holidayTextColor = 0
        private set
    var workdayTextColor = 0
        private set
    var longPressBackgroundColor = 0
        private set
    var dateTextColor = 0
        private set
    var dateTextSize = 0f
        private set
    var longPressTextColor = 0
        private set
    var lunarTextColor = 0
        private set
    var dotColor = 0
        private set
    var todayTextColor = 0
        private set
    var holidayBackgroundColor = 0
        private set
    var selectedBackgroundColor = 0
        private set
    var workdayBackgroundColor = 0
        private set
    var cellLineColor = 0
        private set
    /**
     * Read from an integer attribute with default 0. MonthSlideAction picks its tracking category
     * by whether this value is 0.
     */
    var viewMode = 0
    var taskFinishBackgroundColor = 0
        private set
    var taskBackgroundColor = 0
        private set
    var eventBackgroundColor = 0
        private set
    var systemEventBackgroundColor = 0
        private set
    var eventTextColor = 0
        private set
    var systemEventTextColor = 0
        private set
    var taskTextColor = 0
        private set
    var taskFinishTextColor = 0
        private set

    /**
     * Drawable resource id actually used for the finished icon: the layout's own reference when
     * one is given, otherwise the built-in drawable. finishedIcon is a bitmap of that same
     * drawable.
     */
    @IdRes
    var finishedIconRes = 0
        private set

    @IdRes
    var notFinishIconRes = 0
        private set
    /**
     * Plain integer taken from the layout, with default 2.
     */
    var firstDayOfWeek = 2
        private set
    /**
     * parseAttributes replaces this with the layout string or, when that is absent, the app string
     * resource, so it is non-null after parsing.
     */
    private var todayText: String? = "\u4eca"
    /**
     * maxYear and minYear read the same defaults that initialize them, so their values are
     * unchanged by parsing when the layout leaves them out.
     */
    var maxYear = 2200
        private set
    var minYear = 1970
        private set
    var dateTextMargin = 0f
        private set
    var taskIconMargin = 0f
        private set
    var lunarTextMargin = 0f
        private set
    var timeLineColor = 0
        private set
    /**
     * Bitmap of the layout's today drawable, or of the built-in one when none is given. It is null
     * only if the drawable lookup itself returns null.
     */
    var todayIcon: Bitmap? = null
        private set
    var isShowLunarDate = false

    var finishedIcon: Bitmap? = null
        private set

    var notFinishIcon: Bitmap? = null
        private set

    /**
     * parseAttributes never touches this, so it stays true unless changed from outside.
     */
    var isEnableSelection = true

    var dayCellMargin = 0f
        private set

    /**
     * The three listeners are stored for other classes to call, and parseAttributes leaves them
     * unchanged.
     */
    var monthPickListener: TaskItemSelectionListener? = null

    var cellLongPressListener: DateRangeListener? = null

    var dateSelectListener: DayItemSelectionListener? = null

    /**
     * 解析属性
     *
     * @param context Context
     * @param attrs AttributeSet
     * @return CalendarConfig
     */
    @SuppressLint("ResourceType")
    fun parseAttributes(context: Context, attrs: AttributeSet?): CalendarConfig {
        // Each integer passed to the typedArray getters below is a position in the
        // StyleableAttrs.CalendarView array, not a resource id. Reordering or inserting entries in
        // that array changes which attribute each line reads.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CalendarView)
        typeface = Typeface.createFromAsset(context.assets, "fonts/BebasNeue.otf")
        // These three sizes ignore the layout and are fixed at 48dp. rowHeight below uses the same
        // 48dp only as its default.
        defaultDayCellHeight = dpToPx(context, 48)
        weekBarHeight = dpToPx(context, 48)
        itemWidth = dpToPx(context, 48)
        rowHeight = typedArray.getDimension(40, dpToPx(context, 48).toFloat()).toInt()
        // Each getColor call returns the layout color when the attribute is set. Otherwise it
        // returns the named app color resource, which ContextCompat resolves against the context's
        // theme.
        weekdayTextColor = typedArray.getColor(
            42,
            ContextCompat.getColor(context, R.color.calendar_week_bar_weekday_text_color)
        )
        weekendTextColor = typedArray.getColor(
            43,
            ContextCompat.getColor(context, R.color.calendar_week_bar_weekend_text_color)
        )
        weekBarBackgroundColor = typedArray.getColor(
            39,
            ContextCompat.getColor(context, R.color.calendar_week_bar_background_color)
        )
        longPressBackgroundColor = typedArray.getColor(
            21,
            ContextCompat.getColor(context, R.color.calendar_long_press_background_color)
        )
        longPressTextColor = typedArray.getColor(
            22,
            ContextCompat.getColor(context, R.color.calendar_long_press_text_color)
        )
        // getDimensionPixelSize rounds to whole pixels and never rounds a non-zero size down to 0.
        // The dp defaults are converted first, so 14dp at density 2.0 gives 28px.
        dateTextSize = typedArray.getDimensionPixelSize(41, dpToPx(context, 14)).toFloat()
        weekTextSize = typedArray.getDimensionPixelSize(35, dpToPx(context, 12)).toFloat()
        dayCellCornerRadius = typedArray.getDimensionPixelSize(12, dpToPx(context, 12)).toFloat()
        viewMode = typedArray.getInt(27, 0)
        festivalTextColor = typedArray.getColor(
            13,
            ContextCompat.getColor(context, R.color.calendar_festival_text_color)
        )
        holidayTextColor = typedArray.getColor(
            19,
            ContextCompat.getColor(context, R.color.calendar_holiday_text_color)
        )
        timeLineColor =
            typedArray.getColor(37, ContextCompat.getColor(context, R.color.calendar_time_line_color))
        dateTextColor =
            typedArray.getColor(1, ContextCompat.getColor(context, R.color.calendar_date_text_color))
        lunarTextColor = typedArray.getColor(
            23,
            ContextCompat.getColor(context, R.color.calendar_lunar_date_text_color)
        )
        otherMonthTextColor = typedArray.getColor(
            25,
            ContextCompat.getColor(context, R.color.calendar_other_month_date_text_color)
        )
        dotColor = typedArray.getColor(5, ContextCompat.getColor(context, R.color.calendar_dot_color))
        todayTextColor =
            typedArray.getColor(38, ContextCompat.getColor(context, R.color.calendar_today_text_color))
        holidayBackgroundColor = typedArray.getColor(
            16,
            ContextCompat.getColor(context, R.color.calendar_holiday_background_color)
        )
        selectedBackgroundColor = typedArray.getColor(
            26,
            ContextCompat.getColor(context, R.color.calendar_selected_date_cell_background_color)
        )
        workdayBackgroundColor = typedArray.getColor(
            44,
            ContextCompat.getColor(context, R.color.calendar_workday_background_color)
        )
        workdayTextColor = typedArray.getColor(
            45,
            ContextCompat.getColor(context, R.color.calendar_workday_text_color)
        )
        cellLineColor =
            typedArray.getColor(0, ContextCompat.getColor(context, R.color.calendar_cell_line_color))
        taskFinishBackgroundColor = typedArray.getColor(
            31,
            ContextCompat.getColor(context, R.color.calendar_task_finish_background_color)
        )
        taskBackgroundColor = typedArray.getColor(
            30,
            ContextCompat.getColor(context, R.color.calendar_task_background_color)
        )
        eventBackgroundColor = typedArray.getColor(
            8,
            ContextCompat.getColor(context, R.color.calendar_event_background_color)
        )
        systemEventBackgroundColor = typedArray.getColor(
            9, ContextCompat.getColor(context, R.color.calendar_event_sys_background_color)
        )
        eventTextColor = typedArray.getColor(
            11,
            ContextCompat.getColor(context, R.color.calendar_event_text_color)
        )
        systemEventTextColor = typedArray.getColor(
            10, ContextCompat.getColor(context, R.color.calendar_event_sys_text_color)
        )
        taskTextColor = typedArray.getColor(
            34,
            ContextCompat.getColor(context, R.color.calendar_task_text_color)
        )
        taskFinishTextColor = typedArray.getColor(
            33,
            ContextCompat.getColor(context, R.color.calendar_task_finish_text_color)
        )
        firstDayOfWeek = typedArray.getInt(15, 2)
        // getString returns null when the attribute is absent, and the string resource then fills
        // in.
        todayText = typedArray.getString(6)
        todayText = todayText
            ?: context.getString(R.string.schedule_draw_today_text)
        // These margins share the getDimensionPixelSize rounding with titleHeight. lunarTextMargin
        // defaults to 7dp, the other margins to 8dp and titleHeight to 20dp.
        titleHeight = typedArray.getDimensionPixelSize(2, dpToPx(context, 20)).toFloat()
        dayCellMargin = typedArray.getDimensionPixelSize(29, dpToPx(context, 8)).toFloat()
        dateTextMargin = typedArray.getDimensionPixelSize(14, dpToPx(context, 8)).toFloat()
        taskIconMargin = typedArray.getDimensionPixelSize(18, dpToPx(context, 8)).toFloat()
        lunarTextMargin = typedArray.getDimensionPixelSize(17, dpToPx(context, 7)).toFloat()
        // getLayoutDimension also accepts match_parent and wrap_content, for which it returns the
        // negative constants -1 and -2, so dayCellHeight can be negative. A missing attribute
        // gives the 48dp default.
        dayCellHeight = typedArray.getLayoutDimension(20, defaultDayCellHeight)
        // getResourceId gives 0 when the attribute is absent or is not a resource reference, and 0
        // selects the built-in drawable. In both branches the id and the bitmap come from the same
        // drawable.
        val finishedIconRes = typedArray.getResourceId(32, 0)
        if (finishedIconRes == 0) {
            this.finishedIconRes = R.drawable.ic_calendar_task_finished_icon
            // AppCompatResources can also inflate vector drawables. toBitmap draws the drawable at
            // its intrinsic size.
            finishedIcon = AppCompatResources
                .getDrawable(context, R.drawable.ic_calendar_task_finished_icon)?.toBitmap()
        } else {
            this.finishedIconRes = finishedIconRes
            finishedIcon = typedArray.getDrawable(32)?.toBitmap()
        }

        // Applies the same fallback rule as the finished icon, here to the not-finished icon and
        // its id.
        val tempIconRes = typedArray.getResourceId(36, 0)
        if (tempIconRes == 0) {
            notFinishIconRes = R.drawable.ic_calendar_task_not_finish_icon
            notFinishIcon = AppCompatResources
                .getDrawable(context, R.drawable.ic_calendar_task_not_finish_icon)?.toBitmap()
        } else {
            notFinishIconRes = tempIconRes
            notFinishIcon = typedArray.getDrawable(36)?.toBitmap()
        }

        // Only the bitmap is kept for the today icon; no resource id is stored.
        val todayRes = typedArray.getResourceId(3, 0)
        if (todayRes == 0) {
            todayIcon = AppCompatResources
                .getDrawable(context, R.drawable.ic_calendar_today)?.toBitmap()
        } else {

            todayIcon = typedArray.getDrawable(3)?.toBitmap()
        }
        maxYear = typedArray.getInt(7, 2200)
        minYear = typedArray.getInt(28, 1970)
        // Lunar dates stay off unless the layout turns them on.
        isShowLunarDate = typedArray.getBoolean(24, false)
        // Every value, drawables included, must be read before this recycle, because the typed
        // array cannot be read after it. Returning this lets a caller create and parse in one
        // expression.
        typedArray.recycle()
        return this
    }

}
