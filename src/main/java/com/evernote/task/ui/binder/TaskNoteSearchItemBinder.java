/*
 * Binds KeyValue search results as note rows. Each value is shown as the title, and each key is
 * checked against selectedGuids to show a selected mark. A click on a row's container goes through
 * TaskNoteSearchClickListener, which casts the listener to TaskNoteSearchFragment and hands it the
 * item.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.KeyValue;
import com.obnevio.evertask.R;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public class TaskNoteSearchItemBinder extends ItemViewBinder<KeyValue, TaskNoteSearchItemBinder.TaskNoteSearchItemViewHolder> {

    NoteSelectListener listener;
    /**
     * Held by reference, so changes the caller makes to the list show on the next bind. A null
     * list means no row is marked.
     */
    private ArrayList<String> selectedGuids;

    public TaskNoteSearchItemBinder(NoteSelectListener listener, ArrayList<String> selectedGuids) {
        super();
        this.listener = listener;
        this.selectedGuids = selectedGuids;
    }

    @NonNull
    @Override
    protected TaskNoteSearchItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskNoteSearchItemViewHolder(inflater.inflate(R.layout.task_note_search_item, parent,
                false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskNoteSearchItemViewHolder holder, @NonNull KeyValue item) {
        holder.titleView.setText(item.value);
        // contains is a linear scan, so each bind costs time in proportion to the number of
        // selected guids.
        if (selectedGuids != null && selectedGuids.contains(item.key)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // The listener is rebuilt on each bind, so it carries the item now shown in this recycled
        // row.
        holder.container.setOnClickListener(new TaskNoteSearchClickListener(this, item));
    }

    /**
     * Declares no methods. Clicks reach the listener only through the cast to
     * TaskNoteSearchFragment, so an implementation has to be that fragment or a subclass of it.
     */
    public interface NoteSelectListener {}

    public static class TaskNoteSearchItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView titleView;
        public ImageView selectedIcon;

        public TaskNoteSearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_task_note_search_item);
            titleView = itemView.findViewById(R.id.tv_note_title);
            selectedIcon = itemView.findViewById(R.id.iv_task_note_selected);
        }
    }

}
