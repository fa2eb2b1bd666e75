package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.util.ArrayList;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * Export to the team service from the editor, a PREMIUM account: a synced note's overflow export
 * reminds an account not bound to the team service to bind it; once the account is bound (outside
 * the program: the test binds it on the stand-in) the export, confirmed and applied, says it
 * succeeded and the service keeps a copy of the note among the account's exports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteExportJobTest {

    @Test
    public void syncedNoteExported() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("exporter");
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true);
        MainActivity notes = NoteEditorJobTest.notesHome(home);
        AppStart.defaultNotebook(account);
        AppStart.closePrompt(notes);

        // A note written and left: stored and uploaded, then opened from the list.
        AppStart.tap(notes, R.id.maintab_menu);
        AppStart.idle(300);
        AppStart.tap(NoteEditorJobTest.button(notes, notes.getString(R.string.creating_new_note_with_text)));
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        ((TextView) editor.findViewById(R.id.title)).setText("Budget");
        page.type("<div>quarterly budget</div>");
        String guid = note.noteGuid;
        NoteEditorJobTest.leave(editor, page, account, guid, "quarterly budget");
        NoteEditorJobTest.uploaded(account, guid);
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.getItemCount() == 1 ? list : null));
        ArrayList<View> row = new ArrayList<>();
        assertNotNull("its row shown", AppStart.waitFor(() -> {
            list.getView().findViewById(R.id.list).findViewsWithText(row, "Budget", View.FIND_VIEWS_WITH_TEXT);
            return row.isEmpty() ? null : row;
        }));
        AppStart.tap(row.get(0));
        NewNoteActivity opened = AppStart.started(home, NewNoteActivity.class);
        assertEquals(guid, opened.getIntent().getStringExtra("NOTE_GUID"));
        EditorPage.loaded((CeNoteFragment) opened.getMainFragment());

        // Not bound: the reminder to bind the account first.
        AppStart.menuItem(opened.findViewById(R.id.toolbar), "Export note to et");
        Dialog reminder = dialog(opened.getString(R.string.before_export_bind_et_reminder));
        assertNotNull("bind reminder", reminder);
        AppStart.tap(reminder.findViewById(android.R.id.button1));
        assertTrue("nothing exported", exports(account).length() == 0);

        // Bound: confirm, Apply, exported.
        team(account, "/standin-test/team/bind", RequestBody.create(MediaType.get("application/json"), "{}"));
        AppStart.menuItem(opened.findViewById(R.id.toolbar), "Export note to et");
        Dialog confirm = dialog(opened.getString(R.string.confirm_sure_export_note_to_et));
        assertNotNull("export confirmation", confirm);
        AppStart.tap(confirm.findViewById(android.R.id.button1));
        String success = opened.getString(R.string.export_success);
        assertNotNull("export success", AppStart.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        JSONArray exported = exports(account);
        assertEquals(exported.toString(), 1, exported.length());
        JSONObject copy = exported.getJSONObject(0);
        assertEquals(guid, copy.getString("guid"));
        assertEquals(1, copy.getInt("type"));
        assertEquals("Budget", copy.getString("title"));
        assertTrue(copy.getString("content"), copy.getString("content").contains("<div>quarterly budget</div>"));
    }

    /** The showing dialog whose title or message is text, waited for. */
    public static Dialog dialog(String text) {
        return AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return null;
            for (int id : new int[] {android.R.id.message, d.getContext().getResources().getIdentifier("alertTitle", "id", "android")}) {
                TextView shown = d.findViewById(id);
                if (shown != null && text.contentEquals(shown.getText())) return d;
            }
            return null;
        });
    }

    /** The copies that the team service keeps of what the account exported (the stand-in's test-only call). */
    public static JSONArray exports(BaseAccount account) throws Exception {
        return new JSONObject(team(account, "/standin-test/team/exports", null)).getJSONArray("exports");
    }

    /** The stand-in's test-only team call for the account: a POST with body, else a GET. */
    public static String team(BaseAccount account, String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url("https://" + AppStart.standIn() + path)
                .header("auth", account.info().getAuthToken()).method(body == null ? "GET" : "POST", body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}
