/*
 * Lists recording marks in a RecyclerView, one TextView per row built in code. addData appends a
 * mark and notifies only the new row. getData returns the live list, so changes made through it
 * need their own notify call.
 */
package com.evernote.audio.record

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.bean.RecordMark

/**
 * Lists the marks set while recording, each as its time and its text.
 */
class MarkRecordAdapter : RecyclerView.Adapter<MarkRecordAdapter.MarkHolder>() {

    class MarkHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val data: MutableList<RecordMark> = ArrayList()

    fun getData(): MutableList<RecordMark> = data

    fun addData(mark: RecordMark) {
        data.add(mark)
        // After the add, the new mark is the last item: the third mark inserts at position 2.
        notifyItemInserted(data.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarkHolder {
        val textView = TextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return MarkHolder(textView)
    }

    override fun onBindViewHolder(holder: MarkHolder, position: Int) {
        val mark = data[position]
        // WITH_HOURS always shows hours, so a mark time of 75 seconds reads "0:01:15".
        val time = TimeFormat.WITH_HOURS.getTimeString(mark.time.toLong())
        // A null or empty text shows only the time; otherwise two spaces separate the time from
        // the text.
        holder.textView.text = if (mark.text.isNullOrEmpty()) time else "$time  ${mark.text}"
    }

    override fun getItemCount(): Int = data.size
}
