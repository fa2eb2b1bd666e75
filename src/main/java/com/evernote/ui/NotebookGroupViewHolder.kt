/*
 * Holds the views of one expandable notebook group row for a checkable expandable list. The
 * library toggles the check state through the CheckedTextView returned by getCheckable, while
 * expand and collapse turn the down arrow. The fields are looked up once in the constructor, so
 * the item layout must contain every id used here.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableGroupViewHolder
import com.obnevio.evertask.R
import io.reactivex.disposables.Disposable

class NotebookGroupViewHolder(itemView: View) : CheckableGroupViewHolder(itemView) {

    private val container: View = itemView.findViewById<View>(R.id.container)
    val icon: ImageView = itemView.findViewById<ImageView>(R.id.icon)

    val title: TextView = itemView.findViewById<TextView>(R.id.title)
    val noteCount: TextView = itemView.findViewById<TextView>(R.id.note_count)
    val shareIcon: View = itemView.findViewById<View>(R.id.share_icon)
    val description: TextView = itemView.findViewById<TextView>(R.id.description)
    val downArrowContainer: View = itemView.findViewById<View>(R.id.down_arrow_container)
    val downArrow: ImageView = itemView.findViewById<ImageView>(R.id.down_arrow)
    private val checkableIcon: CheckedTextView = itemView.findViewById<CheckedTextView>(R.id.checkable_icon)

    /**
     * Holds a Disposable for code that binds this row, but nothing in this class sets or disposes
     * it.
     */
    var disposable: Disposable? = null

    override fun getCheckable(): Checkable? {
        return checkableIcon
    }

    override fun expand() {
        // The arrow is animated to an absolute angle, so repeated expand calls leave it at 180
        // degrees instead of adding turns.
        downArrow.animate().rotation(180f)
    }

    override fun collapse() {
        downArrow.animate().rotation(0f)
    }
}
