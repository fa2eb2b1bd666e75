/*
 * Binds a String item as a task list title row with an add button. The button's visibility comes
 * from one binder-wide flag, and clicks go through TaskListTitleClickListener to the
 * AddTaskListener.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;

public class TaskListTitleBinder extends ItemViewBinder<String, TaskListTitleBinder.TaskListTitleHolder> {
    /**
     * Shared by every row this binder binds. A change through setVisible only affects rows bound
     * afterwards, so rows already on screen need a rebind to update.
     */
    private boolean visible = true;
    /**
     * Package-private so the click listener can read it at click time. It may be null, and then
     * clicks do nothing.
     */
    AddTaskListener listener;

    public TaskListTitleBinder(AddTaskListener listener) {
        super();
        this.listener = listener;
    }

    @NonNull
    @Override
    protected TaskListTitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskListTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_title_item, parent,
                false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskListTitleHolder holder, @NonNull String item) {
        if (visible) {
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
        }

        // A new listener on each bind reads the binder's listener field when clicked, not when
        // bound.
        holder.addView.setOnClickListener(new TaskListTitleClickListener(this));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Unlike the one-argument constructor, this one also sets the initial add-button visibility.
     */
    public TaskListTitleBinder(boolean visible, AddTaskListener listener) {
        this.listener = listener;
        this.visible = visible;
    }

    public interface AddTaskListener {
        void onAddClicked();
    }

    public static class TaskListTitleHolder extends RecyclerView.ViewHolder {
        private ImageView addView;

        public TaskListTitleHolder(@NonNull View itemView) {
            super(itemView);
            TextView titleView = itemView.findViewById(R.id.tv_title);
            addView = itemView.findViewById(R.id.iv_add_task_list);
        }
    }

}
