/*
 * Shows reminders in a RecyclerView, grouped into sections, with each group from the
 * NoteListCursor giving one header row followed by its items. List positions are flat.
 * findGroupIndex maps a position to a group, the group's rawPosition is its header row, and an
 * item's cursor position comes from the group's startOffset plus its index in the group, passed
 * through getReminderCachePosition. The list stays empty until setEntityHelper copies in groups.
 * Checkbox, date and row clicks go to the ReminderItemListener with that cursor position.
 */
package com.obnevio.reminder

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import reminders.ReminderItemListener
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import theme.ThemeUtils.getThemeColor

class ReminderListAdapter(private val context: Context, listener: ReminderItemListener) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * The type of header view item.
     */
    private val headerViewType = 1

    /**
     * Starts as a cursor for the default account and is replaced by setEntityHelper.
     */
    private var entityHelper: NoteListCursor? = null

    private var groupList = ArrayList<NoteListCursor.GroupSection>()

    private var listener: ReminderItemListener = listener

    fun getGroup(i: Int): NoteListCursor.GroupSection {
        return groupList[i]
    }

    /**
     * The helper must not be null, because it is dereferenced with !!. Null groups leave the list
     * empty. Every call refreshes the whole list.
     */
    fun setEntityHelper(helper: NoteListCursor?) {
        entityHelper = helper
        groupList.clear()
        if (entityHelper!!.groups != null) {
            groupList.addAll(entityHelper!!.groups!!)
        }
        notifyDataSetChanged()
    }

    init {
        entityHelper = NoteListCursor(AppComponents.accountManager().defaultAccount)
    }

    /**
     * Example: if position 4 maps to a group with rawPosition 3 and startOffset 2, indexInGroup is
     * 4 - 3 - 1 = 0 and entityIndex is 2 + 0 = 2. Header rows get an indexInGroup of -1, but only
     * item rows use it.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, i: Int) {
        // Without a helper the position falls back to group 0.
        val groupPosition = entityHelper?.findGroupIndex(i, groupList) ?: 0
        val groupSection = getGroup(groupPosition)
        val indexInGroup = i - groupSection.rawPosition - 1

        if (getItemViewType(i) == headerViewType) {
            val headerHolder = holder as ReminderHeaderViewHolder

            headerHolder.titleView.text = groupSection.title

        } else {
            val itemHolder = holder as ReminderViewHolder
            var isChecked = false

            val entityIndex = getGroup(groupPosition).startOffset + indexInGroup
            val cursorPosition = entityHelper!!.getReminderCachePosition(entityIndex)

            // The title text comes from the cursor's getSectionFooter value.
            itemHolder.titleView.text = entityHelper!!.getSectionFooter(cursorPosition)
            entityHelper!!.getSectionTitle(cursorPosition)
            val dueDate = entityHelper!!.getTaskDueDate(cursorPosition)
            val completeDate = entityHelper!!.getTaskCompleteDate(cursorPosition)
            // A due date of 0 hides the date view. Otherwise the date text is shown upper-cased,
            // using the default locale.
            if (dueDate == 0L) {
                itemHolder.dateView.visibility = View.GONE
            } else {
                val dueDateText = entityHelper!!.getReminderDateString(cursorPosition)
                val upperCaseString = dueDateText.toUpperCase()
                itemHolder.dateView.visibility = View.VISIBLE
                itemHolder.dateView.text = upperCaseString
            }

            // The flags are captured once per bind, so each later toggle starts from the same
            // original flags.
            val paintFlags = itemHolder.titleView.paintFlags
            // A completeDate of 0 sets isChecked to true, which gives the unselect icon, no
            // strikethrough, secondary color and a green date. A completed reminder gets the
            // finish icon, strikethrough and gray.
            if (completeDate == 0L) {
                isChecked = true
            }
            updateItemView(isChecked, itemHolder, paintFlags)
            itemHolder.titleView.isEnabled = entityHelper!!.canUpdateTitle(cursorPosition)

            // Each bind creates a new isChecked captured by this listener. A click flips it,
            // restyles the row and reports the new value.
            itemHolder.checkBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // update check state icon and listItem style
                    isChecked = !isChecked
                    updateItemView(isChecked, itemHolder, paintFlags)

                    // report the new check state to the listener
                    listener.onCheckedChange(view, cursorPosition, isChecked)
                }
            })

            // the date click is wired up on every bind
            itemHolder.dateView.setOnClickListener {
                // The listener receives the checkbox view, not the date view.
                listener.onSetDate(itemHolder.checkBox, cursorPosition)
            }

            itemHolder.itemView.setOnClickListener { listener.onItemClick(cursorPosition, itemHolder.itemView) }
        }


    }

    /**
     * i holds the title's paint flags as captured at bind time. Each branch changes the
     * strikethrough bit only when it is not already in the target state.
     */
    private fun updateItemView(isChecked: Boolean, holder: ReminderViewHolder, i: Int) {
        var dateDrawable: Drawable
        if (isChecked) {
            // update check state icon
            holder.checkBox.setImageResource(R.drawable.redesign_vd_shortcut_unselect)
            // update listItem style
            if (i and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG) {
                // The bit is known to be set here, so xor clears it.
                holder.titleView.paintFlags = i xor Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(getThemeColor(context, R.attr.typeSecondary))

            dateDrawable = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_green)
        } else {
            // update check state icon
            holder.checkBox.setImageResource(R.drawable.redesign_vd_reminder_finish)
            // update listItem style
            if (i and Paint.STRIKE_THRU_TEXT_FLAG != Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = i or Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(getThemeColor(context, R.attr.typeTertiary))

            dateDrawable = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_gray)
        }

        val lightColor = if (isChecked) context.resources.getColor(R.color.redesign_color_green) else context.resources.getColor(R.color.gray_aa)
        holder.dateView.setTextColor(lightColor)
        holder.dateView.setCompoundDrawablesWithIntrinsicBounds(dateDrawable, null, null, null)
    }

    /**
     * i is the view type returned by getItemViewType: 1 inflates a header and anything else
     * inflates an item.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        var holder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        if (i == headerViewType) {
            val headerView = LayoutInflater.from(context).inflate(R.layout.redesign_reminder_item_header, viewGroup, false)
            holder = ReminderHeaderViewHolder(headerView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.redesign_reminder_item, viewGroup, false)
            holder = ReminderViewHolder(itemView)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val groupIndex = entityHelper?.findGroupIndex(position, groupList) ?: 0
        val groupSection = getGroup(groupIndex)
        val rawPosition = groupSection.rawPosition
        // A position is a header only when it equals its group's rawPosition.
        return if (rawPosition == position) headerViewType else 0
    }

    /**
     * Counts one header row per group plus every group's itemCount. For example, groups with 2 and
     * 3 items give 2 + 5 = 7.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (groupList != null && !groupList.isEmpty()) {
            count = groupList.size
            for (section in groupList) {
                count += section.itemCount
            }
        }
        return count
    }
}
