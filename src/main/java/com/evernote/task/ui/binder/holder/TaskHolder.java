/*
 * Keeps, for one task row of a RecyclerView list, references to its views, six colors and two row
 * heights. All of them are looked up once in the constructor, so binding code can read them from
 * public fields instead of searching the view tree or resources on each bind. It also declares the
 * callback interface that reports a tap with the row's adapter position and its task; two of its
 * methods are defaults that forward to the other two.
 */
package com.evernote.task.ui.binder.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.Task;
import com.obnevio.evertask.R;
import com.obnevio.task.main.view.SwipeMenuLayout;

/**
 * Holder for the task item view
 */
public class TaskHolder extends RecyclerView.ViewHolder {

    public ImageView stateIcon;
    public ImageView selectorStateIcon;//选择器icon
    public ImageView reminderFlagIcon;
    public ImageView noteFlagIcon;
    public ImageView repeatFlagIcon;
    public ImageView syncStatusIcon;
    public TextView titleView;
    public TextView dueTimeView;
    public TextView listView;
    public Context context;
    public ConstraintLayout itemContainer;
    public ImageView categoryMenuIcon;
    public ImageView stateMenuIcon;
    public ImageView dueMenuIcon;//更改时间menu
    public ImageView deleteMenuIcon;
    public View dividerView;
    public SwipeMenuLayout swipeMenuLayout;

    /**
     * Two row heights in whole pixels from dimension resources; getDimensionPixelOffset truncates
     * the scaled value rather than rounding it, so 47.6 px becomes 47.
     */
    public int fullSizeHeight;
    public int simplifiedSizeHeight;

    /**
     * Resolved once per holder through ContextCompat.getColor into ARGB ints, so setting a text or
     * tint color later needs no resource lookup.
     */
    public int redColor;
    public int orangeColor;
    public int greenColor;
    public int darkColor;
    public int blueColor;
    public int grayColor;

    public TaskHolder(@NonNull View itemView) {
        super(itemView);
        // Taken from the row view and kept in a public field for later resource lookups by code
        // that holds this holder.
        context = itemView.getContext();
        // findViewById returns null for an id the inflated layout does not contain, so any of
        // these fields can be null if the row layout changes.
        categoryMenuIcon = itemView.findViewById(R.id.swipe_task_menu_category);
        stateMenuIcon = itemView.findViewById(R.id.swipe_task_menu_state);
        dueMenuIcon = itemView.findViewById(R.id.swipe_task_menu_due);
        deleteMenuIcon = itemView.findViewById(R.id.swipe_task_menu_delete);
        swipeMenuLayout = itemView.findViewById(R.id.swipe_task_menu_layout);
        itemContainer = itemView.findViewById(R.id.cl_task_item_container);
        titleView = itemView.findViewById(R.id.tv_task_title);
        dueTimeView = itemView.findViewById(R.id.tv_due_time);
        listView = itemView.findViewById(R.id.tv_task_list);
        redColor = ContextCompat.getColor(itemView.getContext(), R.color.evertime_color_red);
        greenColor = ContextCompat.getColor(itemView.getContext(), R.color.evertime_color_green);
        grayColor = ContextCompat.getColor(itemView.getContext(),
                R.color.evertime_color_a0a0af);
        darkColor = ContextCompat.getColor(itemView.getContext(),
                R.color.evertime_color_1f1f26);
        blueColor = ContextCompat.getColor(itemView.getContext(), R.color.evertime_color_blue);
        orangeColor = ContextCompat.getColor(itemView.getContext(),
                R.color.evertime_color_orange);
        stateIcon = itemView.findViewById(R.id.iv_task_state);
        selectorStateIcon = itemView.findViewById(R.id.iv_task_selector_state);
        reminderFlagIcon = itemView.findViewById(R.id.iv_task_reminder_time_flag);
        noteFlagIcon = itemView.findViewById(R.id.iv_task_note_flag);
        repeatFlagIcon = itemView.findViewById(R.id.iv_task_repeat_flag);
        ImageView finishedFlagIcon = itemView.findViewById(R.id.iv_check_mark);
        syncStatusIcon = itemView.findViewById(R.id.iv_sync_status);
        dividerView = itemView.findViewById(R.id.v_divider);

        fullSizeHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.task_item_view_full_size);
        simplifiedSizeHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.task_item_view_simplified_size);
        int imageMarginTop = context.getResources()
                .getDimensionPixelOffset(R.dimen.task_img_margin_top);
    }

    /**
     * Implementers supply onStateClick and onDeleteClick; onTaskClick and onTaskActionClick are
     * defaults that call them, so overriding a default changes only that entry point.
     */
    public interface TaskItemListener {
        /** The task row was tapped (open the task). */
        void onStateClick(int position, Task task);

        /** The row's action (done toggle) was tapped. */
        void onDeleteClick(int position, Task task);

        /** The binders' name for a tap on the row's state icon (done toggle): same as {@link #onDeleteClick}. */
        default void onTaskClick(int position, Task task) {
            onDeleteClick(position, task);
        }

        /** The binders' name for a tap on the task row (its container): same as {@link #onStateClick}. */
        default void onTaskActionClick(int position, Task task) {
            onStateClick(position, task);
        }
    }
}
