/*
 * Task callback for an external reminder removal: it logs the outcome and calls
 * ReminderUtil.startReminderService() only when the task succeeded and shouldRefresh is true;
 * onStart does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.TaskCallback;
import com.evernote.util.ReminderUtil;

class ReminderRemoveCallback implements TaskCallback {
    final ReminderService reminderService;
    /**
     * Set by the creator; false skips the service start but success is still logged.
     */
    final boolean shouldRefresh;

    ReminderRemoveCallback(ReminderService reminderService, boolean shouldRefresh) {
        this.reminderService = reminderService;
        this.shouldRefresh = shouldRefresh;
    }

    @Override // com.evernote.asynctask.TaskCallback
    public void onFailure(Exception exc, Object result) {
        // A non-null exception means the task failed; it is logged and the method returns before
        // any refresh.
        if (exc != null) {
            ReminderService.LOG.info("ReminderService: external remove reminder", exc);
            return;
        }
        if (this.shouldRefresh) {
            this.reminderService.getApplicationContext();
            ReminderUtil.startReminderService();
        }
        ReminderService.LOG.info("ReminderService: external remove reminder successful", null);
    }

    @Override // com.evernote.asynctask.TaskCallback
    public void onStart() {
    }
}
