package detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import com.obnevio.task.task.DateTimePickerActivity;
import com.obnevio.task.task.RepeatCheckActivity;
import com.obnevio.task.task.TaskSetUpActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNotificationManager;
import start.AppStart;

/**
 * A task's details: added from the tasks tab with the date word "明天" (tomorrow), opened from the
 * inbox list, given a clock time, a daily repeat, a reminder 30 minutes before and high priority,
 * saved: the stored task holds them, the list shows its date (the detail's rows are tapped where
 * they are laid out, scrolled to on a short screen). Synced, its repeat changed to weekly and synced again, the device and the service
 * hold the weekly rule only; ticking the repeating task done stores it finished and keeps its rule.
 * A reminder set in a task's details rings at its time.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobTest {

    private static final String TITLE = "Water the plants 明天";

    @Test
    public void dueDateRepeatAndReminderAreStored() {
        BaseAccount account = AppStart.signIn("gardener");
        TaskHomeActivity home = AppStart.taskHome();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);

        // Quick add: the date word gives the due date, tomorrow (no clock time).
        AppStart.tap(tab.requireView().findViewById(R.id.iv_input_task));
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText(TITLE);
        AppStart.tap(input, R.id.iv_save);
        assertNotNull("input closes", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals("due tomorrow", tomorrow.getTimeInMillis(), stored("due_time"));
        assertEquals("no clock time", 0, stored("is_include_time_in_due_time"));
        ShadowActivity in = Shadows.shadowOf(input);
        Shadows.shadowOf(home).receiveResult(add, in.getResultCode(), in.getResultIntent());

        // The inbox list shows it; tapping the row opens its details.
        RecyclerView cards = tab.requireView().findViewById(R.id.rv_task_list);
        View inbox = AppStart.waitFor(() -> row(cards, home.getString(R.string.task_inbox)));
        assertNotNull("inbox card", inbox);
        AppStart.tap(inbox);
        TaskActivity list = AppStart.started(home, TaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.task_list_rv);
        View task = AppStart.waitFor(() -> row(rows, TITLE));
        assertNotNull("task in the inbox", task);
        task.findViewById(R.id.cl_task_item_container).performClick();
        IntentForResult toDetail = AppStart.waitFor(() -> Shadows.shadowOf(list).getNextStartedActivityForResult());
        assertEquals(TaskDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, toDetail.intent).setup().get();
        TextView due = detail.findViewById(R.id.tv_task_due_time_desc);
        String tomorrowText = new SimpleDateFormat(detail.getString(R.string.task_time_format_without_year),
                Locale.getDefault()).format(tomorrow.getTime());
        assertNotNull("task loaded", AppStart.waitFor(() -> due.getText().length() > 0 ? true : null));

        // Due date: the picker opens on tomorrow; the time switch on, OK.
        AppStart.scrollToAndTap(detail.findViewById(R.id.ll_task_due_time));
        DateTimePickerActivity picker = result(detail, DateTimePickerActivity.class);
        AppStart.tap(picker, R.id.switch_enable_date);
        AppStart.tap(picker, R.id.btn_commit);
        handBack(detail, picker);
        assertEquals(tomorrowText + " 00:00", due.getText().toString());

        // Repeat: the time panel, its repeat row, "every day", back, finish.
        repeat(detail, R.string.task_repeat_day);

        // Reminder: 30 minutes before the due time.
        AppStart.scrollToAndTap(detail.findViewById(R.id.ll_reminder_time));
        RepeatCheckActivity remind = result(detail, RepeatCheckActivity.class);
        choose(remind, R.string.task_remind_30m);
        remind.onBackPressed();
        handBack(detail, remind);

        // Priority: the row opens the list of levels; high.
        AppStart.scrollToAndTap(detail.findViewById(R.id.ll_task_priority));
        PopupWindow levels = AppStart.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        View high = ((ViewGroup) levels.getContentView()).getChildAt(0);
        AppStart.waitFor(() -> high.getHeight() > 0 ? true : null);
        AppStart.tap(high);

        // The title bar's back icon saves and closes.
        ((ViewGroup) detail.findViewById(R.id.task_title_bar)).getChildAt(0).performClick();
        assertNotNull("details close", AppStart.waitFor(() -> detail.isFinishing() ? true : null));
        long dueTime = tomorrow.getTimeInMillis();
        assertEquals(dueTime, stored("due_time"));
        assertEquals(1, stored("is_include_time_in_due_time"));
        assertEquals(dueTime - 30 * 60 * 1000, stored("reminder_time"));
        assertEquals(3, stored("reminder_type"));
        assertEquals("high priority", 3, stored("priority_level"));
        assertEquals("a daily rule", 1, storedRule("repeat_style"));
        assertEquals("rule active", 1, storedRule("is_active"));

        // The list shows the date.
        ShadowActivity out = Shadows.shadowOf(detail);
        Shadows.shadowOf(list).receiveResult(toDetail.intent, out.getResultCode(), out.getResultIntent());
        AppStart.idle(500);
        View shown = AppStart.waitFor(() -> row(rows, TITLE));
        TextView date = shown.findViewById(R.id.tv_due_time);
        assertEquals(tomorrowText, date.getText().toString());

        // Synced, changed to weekly and synced again: device and service keep one active rule, the
        // weekly one (the pull does not bring the daily rule back over the change still to be pushed).
        sync();
        AppStart.waitFor(() -> row(rows, TITLE)).findViewById(R.id.cl_task_item_container).performClick();
        TaskDetailActivity again = result(list, TaskDetailActivity.class);
        AppStart.waitFor(() -> ((TextView) again.findViewById(R.id.tv_task_due_time_desc)).getText().length() > 0 ? true : null);
        repeat(again, R.string.task_repeat_week);
        ((ViewGroup) again.findViewById(R.id.task_title_bar)).getChildAt(0).performClick();
        assertNotNull("details close", AppStart.waitFor(() -> again.isFinishing() ? true : null));
        handBack(list, again);
        sync();
        assertEquals("a weekly rule", 2, storedRule("repeat_style"));
        assertEquals("one active rule on the device", 1,
                query("SELECT COUNT(*) FROM task_rule WHERE is_active=1 AND ref_task_guid IN (SELECT guid FROM task WHERE title=?)"));
        assertEquals("one active rule on the service", 1, serviceActiveRules(account));
        // Ticking it done stores it finished, the rule stays.
        AppStart.waitFor(() -> row(rows, TITLE)).findViewById(R.id.iv_task_state).performClick();
        AppStart.waitFor(() -> stored("task_state") == 0 && storedRule("is_active") == 1 ? true : null);
        assertEquals("stored as finished", 0, stored("task_state"));
        assertEquals("rule kept", 1, storedRule("is_active"));

        // A task due in 30 s with its clock time (the reminder service scans 5 s after it starts):
        // its details set a reminder on time and save it; it rings at its time.
        long at = System.currentTimeMillis() + 30_000;
        Task cat = Task.newTask().setTitle("Feed the cat").setTaskListId("default").setDueTime(at)
                .setIncludeTimeInDueTime(true).build();
        assertTrue(new TaskRepository().insert(cat).blockingFirst());
        TaskDetailActivity feed = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.newIntent(home, cat.guid)).setup().get();
        TextView catDue = feed.findViewById(R.id.tv_task_due_time_desc);
        assertNotNull("task loaded", AppStart.waitFor(() -> catDue.getText().length() > 0 ? true : null));
        AppStart.scrollToAndTap(feed.findViewById(R.id.ll_reminder_time));
        RepeatCheckActivity onTime = result(feed, RepeatCheckActivity.class);
        choose(onTime, R.string.task_remind_ontime);
        onTime.onBackPressed();
        handBack(feed, onTime);
        ((ViewGroup) feed.findViewById(R.id.task_title_bar)).getChildAt(0).performClick();
        assertNotNull("details close", AppStart.waitFor(() -> feed.isFinishing() ? true : null));
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull("rings", AppStart.waitFor(() -> nm.getNotification(cat.guid.hashCode())));
        assertTrue("at its time", System.currentTimeMillis() >= at);

        // Its focus-length picker, open while the screen turns: the re-created screen stays up.
        ActivityController<TaskDetailActivity> turning = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.newIntent(home, cat.guid)).setup();
        assertNotNull("task loaded", AppStart.waitFor(() -> ((TextView) turning.get()
                .findViewById(R.id.tv_task_due_time_desc)).getText().length() > 0 ? true : null));
        AppStart.scrollToAndTap(turning.get().findViewById(R.id.ll_task_tomato));
        assertNotNull("picker shown", AppStart.waitFor(() -> picker(turning.get())));
        turning.recreate();
        AppStart.idle(200);
        assertTrue("screen re-created", !turning.get().isFinishing() && turning.get().findViewById(R.id.ll_task_tomato) != null);
    }

    /** The focus-length picker that the details show, or null. */
    private static Fragment picker(TaskDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            Fragment shown = f.getChildFragmentManager().findFragmentByTag("FocusTimesPickerDialog");
            if (shown != null) return shown;
        }
        return null;
    }

    /** Sets the repeat from the details: the time panel, its repeat row, the option, back, finish. */
    private static void repeat(TaskDetailActivity detail, int option) {
        AppStart.scrollToAndTap(detail.findViewById(R.id.ll_task_repeat));
        TaskSetUpActivity setUp = result(detail, TaskSetUpActivity.class);
        setUp.findViewById(R.id.ll_task_repeat).performClick();
        RepeatCheckActivity repeat = result(setUp, RepeatCheckActivity.class);
        choose(repeat, option);
        repeat.onBackPressed();
        handBack(setUp, repeat);
        setUp.findViewById(R.id.btn_finish).performClick();
        assertNotNull("time panel closes", AppStart.waitFor(() -> setUp.isFinishing() ? true : null));
        handBack(detail, setUp);
    }

    /** Runs a task sync and waits until the service's answer left the task and its rules nothing to push. */
    private static void sync() {
        AppStart.waitFor(() -> TaskSyncService.startSyncIfAllowed(false, true) ? true : null);
        assertNotNull("synced", AppStart.waitFor(() -> query("SELECT COUNT(*) FROM task JOIN task_rule ON ref_task_guid=guid"
                + " WHERE title=? AND (task.dirty=1 OR task_rule.dirty=1)") == 0 ? true : null));
    }

    /** The active repeat rules that the stand-in's task sync holds for the account. */
    private static int serviceActiveRules(BaseAccount account) {
        try {
            Request request = new Request.Builder().url("https://" + AppStart.standIn() + "/third/tasks/sync/taskSyncPull")
                    .header("authorization", Base64.encodeToString(account.info().getAuthToken().getBytes("UTF-8"), Base64.NO_WRAP))
                    .post(RequestBody.create(MediaType.get("application/json"), "{\"lastSyncTime\":0}")).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONArray rules = new JSONObject(response.body().string()).getJSONObject("syncDataObject").getJSONArray("rules");
                int active = 0;
                for (int i = 0; i < rules.length(); i++) {
                    active += rules.getJSONObject(i).optBoolean("isActive") ? 1 : 0;
                }
                return active;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that {@code from} started for a result, created. */
    private static <T extends android.app.Activity> T result(android.app.Activity from, Class<T> type) {
        IntentForResult next = AppStart.waitFor(() -> Shadows.shadowOf(from).getNextStartedActivityForResult());
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Gives {@code to} the result that the finished {@code from} set. */
    private static void handBack(android.app.Activity to, android.app.Activity from) {
        assertTrue(from.getClass().getSimpleName() + " finished", from.isFinishing());
        ShadowActivity s = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
        AppStart.idle(200);
    }

    private static void choose(RepeatCheckActivity screen, int label) {
        RadioGroup options = screen.findViewById(R.id.radio_group);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if (screen.getString(label).contentEquals(option.getText())) option.performClick();
        }
    }

    /** The row of {@code list} showing {@code text} in a TextView, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static long stored(String column) {
        return query("SELECT " + column + " FROM task WHERE title=?");
    }

    private static long storedRule(String column) {
        return query("SELECT task_rule." + column + " FROM task_rule JOIN task ON task.rule_id=task_rule.rule_guide WHERE task.title=?");
    }

    private static long query(String sql) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, new String[] {TITLE})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
