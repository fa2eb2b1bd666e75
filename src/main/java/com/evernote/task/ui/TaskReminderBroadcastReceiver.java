/*
 * Opens TaskReminderActivity for the task guid carried by a reminder broadcast; a broadcast with a
 * missing or empty guid is ignored.
 */
package com.evernote.task.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.task.ui.activity.TaskReminderActivity;

public class TaskReminderBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("task_guid");
        if (!TextUtils.isEmpty(stringExtra)) {
            try {
                int defaultValue = TaskReminderActivity.DEFAULT_VALUE;
                Intent reminderIntent = new Intent(context, TaskReminderActivity.class);
                reminderIntent.putExtra("extra_task_guid", stringExtra);
                // Starting an activity from a receiver context can throw. The catch retries with
                // FLAG_ACTIVITY_NEW_TASK (268435456), which lets the activity start outside an
                // existing task.
                context.startActivity(reminderIntent);
            } catch (Exception e) {
                int defaultValue = TaskReminderActivity.DEFAULT_VALUE;
                Intent newTaskIntent = new Intent(context, TaskReminderActivity.class);
                newTaskIntent.putExtra("extra_task_guid", stringExtra);
                newTaskIntent.addFlags(268435456);
                context.startActivity(newTaskIntent);
            }
        }
    }
}
