/*
 * Task callback that logs how an external reminder date change ended and, on success, calls
 * ReminderUtil.startReminderService(); onStart does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.TaskCallback;
import com.evernote.util.ReminderUtil;

class ReminderDateChangeCallback implements TaskCallback {
    final ReminderService reminderService;

    ReminderDateChangeCallback(ReminderService reminderService) {
        this.reminderService = reminderService;
    }

    @Override // com.evernote.asynctask.TaskCallback
    public void onFailure(Exception exc, Object obj) {
        // The same method runs for both outcomes: a non-null exception means the task failed, so
        // it is logged and the service start is skipped.
        if (exc != null) {
            ReminderService.LOG.info("ReminderService: external date change", exc);
            return;
        }
        this.reminderService.getApplicationContext();
        ReminderUtil.startReminderService();
        ReminderService.LOG.info("ReminderService: external date change successful", null);
    }

    @Override // com.evernote.asynctask.TaskCallback
    public void onStart() {
    }
}
