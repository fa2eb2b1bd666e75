package com.evernote.task.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Title bar of the task screens: a left icon (back / close), the title (optionally clickable with
 * an arrow, e.g. to switch lists), a count of due reminders, and a right menu icon.
 */
class TaskTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val leftIconView = ImageView(context)
    private val titleView = TextView(context)
    private val reminderView = TextView(context)

    /** The add button that some lists show left of the menu icon. */
    private val addTaskView = ImageView(context)

    /** The right menu icon; menus anchor their popups on it. */
    val rightMenuView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = dp(40)
        val padding = dp(8)
        leftIconView.setPadding(padding, padding, padding, padding)
        rightMenuView.setPadding(padding, padding, padding, padding)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.maxLines = 1
        reminderView.setPadding(padding, 0, padding, 0)
        reminderView.visibility = View.GONE
        rightMenuView.visibility = View.GONE
        addTaskView.setPadding(padding, padding, padding, padding)
        addTaskView.visibility = View.GONE
        addView(leftIconView, LayoutParams(iconSize, iconSize))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(reminderView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(addTaskView, LayoutParams(iconSize, iconSize))
        addView(rightMenuView, LayoutParams(iconSize, iconSize))
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /** Plain style: no left icon, no reminder, no right menu. */
    fun initDefaultStyle() {
        setLeftIconVisibility(false)
        setReminderState(0, null)
        setRightMenuState(-1, 0, null, null)
    }

    fun setLeftIconVisibility(visible: Boolean) {
        leftIconView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftIconState(iconRes: Int, listener: OnClickListener?) {
        leftIconView.setImageResource(iconRes)
        leftIconView.setOnClickListener(listener)
        setLeftIconVisibility(true)
    }

    /**
     * Sets the title; a clickable title shows a down arrow and calls the listener when tapped.
     */
    fun setTitleState(title: String?, clickable: Boolean, listener: OnClickListener?) {
        titleView.text = title
        if (clickable) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(context, android.R.drawable.arrow_down_float), null
            )
            titleView.setOnClickListener(listener)
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            titleView.setOnClickListener(null)
            titleView.isClickable = false
        }
    }

    fun setCustomTitle(title: String?) {
        titleView.text = title
    }

    fun centerTitle() {
        titleView.gravity = Gravity.CENTER
    }

    /** Shows the number of due reminders (hidden for 0); tapping it calls the listener. */
    fun setReminderState(count: Int, listener: OnClickListener?) {
        reminderView.text = count.toString()
        reminderView.visibility = if (count > 0) View.VISIBLE else View.GONE
        reminderView.setOnClickListener(listener)
    }

    /**
     * Shows the right menu icon when menuState is 0 or more, hides it for a negative state.
     */
    /** Shows the add button with the icon and click action, or hides it. */
    fun setAddState(visible: Boolean, iconRes: Int, listener: OnClickListener?) {
        if (!visible) {
            addTaskView.visibility = View.GONE
            addTaskView.setOnClickListener(null)
            return
        }
        addTaskView.setImageResource(iconRes)
        addTaskView.setOnClickListener(listener)
        addTaskView.visibility = View.VISIBLE
    }

    fun setRightMenuState(menuState: Int, iconRes: Int, listener: OnClickListener?, longClickListener: OnLongClickListener?) {
        if (menuState < 0) {
            rightMenuView.visibility = View.GONE
            rightMenuView.setOnClickListener(null)
            return
        }
        if (iconRes != 0) {
            rightMenuView.setImageResource(iconRes)
        }
        rightMenuView.setOnClickListener(listener)
        rightMenuView.setOnLongClickListener(longClickListener)
        rightMenuView.visibility = View.VISIBLE
    }
}
