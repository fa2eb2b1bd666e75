/*
 * Handles one page of a paged pull of tasks, task lists and repeat rules. Each callback holds the
 * three offsets at which its page started, plus the start time of the whole sync. On an OK
 * response the page is parsed and saved. PullResultAction then either requests the next page
 * through pullTasks with advanced offsets or, once every category is complete, ends the pull and
 * records the server's last sync time. HTTP failures, unparseable bodies and save errors end the
 * sync as unsuccessful.
 */
package com.evernote.task.sync;

import com.evernote.task.model.TaskRepeatRule;
import com.evernote.task.model.SyncResponse;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.util.AppComponents;
import httpcallback.JsonCallback;
import functions.ThrowingRunnable;
import functions.ThrowingFunction;

import java.util.List;

class TaskPullCallback extends JsonCallback {
    /**
     * Offsets of the first rule, task list and task in this page; the next page starts each
     * category at its offset plus the count received here.
     */
    final long ruleOffset;
    /**
     * Start time of the whole sync, passed unchanged to every following page and to
     * onPullFinished.
     */
    final long syncStartTime;
    final long taskListOffset;
    final long taskOffset;

    final TaskSyncService service;

    /** Pulls the next page, or finishes the pull once every item has been received. */
    class PullResultAction implements ThrowingRunnable {
        final SyncResponse syncResponse;

        PullResultAction(SyncResponse syncResponse) {
            this.syncResponse = syncResponse;
        }

        @Override
        public void run() throws Exception {
            long taskCount;
            long taskListCount;
            // A missing list counts as a full page (500 tasks, or 200 lists or rules), so that
            // category's offset still advances by that amount.
            List<Task> tasks = this.syncResponse.syncData.taskSyncData;
            if (tasks == null) {
                taskCount = 500;
            } else {
                taskCount = (long) tasks.size();
            }
            List<TaskList> taskLists = this.syncResponse.syncData.taskListSyncData;
            long ruleCount = 200;
            if (taskLists == null) {
                taskListCount = 200;
            } else {
                taskListCount = (long) taskLists.size();
            }
            List<TaskRepeatRule> rules = this.syncResponse.syncData.taskRuleSynData;
            if (rules != null) {
                ruleCount = (long) rules.size();
            }
            TaskPullCallback taskPullCallback = TaskPullCallback.this;
            long nextTaskOffset = taskPullCallback.taskOffset + taskCount;
            SyncResponse syncResponse = this.syncResponse;
            // Another page is needed if any category is still short of its server total. For
            // example, totalTask 1200, taskOffset 0 and 500 tasks received gives 500 < 1200, so
            // the next pull starts tasks at 500 while lists and rules advance by their own counts.
            if (nextTaskOffset < syncResponse.totalTask || taskPullCallback.taskListOffset + taskListCount < syncResponse.totalTaskList || taskPullCallback.ruleOffset + ruleCount < syncResponse.totalRule) {
                taskPullCallback.service.sendSyncBroadcast(true);
                TaskPullCallback outer = TaskPullCallback.this;
                TaskSyncService.pullTasks(outer.service, outer.syncStartTime, outer.taskOffset + taskCount, outer.taskListOffset + taskListCount, outer.ruleOffset + ruleCount);
                return;
            }
            // All categories are complete. The pull is marked finished before the last sync time
            // is stored, and a failure to store it is only printed.
            TaskSyncService.onPullFinished(taskPullCallback.service, taskPullCallback.syncStartTime);
            try {
                AppComponents.accountManager().getAccount().getAccountInfo().setTaskLastSyncTime(this.syncResponse.lastSyncTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument order differs from the field order: task, task list and rule offsets come
     * first, then the sync start time.
     */
    TaskPullCallback(TaskSyncService taskSyncService, long taskOffset, long taskListOffset, long ruleOffset, long syncStartTime) {
        this.service = taskSyncService;
        this.taskOffset = taskOffset;
        this.taskListOffset = taskListOffset;
        this.ruleOffset = ruleOffset;
        this.syncStartTime = syncStartTime;
    }

    @Override // http.JsonCallback
    public void onFailure(final int statusCode, final String error) {
        // The sync is ended as failed first; handleSyncFailure is also called, but only for a
        // status other than 200.
        TaskSyncService.finishSync(this.service, false);
        TaskSyncService.logger.info("task response onFailure:statusCode:" + statusCode + " error:" + error, null);
        if (statusCode != 200) {
            TaskSyncService.handleSyncFailure(this.service);
        }
    }

    @Override // http.JsonCallback
    public void onSuccess(final int statusCode, final String response) {
        try {
            TaskSyncService.logger.info("TaskSyncService pull onSuccess ", null);
            // Only status 200 is processed; any other code ends the sync and triggers failure
            // handling.
            if (statusCode != 200) {
                TaskSyncService.finishSync(this.service, false);
                TaskSyncService.handleSyncFailure(this.service);
                return;
            }
            final SyncResponse syncResponse = TaskSyncService.parseSyncResponse(this.service, response);
            // An unparseable body or a missing syncData ends the sync as failed without calling
            // handleSyncFailure.
            if (syncResponse == null || syncResponse.syncData == null) {
                TaskSyncService.logger.info("TaskSyncService pull null data ", null);
                TaskSyncService.finishSync(this.service, false);
                return;
            }
            // The log line calls size() on all three lists, any of which may be null; catching
            // here lets the save go ahead regardless.
            try {
                TaskSyncService.logger.info("TaskSyncService pull lastSyncTime " + syncResponse.lastSyncTime + " pull taskCount " + syncResponse.syncData.taskSyncData.size() + " pull taskListCount " + syncResponse.syncData.taskListSyncData.size() + " pull ruleCount " + syncResponse.syncData.taskRuleSynData.size(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saves the page with true as the flag, where the push path passes false.
            // PullResultAction runs after the save, and any error goes to the handler that ends
            // the sync as failed. start() launches the chain.
            TaskSyncService.saveSyncData(this.service, syncResponse.syncData, true).thenRun(new PullResultAction(syncResponse)).recoverWith(new ThrowingFunction() {
                @Override
                public Object apply(Object error) throws Exception {
                    Throwable throwable = (Throwable) error;
                    TaskSyncService.finishSync(TaskPullCallback.this.service, false);
                    TaskSyncService.logger.info("task response exception:" + throwable.getMessage(), null);
                    return Boolean.FALSE;
                }
            }).start();
        } catch (Exception e) {
            // Any exception while handling the response ends the sync as failed, so the sync does
            // not stay open.
            TaskSyncService.finishSync(this.service, false);
            e.printStackTrace();
            TaskSyncService.logger.error("TaskSyncService pull error:" + e.getMessage(), null);
        }
    }
}
