package focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.task.TaskRepository;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView;
import com.obnevio.evertask.R;
import com.obnevio.task.tomato.TomatoFragment;
import com.obnevio.task.tomato.TomatoPrefsKt;
import com.obnevio.task.tomato.TomatoSettingActivity;
import com.obnevio.task.tomato.TomatoTaskListActivity;
import com.obnevio.task.tomato.bean.TaskPomodoro;
import com.obnevio.task.tomato.bean.TodayTomatoCount;
import com.obnevio.task.tomato.dialog.TomatoPickerDialog;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.focus.FocusCompletedFragment;
import com.obnevio.task.tomato.focus.FocusIngFragment;
import com.obnevio.task.tomato.http.TomatoCallback;
import com.obnevio.task.tomato.http.TomatoRequestHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import start.AppStart;

/**
 * The focus tab's choices are the ones a pomodoro runs with: a duration added and picked in the
 * timer's quick-set list and a task picked in the task chooser (the focusing screen shows it from
 * its first page), then a focus time set in the settings that the tab's settings icon opens. The
 * home counts each as run, and so does the service, for today and for the task. The settings'
 * focus-time picker, open while the screen is re-created, leaves the screen up.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusSettingsJobTest {

    @Test
    public void pickedAndSetDurationsAndTheTaskAreTheOnesRunAndCounted() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signIn("picker");
        Task task = new Task();
        task.title = "Read a chapter";
        task.taskListId = TaskRepository.INBOX_LIST_GUID;
        assertTrue(new TaskRepository().insert(task).blockingFirst());
        View view = tab(home).requireView();
        TextView timer = view.findViewById(R.id.tv_tomato_time);

        // The timer opens the quick-set list: the stored durations and the add tile.
        timer.performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        RecyclerView times = quick.findViewById(R.id.recyclerView);
        assertEquals("[15:00, 25:00, 45:00, 60:00]", shown(times).toString());
        // The add tile opens the editor: 20 minutes (its wheel starts at 5), confirmed by a touch.
        AppStart.tap(AppStart.waitFor(() -> child(times, R.id.btn_add)));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((PickerView) editor.findViewById(R.id.pickerView)).setSelected(15);
        AppStart.idle(100);
        AppStart.tap(editor.findViewById(R.id.btn_commit));
        assertEquals("[15:00, 20:00, 25:00, 45:00, 60:00]", shown(times).toString());
        row(times, "20:00").findViewById(R.id.text).performClick();
        assertFalse("list closes", quick.isShowing());
        assertTrue("timer shows the pick", AppStart.waitFor(() -> "20:00".contentEquals(timer.getText()) ? true : null));
        timer.performClick();
        assertEquals("the added duration kept", "[15:00, 20:00, 25:00, 45:00, 60:00]",
                shown(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The task row opens the chooser, which asks for a list first (the inbox), then offers its tasks.
        view.findViewById(R.id.content_task).performClick();
        ShadowActivity.IntentForResult toChooser = Shadows.shadowOf(home).getNextStartedActivityForResult();
        TomatoTaskListActivity chooser = Robolectric.buildActivity(TomatoTaskListActivity.class, toChooser.intent).setup().get();
        Intent toLists = Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
        if (UpsellDialogActivity.class.getName().equals(toLists.getComponent().getClassName())) { // offered once signed in
            toLists = Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
        }
        TaskListActivity lists = Robolectric.buildActivity(TaskListActivity.class, toLists).setup().get();
        RecyclerView listRows = lists.findViewById(R.id.rv_task_list);
        AppStart.tap(AppStart.waitFor(() -> row(listRows, home.getString(R.string.task_inbox))));
        AppStart.tap(lists, R.id.btn_commit);
        handBack(chooser, toLists, lists);
        RecyclerView taskRows = chooser.findViewById(R.id.rv_task_list);
        AppStart.waitFor(() -> row(taskRows, task.title)).findViewById(R.id.cl_task_item_container).performClick();
        handBack(home, toChooser.intent, chooser);

        FocusActivity focus = start(view, home);
        assertEquals("first page shows the task", task.title,
                ((TextView) current(focus).requireView().findViewById(R.id.tv_tomato_task_name)).getText().toString());
        runUntilEnded(focus, 20);
        assertEquals(1200, TomatoPrefsKt.getTodayTomatoCount().getDuration());
        assertEquals(1200, today(1).getDuration());
        assertEquals("counted for the task", 1, forTask(task.guid).getCount());
        current(focus).requireView().findViewById(R.id.btn_tomato_finish_quit).performClick();
        AppStart.idle(200);
        assertEquals("counted once", 1, TomatoPrefsKt.getTodayTomatoCount().getPomodoro());

        // The settings icon opens the focus settings; 30 minutes set there is the next pomodoro's time.
        view.findViewById(R.id.iv_setting).performClick();
        TomatoSettingActivity settings = AppStart.started(home, TomatoSettingActivity.class);
        settings.findViewById(R.id.cl_tomato_time).performClick();
        AppStart.idle(200);
        TomatoPickerDialog picker = (TomatoPickerDialog) settings.getSupportFragmentManager().findFragmentByTag("TomatoPickerDialog");
        ((PickerView) picker.requireView().findViewById(R.id.picker_view)).setSelected(25); // from 5 minutes
        picker.requireView().findViewById(R.id.confirm).performClick();
        TextView time = settings.findViewById(R.id.tv_tomato_time);
        String thirty = settings.getString(R.string.tomato_minute_text, "30");
        assertTrue("set", AppStart.waitFor(() -> thirty.contentEquals(time.getText()) ? true : null));
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());

        runUntilEnded(start(view, home), 30);
        assertEquals(1200 + 1800, TomatoPrefsKt.getTodayTomatoCount().getDuration());
        assertEquals(1200 + 1800, today(2).getDuration());

        // The focus-time picker, open while the settings screen turns: the re-created screen stays up.
        ActivityController<TomatoSettingActivity> turning = Robolectric.buildActivity(TomatoSettingActivity.class).setup();
        turning.get().findViewById(R.id.cl_tomato_time).performClick();
        AppStart.idle(200);
        assertTrue("picker shown", turning.get().getSupportFragmentManager().findFragmentByTag("TomatoPickerDialog") != null);
        turning.recreate();
        AppStart.idle(200);
        assertTrue("screen re-created", !turning.get().isFinishing() && turning.get().findViewById(R.id.cl_tomato_time) != null);
    }

    private static FocusActivity start(View tab, TaskHomeActivity home) {
        tab.findViewById(R.id.start_focus).performClick();
        FocusActivity focus = AppStart.started(home, FocusActivity.class);
        AppStart.idle(200);
        return focus;
    }

    /** Runs the pomodoro: still running a minute before {@code minutes}, ended at it. */
    private static void runUntilEnded(FocusActivity focus, int minutes) {
        ShadowLooper.idleMainLooper(minutes - 1, TimeUnit.MINUTES);
        assertTrue("still running", current(focus) instanceof FocusIngFragment);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        AppStart.idle(200);
        assertTrue("ended at " + minutes + " minutes", current(focus) instanceof FocusCompletedFragment);
    }

    private static Fragment current(FocusActivity focus) {
        return focus.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static TomatoFragment tab(TaskHomeActivity home) {
        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment && f.isVisible()) return (TomatoFragment) f;
        }
        throw new AssertionError("focus tab shown");
    }

    /** Gives {@code to} the result of the finished {@code from}, which {@code request} started. */
    private static void handBack(Activity to, Intent request, Activity from) {
        assertTrue(from.getClass().getSimpleName() + " finished", from.isFinishing());
        ShadowActivity s = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(request, s.getResultCode(), s.getResultIntent());
        AppStart.idle(300);
    }

    /** The durations the quick-set list shows. */
    private static List<String> shown(RecyclerView list) {
        AppStart.idle(100);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text);
            if (t.getVisibility() == View.VISIBLE) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The row of {@code list} that shows {@code text}, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View child(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }

    /** The service's count for the task. */
    private static TaskPomodoro forTask(String guid) {
        TaskPomodoro[] seen = {null};
        return AppStart.waitFor(() -> {
            if (seen[0] != null) return seen[0];
            TomatoRequestHelper.INSTANCE.fetchTaskPomodoro(guid, new TomatoCallback<TaskPomodoro>() {
                @Override public void onSuccess(TaskPomodoro data) { seen[0] = data; }
                @Override public void onError(String message) { }
            });
            return null;
        });
    }

    /** Today's numbers as the service answers the program, once it counts {@code expected} pomodoros. */
    private static TodayTomatoCount today(int expected) {
        TodayTomatoCount[] seen = {null};
        return AppStart.waitFor(() -> {
            if (seen[0] != null && seen[0].getPomodoro() == expected) return seen[0];
            TomatoRequestHelper.INSTANCE.fetchTodayTomatoCount(new TomatoCallback<TodayTomatoCount>() {
                @Override public void onSuccess(TodayTomatoCount data) { seen[0] = data; }
                @Override public void onError(String message) { }
            }, null);
            return null;
        });
    }
}
