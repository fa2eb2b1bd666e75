/*
 * Binds TaskCategory items in a multitype RecyclerView list as collapsible header rows. Each row
 * shows the category name, its child count and an arrow whose angle matches the expanded state.
 * Every bind installs a TaskCategoryClickListener, which animates the arrow through
 * animateRotation and forwards the category and its pre-click expanded flag to the ExpandListener
 * given at construction. The binder never changes isExpanded itself, so flipping it is left to the
 * listener.
 */
package com.evernote.task.ui.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;

import com.evernote.task.model.TaskCategory;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;

public class TaskCategoryBinder extends ItemViewBinder<TaskCategory, TaskCategoryBinder.TaskGroupHolder> {
    private static final Logger2 LOG = new Logger2(TaskCategoryBinder.class.getSimpleName(), null);
    /**
     * Package-private because TaskCategoryClickListener reads it. The click path does not
     * null-check it, so it has to be non-null before any row is clicked.
     */
    ExpandListener listener;

    public TaskCategoryBinder(ExpandListener listener) {
        super();
        this.listener = listener;
    }

    @NonNull
    @Override
    protected TaskGroupHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_navi_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskGroupHolder holder, @NonNull TaskCategory item) {
        ViewGroup.LayoutParams cParams = holder.itemView.getLayoutParams();
        // Margins are set only when the row's layout params support them.
        if (cParams instanceof ViewGroup.MarginLayoutParams) {
            int adapterPosition = holder.getAdapterPosition();
            // The first row gets no top margin, and every other row gets 12dp above it. For
            // example, position 0 gives 0px and position 3 gives dpToPx(12). NO_POSITION (-1) also
            // takes the 12dp branch.
            if (adapterPosition == 0) {
                ((ViewGroup.MarginLayoutParams) cParams).setMargins(0, 0, 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams) cParams).setMargins(0, DisplayUtils.dpToPx(12f), 0,
                        0);
            }
        }
        // A null or empty name clears the text, so a recycled row never keeps another category's
        // title.
        if (!TextUtils.isEmpty(item.categoryName)) {
            holder.titleView.setText(item.categoryName);
        } else {
            holder.titleView.setText("");
        }
        // A count of zero shows an empty label instead of "0".
        if (item.getChildCount() > 0) {
            holder.sizeView.setText(String.valueOf(item.getChildCount()));
        } else {
            holder.sizeView.setText("");
        }
        // the arrow is turned by -90 degrees while the category is collapsed
        float rotation = item.isExpanded ? 0 : -90;
        holder.arrowView.setRotation(rotation);
        // A new listener is made on each bind, so it holds this row's current item and holder.
        holder.itemView.setOnClickListener(new TaskCategoryClickListener(this, item, holder));
    }

    /**
     * Starts an animation only when the view is not already at the target angle, with the
     * platform's short animation time as its duration. Any exception is logged instead of being
     * thrown.
     */
    static void animateRotation(TaskCategoryBinder binder, final View view, final int targetRotation) {
        try {
            float currentRotation = view.getRotation();
            if (currentRotation != targetRotation) {
                view.animate()
                        .rotation(targetRotation)
                        .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();
            }
        } catch (Exception e) {
            LOG.log("Animate view got an exception : " + e, null);
        }
    }

    /**
     * Row showing a category title, its child count and an expand arrow.
     */
    public static class TaskGroupHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private so that TaskCategoryClickListener can animate it.
         */
        ImageView arrowView;
        private TextView titleView;
        private TextView sizeView;

        public TaskGroupHolder(@NonNull View itemView) {
            super(itemView);
            final ViewGroup containerView = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.task_list_title);
            sizeView = itemView.findViewById(R.id.task_list_size);
            arrowView = itemView.findViewById(R.id.task_list_arrow);
        }
    }

    /**
     * Receives the expanded state the category had before the click, not the new one.
     */
    public interface ExpandListener {
        void onExpandChanged(TaskCategory taskCategory, boolean isExpanded);
    }

}
