/*
 * Renders a task list as a view that can be saved as a picture in the device gallery. setupData
 * fills in the title and binds an adapter that draws each task, struck through and grey when
 * finished. saveTaskListImage captures the view as a bitmap and inserts it into MediaStore. Only
 * the constructor with attributes inflates the layout. A view built with just a context has no
 * children, so setupData finds nothing to fill.
 */
package com.evernote.task.ui.widget

import android.content.Context
import android.graphics.Paint
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.Task
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R

class ShareTaskListView : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.task_list_share_view, this)
    }

    inner class ShareListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.share_task_item_title)
        val stateIcon = view.findViewById<ImageView>(R.id.share_task_item_state)

    }


    inner class ShareListAdapter(private val tasks: List<Task>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = tasks.size

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates ShareListViewHolder.
            val holder = viewHolder as ShareListViewHolder
            val task = tasks[position]
            holder.titleView.text = task.title
            if (task.isTaskFinished) {
                // Finished tasks get grey, struck-through text. Both branches keep anti-aliasing
                // because assigning paintFlags replaces every flag.
                holder.titleView.setTextColor(0xFFA6A6A6.toInt())
                holder.titleView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            } else {
                holder.titleView.setTextColor(0xFF363636.toInt())
                holder.titleView.paintFlags = Paint.ANTI_ALIAS_FLAG
            }
            // The state icon follows the same finished test as the title styling.
            if (task.isTaskFinished) {
                holder.stateIcon.setImageResource(R.drawable.ic_task_state_finished)
            } else {
                holder.stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are inflated with the parent for layout params but not attached, as
            // RecyclerView requires.
            return ShareListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_task_list_item, parent, false))
        }

    }


    /** Shows the list title and its tasks, the content of the shared picture. */
    fun setupData(taskListTitle: String?, tasks: List<Task>) {
        findViewById<TextView>(R.id.share_task_list_title)?.text = taskListTitle
        findViewById<RecyclerView>(R.id.share_task_list_recycler)?.let {
            // Each call installs a new layout manager and adapter instead of updating the existing
            // ones.
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = ShareListAdapter(tasks)
        }
    }

    /**
     * The list title serves as both the image title and its description in the gallery.
     */
    fun saveTaskListImage(taskListTitle: String) {
        // The capture runs 100 ms after the call, so rows bound by setupData can be laid out
        // first. If no bitmap comes back, nothing is saved and no toast appears.
        postDelayed({
            val bitmap = ViewUtils.captureView(this)
            bitmap?.apply {
                // The toast is shown only when insertImage returns a result.
                if (MediaStore.Images.Media.insertImage(context.contentResolver, this, taskListTitle, taskListTitle) != null) {
                    ToastUtils.showShortMessage(R.string.picture_save_album)
                }
            }
        }, 100)

    }
}
