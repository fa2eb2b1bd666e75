package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.evertask.R

/**
 * The action menu that the home note list shows while notes are multi-selected (e.g. the mind map
 * action, MultiSelectMindmapClickListener); dismiss() takes it off the screen once an action ran.
 */
class HomeNoteListSelectMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        addView(TextView(context).apply { setText(R.string.note_list_select_mindmap) })
    }

    fun dismiss() {
        visibility = View.GONE
        (parent as? ViewGroup)?.removeView(this)
    }
}
