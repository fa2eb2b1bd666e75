/*
 * A Robolectric test that signs in, creates a task list and a task through the task home's screens
 * and a note through the editor, then starts the task sync and the note sync and checks the local
 * rows come back clean. It then calls the task sync endpoints over HTTP as another device of the
 * account: it pulls, checks that the list and the task are there, and pushes a new task. After one
 * more task sync, the list page must show that task. The helpers at the end read single database
 * values, search view trees and JSON arrays, and send the HTTP calls.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import notes.EditorPage;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Sync, signed in through the program's sign-in: a list and a task made on the task home and a
 * note written in the editor go up with the program's syncs (the task service stores them, the
 * note gets the note store's usn); a task that another device of the account pushes comes down
 * with the next task sync and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class SyncJobTest {

    @Test
    public void tasksAndNotesGoUpAndComeDown() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("syncer");
        home.findViewById(R.id.tab_task).performClick();
        // Polls until a visible TaskHomeFragment is attached, because the tab click may show it
        // later; a null result on timeout is caught by the assert below.
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);
        // Empties the queue of started activities so that later lookups, such as AppStart.started,
        // only see activities started after this point.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        // A list from the tab's add-list button, and a task typed on its page.
        RecyclerView lists = tab.requireView().findViewById(R.id.rv_task_list);
        // The add-list button is a row of the RecyclerView, so it is polled until the list has
        // laid out a child that holds it.
        View addList = AppStart.waitFor(() -> child(lists, R.id.tv_add_list));
        assertNotNull("add-list button", addList);
        AppStart.tap(addList);
        // Takes the latest dialog only once it is showing and holds an EditText, so a dialog
        // without a text field is not mistaken for the naming dialog.
        Dialog named = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), EditText.class) != null ? d : null;
        });
        find(named.getWindow().getDecorView(), EditText.class).setText("Garden");
        ((AlertDialog) named).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the list name is expected to start the new list's page from the home
        // activity.
        TaskActivity page = AppStart.started(home, TaskActivity.class);
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) { } // the upsell a free account gets once signed in
        AppStart.tap(page, R.id.iv_input_task);
        // Robolectric only records the intent for the input page, so the test builds that activity
        // itself from the recorded intent.
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(page).getNextStartedActivity());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Water the roses");
        AppStart.tap(input, R.id.iv_save);
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        ShadowActivity in = Shadows.shadowOf(input);
        // The two activities are built separately, so the input's result code and intent are
        // handed to the list page by hand, as the platform would do on return.
        Shadows.shadowOf(page).receiveResult(add, in.getResultCode(), in.getResultIntent());
        // In the task table, data_type 1 rows are lists and data_type 0 rows are tasks, going by
        // the titles the test just typed.
        String list = query(account, "SELECT guid FROM task WHERE data_type=1 AND title=?", "Garden");
        String task = query(account, "SELECT guid FROM task WHERE data_type=0 AND title=?", "Water the roses");
        assertNotNull("list stored", list);
        assertNotNull("task stored", task);

        // A note written in the editor (text shared from another app).
        SyncService.syncOnce(account);
        AppStart.defaultNotebook(account);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Plumber").putExtra(Intent.EXTRA_TEXT, "Call on Monday");
        send.setClassName(home, NewNoteActivity.class.getName());
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, send).setup().get();
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage editorPage = EditorPage.loaded(note);
        // Back and then finish close the editor. The note counts as stored once the page has
        // answered and its row is dirty=1, which means saved on the device but not yet uploaded.
        editor.onBackPressed();
        editor.finish();
        String noteGuid = note.noteGuid;
        assertNotNull("note stored", AppStart.waitFor(() -> editorPage.answer() != null
                && "1".equals(query(account, "SELECT dirty FROM notes WHERE guid=?", noteGuid)) ? noteGuid : null));

        // The syncs that pull-to-refresh starts (task list, notes list): all goes up.
        AppStart.waitFor(() -> TaskSyncService.startSyncIfAllowed(false, true) ? true : null);
        // The task sync above is retried until startSyncIfAllowed accepts it. The note sync must
        // report that it started on the first call.
        assertTrue(SyncService.startSync(null, "pull to refresh"));
        // dirty=0 together with sync_time>0 marks a pushed row. The task is polled, and the list
        // is checked once after the task shows as pushed.
        assertNotNull("task pushed", AppStart.waitFor(() -> query(account,
                "SELECT guid FROM task WHERE dirty=0 AND sync_time>0 AND guid=?", task)));
        assertNotNull("list pushed", query(account, "SELECT guid FROM task WHERE dirty=0 AND sync_time>0 AND guid=?", list));
        assertNotNull("note uploaded", AppStart.waitFor(() -> query(account,
                "SELECT usn FROM notes WHERE dirty=0 AND usn>0 AND guid=?", noteGuid)));
        // The note's usn must equal the note store's update count, which makes the note the
        // store's latest change; for example, a usn of 12 must meet an update count of 12.
        String usn = query(account, "SELECT usn FROM notes WHERE guid=?", noteGuid);
        assertEquals("the note store's last change is the note", Integer.parseInt(usn),
                EvernoteService.getSessionForAccount(account).getSyncState(
                        EvernoteService.getSessionForAccount(account).getSyncConnection()).getUpdateCount());

        // Another device of the account: it pulls the list and the task, and pushes a task of its own.
        String token = Base64.encodeToString(account.info().getAuthToken().getBytes("UTF-8"), Base64.NO_WRAP);
        // The account's auth token, Base64-encoded without line breaks, authorizes the calls. A
        // pull from lastSyncTime 0 must return both the list and the task made above.
        JSONObject pulled = post(token, "taskSyncPull", new JSONObject().put("lastSyncTime", 0));
        JSONObject data = pulled.getJSONObject("syncDataObject");
        JSONObject pulledTask = find(data.getJSONArray("tasks"), "taskGuid", task);
        assertEquals("Water the roses", pulledTask.getString("title"));
        assertEquals(list, pulledTask.getString("taskListGuid"));
        assertEquals("Garden", find(data.getJSONArray("taskLists"), "taskListGuid", list).getString("title"));
        // Copying through toString leaves pulledTask untouched. The copy keeps the pulled task's
        // list guid and other fields and gets its own guid and title, operation 0, the current
        // update time and no notes.
        JSONObject other = new JSONObject(pulledTask.toString())
                .put("taskGuid", "other-device-task").put("title", "Mow the lawn").put("operation", 0)
                .put("clientUpdatedTime", System.currentTimeMillis()).put("taskNotes", new JSONArray());
        post(token, "taskNewSyncPush", new JSONObject().put("syncDataObject",
                new JSONObject().put("tasks", new JSONArray().put(other))));

        // The list page's pull-to-refresh syncs: the other device's task shows in the list.
        AppStart.waitFor(() -> TaskSyncService.startSyncIfAllowed(false, true) ? true : null);
        // The rows come from the list page built earlier, so the pushed task has to reach that
        // page's list after the sync.
        RecyclerView rows = page.findViewById(R.id.task_list_rv);
        assertNotNull("the other device's task shows", AppStart.waitFor(() -> shows(rows, "Mow the lawn") ? rows : null));
        assertTrue(shows(rows, "Water the roses"));
    }

    /** What the stand-in's task sync answers another device of the account. */
    private static JSONObject post(String token, String call, JSONObject body) throws Exception {
        // The call name is appended to the task sync path on the host AppStart.standIn returns.
        // Any status other than 200 fails the test, and try-with-resources closes the response
        // after its body is read as JSON.
        Request request = new Request.Builder().url("https://" + AppStart.standIn() + "/third/tasks/sync/" + call)
                .header("authorization", token)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return new JSONObject(response.body().string());
        }
    }

    /**
     * optString returns an empty string for a missing key, so a row without the key never matches
     * a non-empty guid. If no row matches, the AssertionError fails the test.
     */
    private static JSONObject find(JSONArray rows, String key, String guid) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (guid.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        }
        throw new AssertionError(guid + " not held by the stand-in");
    }

    /**
     * Binds arg as the query's only parameter and returns the first column of the first row as
     * text, or null when no row matches.
     */
    private static String query(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Only the RecyclerView's attached children are searched, so a row that is not laid out is not
     * found. The first match in child order wins.
     */
    private static View child(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Searches depth first. A TextView with exactly this text counts only if isShown is true; a
     * hidden match gives false, and the parent's loop then goes on to its other children.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Searches depth first and root may itself match. The first match in pre-order is returned, or
     * null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
