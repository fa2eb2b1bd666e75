/*
 * In-app reminder screen for one task. The guid comes from the arguments, and the task is loaded
 * through a TaskRepository stream whose observer stores it in the task field and binds title, list
 * and due time when the stream completes. All taps go to onClick by view id: open the task's
 * details, mark it finished, delay the reminder by 15 minutes, one hour or one day, or ignore it.
 * Every choice except showing the delay options closes the activity.
 */
package com.evernote.task.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.obnevio.evertask.R;

import com.obnevio.task.util.TaskDateUtils;
import app.task.TaskRepository;

public class TaskReminderFragment extends BaseRefreshFragment {
    private LinearLayout detailLayout;
    private TextView titleView;
    private TextView listView;

    private TextView dueTimeView;

    private LinearLayout ignoreLayout;
    private LinearLayout delayLayout;
    private LinearLayout doneLayout;

    private LinearLayout dueTimeLayout;
    private LinearLayout delayChoiceLayout;
    private TextView quarterDelayView;
    private TextView oneHourDelayView;
    private TextView oneDayDelayView;

    private TaskRepository taskRepository = new TaskRepository();
    private String taskGuid;
    private DimensionUtil trackerHelper = new DimensionUtil();

    /**
     * Package-private so ReminderTaskObserver can set it; null until the repository emits, which
     * makes the delay actions and binding do nothing.
     */
    Task task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.task_reminder_layout, container, false);
        // With arguments, an empty guid asks the activity to finish; without arguments taskGuid
        // stays null.
        if (getArguments() != null) {
            taskGuid = getArguments().getString("extra_task_guid");
            if (TextUtils.isEmpty(taskGuid)) {
                finishActivity();
            }
        }
        if (rootView == null) {
            finishActivity();
        } else {
            this.detailLayout = rootView.findViewById(R.id.ll_task_reminder_detail);
            this.titleView = rootView.findViewById(R.id.tv_task_title);
            this.listView = rootView.findViewById(R.id.tv_task_list);
            this.dueTimeView = rootView.findViewById(R.id.tv_task_due_time);

            this.ignoreLayout = rootView.findViewById(R.id.ll_task_reminder_ignore);
            this.delayLayout = rootView.findViewById(R.id.ll_task_reminder_delay);
            this.doneLayout = rootView.findViewById(R.id.ll_task_reminder_done);

            this.dueTimeLayout = rootView.findViewById(R.id.ll_task_due_time);
            this.delayChoiceLayout = rootView.findViewById(R.id.ll_task_delay_choice);
            this.quarterDelayView = rootView.findViewById(R.id.tv_delay_quarter);
            this.oneHourDelayView = rootView.findViewById(R.id.tv_delay_one_hour);
            this.oneDayDelayView = rootView.findViewById(R.id.tv_delay_one_day);

            // Every tappable part shares one listener, this fragment, and onClick tells them apart
            // by view id.
            detailLayout.setOnClickListener(this);
            ignoreLayout.setOnClickListener(this);
            delayLayout.setOnClickListener(this);
            doneLayout.setOnClickListener(this);
            quarterDelayView.setOnClickListener(this);
            oneHourDelayView.setOnClickListener(this);
            oneDayDelayView.setOnClickListener(this);
        }
        // ReminderTaskObserver stores each emitted task and binds the views once the stream
        // completes.
        taskRepository.observeTaskByGuid(taskGuid).subscribeWith(new ReminderTaskObserver(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackEvent("task", "notification_inapp", "inapp_show", null);
    }

    /**
     * Moves the reminder later relative to its current reminder time, not the current clock, then
     * saves the task with its notes without waiting; for example, a reminder at 1000000 ms delayed
     * by a quarter hour becomes 1900000.
     */
    private void delayReminder(long delay) {
        if (task == null) {
            return;
        }
        task.reminderTime += delay;
        taskRepository.saveTaskWithNotes(task).subscribe();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ignore has no case of its own: it and any other id fall to default, which only records
        // the ignore event before the activity closes.
        switch (view.getId()) {
            case R.id.ll_task_reminder_detail:
                startActivity(TaskDetailActivity.newIntent(getContext(), taskGuid));
                break;
            case R.id.ll_task_reminder_done:
                Tracker.trackEvent("task", "notification_inapp", "inapp_finish", null);
                // The finish is saved by guid without waiting for the result, and the activity
                // closes right after.
                taskRepository.setTaskFinishedByGuid(taskGuid, true).subscribe();
                break;
            case R.id.ll_task_reminder_delay:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay", null);
                // The delay button toggles the choice row and returns early, so the screen stays
                // open for a choice.
                if (delayChoiceLayout.getVisibility() == View.VISIBLE) {
                    delayChoiceLayout.setVisibility(View.GONE);
                } else {
                    delayChoiceLayout.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.tv_delay_quarter:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_15m", null);
                delayReminder(15 * 60 * 1000);
                break;
            case R.id.tv_delay_one_hour:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1h", null);
                delayReminder(60 * 60 * 1000);
                break;
            case R.id.tv_delay_one_day:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1d", null);
                // 24 * 60 * 60 * 1000 is 86400000, computed in int and well inside its range, then
                // widened to long for delayReminder.
                delayReminder(24 * 60 * 60 * 1000);
                break;
            default:
                Tracker.trackEvent("task", "notification_inapp", "inapp_ignore", null);
                break;
        }
        finishActivity();
    }

    /**
     * Skips binding when the fragment is no longer attached, since string lookups need a context,
     * or when the task was not found.
     */
    static void bindTaskInfo(TaskReminderFragment fragment) {
        if (fragment.getContext() == null || fragment.task == null) {
            return;
        }
        // An empty or null title shows the untitled label.
        if (TextUtils.isEmpty(fragment.task.title)) {
            fragment.titleView.setText(R.string.task_untitled);
        } else {
            fragment.titleView.setText(fragment.task.title);
        }
        // The list id "default" shows the inbox label instead of the task's list title.
        if (TextUtils.equals("default", fragment.task.taskListId)) {
            fragment.listView.setText(R.string.task_inbox);
        } else {
            fragment.listView.setText(fragment.task.taskListTitle);
        }
        // A due time of zero or below hides the row. Otherwise the time is formatted by
        // TaskDateUtils, which is given whether the time part is included and three format strings
        // for today with hour, with year and without year.
        if (fragment.task.dueTime > 0) {
            fragment.dueTimeLayout.setVisibility(View.VISIBLE);
            fragment.dueTimeView.setText(TaskDateUtils.formatDueTime(fragment
                            .task.dueTime,
                    fragment.task.isIncludeTimeInDueTime, fragment.getContext()
                            .getString(R.string.task_time_format_today_with_hour),
                    fragment.getContext()
                            .getString(R.string.task_time_format_with_year), fragment.getContext()
                            .getString(R.string.task_time_format_without_year)));
        } else {
            fragment.dueTimeLayout.setVisibility(View.GONE);
        }
    }
}
