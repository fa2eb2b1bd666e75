/*
 * Ends a task creation that came from the AI flow. On completion it logs a create_task_success
 * event whose properties carry the fragment's origin, the fixed source "ai", the prompt name and
 * the priority. It then starts the reminder service and closes the input, passing the creation
 * time. An error leaves all of this undone.
 */
package com.evernote.task.ui.fragment;

import com.evernote.payment.CommonTypeConverters;
import com.evernote.util.ReminderUtil;

import java.util.HashMap;

import app.composer.ComposerUtils;
import app.util2.Utils;

class AiCreateTaskCallback extends ComposerUtils {
    final int entrance;
    final TaskInputFragment fragment;
    final long createdTime;

    AiCreateTaskCallback(TaskInputFragment taskInputFragment, int i, long j) {
        this.fragment = taskInputFragment;
        this.entrance = i;
        this.createdTime = j;
    }

    @Override // app.composer.ComposerUtils
    public void onError(Throwable e) {
    }

    @Override // app.composer.ComposerUtils
    public void onComplete() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Entrance", this.fragment.getWhereFrom());
        properties.put("source", "ai");
        // entrance is an int code that getSourceName turns into the name sent as "prompt".
        properties.put("prompt", CommonTypeConverters.getSourceName(this.entrance));
        properties.put("priority", Utils.priorityName(this.fragment.priority));
        CommonTypeConverters.trackEventWithParams("task_creat", "create_task_success", "ai", properties);
        this.fragment.getContext();
        ReminderUtil.startReminderService();
        TaskInputFragment.finishWithCreatedTime(this.fragment, this.createdTime);
    }
}
