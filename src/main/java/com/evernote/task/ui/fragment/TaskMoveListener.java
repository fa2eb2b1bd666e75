/*
 * Connects the item move helper's drag events to the task list presenter. canDrag enables a drag
 * per position, records the dragged task and start position, and disables swipe-to-refresh. Each
 * onItemMoved records the latest target and asks the presenter to move the item. onDragFinished
 * re-enables refresh, logs, reports the whole drag to the presenter and resets the recorded state.
 * Because those fields carry across the calls, canDrag must run before the moves and
 * onDragFinished after them.
 */
package com.evernote.task.ui.fragment;


import com.evernote.task.model.Task;
import com.evernote.task.ui.TaskItemHelper;
import com.evernote.task.ui.presenter.TaskListPresenter2;
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback;

import logging.Logger2;
import app.util.LogHelper;
import app.util2.Utils;

class TaskMoveListener implements ItemMoveHelperCallback.ItemMoveListener {
    final TaskFragment fragment;
    /**
     * Set in canDrag; if that lookup threw, it stays null, and onDragFinished then ends in its
     * catch without reaching the presenter.
     */
    private Task task;
    final TaskItemHelper itemHelper;

    TaskMoveListener(TaskFragment taskFragment, TaskItemHelper taskItemHelper) {
        this.fragment = taskFragment;
        this.itemHelper = taskItemHelper;
    }

    /**
     * Both are -1 after a drag ends; fromPosition comes from canDrag and toPosition from the last
     * onItemMoved.
     */
    private int fromPosition;
    private int toPosition;

    @Override // com.obnevio.task.matrix.helper.ItemMoveHelperCallback.ItemMoveListener
    public void onDragFinished() {
        TaskFragment.LOG.debug(" onMoveCompleted ", null);
        try {
            this.fragment.getSwipeRefresh().setEnabled(true);
            Utils.trackEventWithPriority("quadrant_page", "task_drag", this.task.isTaskFinished() ? "-undone" : "-done", this.fragment.getMatrixPriority());
            ((TaskListPresenter2) this.fragment.presenter).onTaskDragged(this.task, this.fromPosition, this.toPosition);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2 logger = TaskFragment.LOG;
            logger.error(" onMoveCompleted ", e);
        }
        // The reset sits outside the try, so it runs even when reporting the drag fails.
        this.task = null;
        this.fromPosition = -1;
        this.toPosition = -1;
    }

    @Override // com.obnevio.task.matrix.helper.ItemMoveHelperCallback.ItemMoveListener
    public int getDragFlags(int position) {
        if (this.itemHelper.isSwiping()) {
            // No drag direction is offered while a swipe is in progress, so swipe and drag never
            // run at once.
            return 0;
        }
        return 3;
    }

    @Override // com.obnevio.task.matrix.helper.ItemMoveHelperCallback.ItemMoveListener
    public boolean canDrag(int position) {
        boolean result = ((TaskListPresenter2) this.fragment.presenter).canDragAt(position);
        if (result) {
            // Refresh is turned off before the item lookup, so it stays off even if the lookup
            // throws, until onDragFinished.
            this.fragment.getSwipeRefresh().setEnabled(false);
            try {
                this.task = (Task) ((TaskListPresenter2) this.fragment.presenter).getItemAdapter().getItems().get(position);
                this.fromPosition = position;
            } catch (Exception e) {
                Logger2 logger = TaskFragment.LOG;
                logger.error(" isMoveEnabled ", e);
            }
        }
        TaskFragment.LOG.debug(" isMoveEnabled " + position + " " + result, null);
        return result;
    }

    @Override // com.obnevio.task.matrix.helper.ItemMoveHelperCallback.ItemMoveListener
    public boolean onItemMoved(int fromPosition2, int toPosition2) {
        // The target is recorded before the presenter check, so a rejected move still updates it.
        this.toPosition = toPosition2;
        boolean status = ((TaskListPresenter2) this.fragment.presenter).moveItem(fromPosition2, toPosition2);
        if (status) {
            if (((TaskListPresenter2) this.fragment.presenter).isCrossTypeMove(fromPosition2, toPosition2)) {
                // Haptic feedback marks a move that the presenter judges to cross item types.
                this.fragment.getTaskRecyclerView().performHapticFeedback(6, 2);
            }
            // The adapter hears of the move only when the presenter accepted it, which keeps the
            // adapter and its data in step.
            this.fragment.adapter.notifyItemMoved(fromPosition2, toPosition2);
        }
        Logger2 logger = TaskFragment.LOG;
        LogHelper.logMessage(" onItemMove " + fromPosition2 + " " + toPosition2 + " ", status, logger, null);
        return status;
    }

    @Override // com.obnevio.task.matrix.helper.ItemMoveHelperCallback.ItemMoveListener
    public boolean isLongPressEnabled() {
        return true;
    }
}
