/*
 * Handles the server's reply to a push of local changes. An OK, parseable reply is saved through
 * saveSyncData with false as the flag. PushResultAction then ends the sync according to the
 * response code. HTTP failures, non-200 statuses, missing data and save errors all end the sync as
 * unsuccessful.
 */
package com.evernote.task.sync;

import com.evernote.task.model.SyncResponse;
import httpcallback.JsonCallback;
import functions.ThrowingRunnable;
import functions.ThrowingFunction;

class TaskPushCallback extends JsonCallback {

    final TaskSyncService service;

    /** Reports the push result once the returned data has been saved. */
    class PushResultAction implements ThrowingRunnable {
        final SyncResponse syncResponse;

        PushResultAction(SyncResponse syncResponse) {
            this.syncResponse = syncResponse;
        }

        @Override
        public void run() throws Exception {
            int code = this.syncResponse.code;
            // Codes 0, 4 and 5 skip failure handling, but only code 0 ends the sync as successful.
            // For example, code 4 finishes with false and no handleSyncFailure call, while code 3
            // gets both.
            if (!(code == 0 || code == 4 || code == 5)) {
                TaskSyncService.handleSyncFailure(TaskPushCallback.this.service);
            }
            TaskSyncService.finishSync(TaskPushCallback.this.service, this.syncResponse.code == 0);
        }
    }

    TaskPushCallback(TaskSyncService taskSyncService) {
        this.service = taskSyncService;
    }

    @Override // http.JsonCallback
    public void onFailure(int statusCode, String error) {
        // Ends the sync as failed; failure handling runs only when the status is not 200.
        TaskSyncService.finishSync(this.service, false);
        if (statusCode != 200) {
            TaskSyncService.handleSyncFailure(this.service);
        }
    }

    @Override // http.JsonCallback
    public void onSuccess(int statusCode, String response) {
        try {
            TaskSyncService.logger.info("TaskSyncService push onSuccess ", null);
            if (statusCode != 200) {
                TaskSyncService.finishSync(this.service, false);
                TaskSyncService.handleSyncFailure(this.service);
                return;
            }
            final SyncResponse syncResponse = TaskSyncService.parseSyncResponse(this.service, response);
            // A missing body or a missing syncData ends the sync as failed, without calling
            // handleSyncFailure.
            if (syncResponse == null || syncResponse.syncData == null) {
                TaskSyncService.finishSync(this.service, false);
                return;
            }
            // The size() calls may hit a null list; the catch keeps the logging from blocking the
            // save.
            try {
                TaskSyncService.logger.info("TaskSyncService push lastSyncTime " + syncResponse.lastSyncTime + " pull taskCount " + syncResponse.syncData.taskSyncData.size() + " pull taskListCount " + syncResponse.syncData.taskListSyncData.size() + " pull ruleCount " + syncResponse.syncData.taskRuleSynData.size(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // PushResultAction runs only after the save; a save error ends the sync as failed
            // instead.
            TaskSyncService.saveSyncData(this.service, syncResponse.syncData, false).thenRun(new PushResultAction(syncResponse)).recoverWith(new ThrowingFunction() {
                @Override
                public Object apply(Object error) throws Exception {
                    TaskSyncService.finishSync(TaskPushCallback.this.service, false);
                    return Boolean.FALSE;
                }
            }).start();
        } catch (Exception e) {
            // Any exception here ends the sync as failed, matching the other failure paths.
            TaskSyncService.finishSync(this.service, false);
            e.printStackTrace();
            TaskSyncService.logger.error("TaskSyncService push error:" + e.getMessage(), null);
        }
    }
}
