/*
 * View holder for an attendee row that finds its four child views lazily. Each public property
 * delegates to a Lazy built from a small provider object. findViewById therefore runs once per
 * view, on first access, and the result is cached for the holder's lifetime.
 */
package com.obnevio.task.calendar.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

class AttendeeItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * NONE adds no synchronization, so concurrent first access from several threads is undefined;
     * binding happens on the UI thread.
     */
    private val avatarLazy = lazy(LazyThreadSafetyMode.NONE, AvatarViewProvider(itemView))

    private val nameViewLazy = lazy(LazyThreadSafetyMode.NONE, NameViewProvider(itemView))

    private val organizerViewLazy = lazy(LazyThreadSafetyMode.NONE, OrganizerViewProvider(itemView))

    private val setRightButtonLazy = lazy(LazyThreadSafetyMode.NONE, SetRightButtonProvider(itemView))

    val avatar: ImageView by avatarLazy

    val setRightButton: TextView by setRightButtonLazy

    val nameView: TextView by nameViewLazy

    val organizerView: TextView by organizerViewLazy

    /**
     * Each provider is a function object that captures itemView; the Lazy calls invoke only once.
     */
    private class AvatarViewProvider(private val itemView: View) : () -> ImageView {
        override fun invoke(): ImageView = itemView.findViewById(R.id.iv_attendee_avatar)
    }

    private class SetRightButtonProvider(private val itemView: View) : () -> TextView {
        override fun invoke(): TextView = itemView.findViewById(R.id.btn_set_right)
    }

    private class NameViewProvider(private val itemView: View) : () -> TextView {
        override fun invoke(): TextView = itemView.findViewById(R.id.tv_attendee_name)
    }

    private class OrganizerViewProvider(private val itemView: View) : () -> TextView {
        override fun invoke(): TextView = itemView.findViewById(R.id.tv_attendee_organizer)
    }
}
