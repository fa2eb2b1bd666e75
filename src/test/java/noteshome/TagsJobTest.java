/*
 * Drives one signed-in account through the whole life of a tagged note under Robolectric: the note
 * is written and tagged in the editor, left so that it is stored and synced, found again through
 * the tag list, and reopened to change its tags and then its body. Checks read the account's local
 * database through query and tagsOf, and the service through the session's sync connection. Every
 * AppStart.waitFor supplier here returns null to mean "not yet". The steps must run in this order,
 * since each one uses the activity, note guid or usn that the step before it captured.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.auth.Note;
import app.injection.NotebookManager;
import app.thrift.messages.NoteFilter;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.NoteListFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.tags.TagsListActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import note.editing.EditSessionManager;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import start.AppStart;
import start.ShadowRunningJobScheduler;

/**
 * Tags, signed in: two tags typed for a note in the editor (its header's tag button, the tag
 * editor) are stored with the note, go up with the sync (the service holds the tags and the note's
 * tag guids) and leave no work queued; the home bar's tag entrance lists them with their note
 * count, and a tag opens its note, where a change of its tags (which goes up while the editor is
 * open) and then of its body leave one note with both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class TagsJobTest {

    @Test
    public void tagsTypedForANoteAreStoredUploadedAndListed() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("tagger");
        // createNotebook hands back a single, and blockingGet waits on it, so the notebook exists
        // and is the default before the notes home opens.
        account.info().setDefaultNotebook(new NotebookManager(account).createNotebook("Notes", null, false).blockingGet());
        MainActivity notes = NotesHome.open(home);

        // A new note; the header's tag button opens the tag editor, where two names are typed.
        NotesHome.menuButton(notes, R.string.creating_new_note_with_text).performClick();
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        // EditorPage is the shadow registered in @Config; loaded gives the test a page it can type
        // body HTML into.
        EditorPage page = EditorPage.loaded(note);
        ((TextView) editor.findViewById(R.id.title)).setText("Groceries");
        page.type("<div>milk and eggs</div>");
        editor.findViewById(R.id.tag_button).performClick();
        TagEditActivity tagEditor = AppStart.started(editor, TagEditActivity.class);
        // find takes the first EditText in tree order; the names are typed with a space after the
        // comma, and the expected value below shows them stored trimmed: "errands, weekly" gives
        // "errands" and "weekly", which tagsOf joins as "errands,weekly".
        find(tagEditor.getWindow().getDecorView(), EditText.class).setText("errands, weekly");
        find(tagEditor.getWindow().getDecorView(), Button.class).performClick();
        // The guid is read only after tagging, and every later database and service lookup keys on
        // it.
        String guid = note.noteGuid;
        assertEquals("errands,weekly", AppStart.waitFor(() -> tagsOf(account, guid)));

        // Left, the note is stored and uploaded with its tags; no work stays queued.
        editor.onBackPressed();
        editor.finish();
        // The usn check waits for the body page to answer, then for a row that is both clean
        // (dirty=0) and given a server usn above 0.
        assertNotNull("uploaded", AppStart.waitFor(() -> page.answer() != null ? query(account,
                "SELECT usn FROM notes WHERE dirty=0 AND usn>0 AND guid=?", guid) : null));
        assertNotNull("no work queued", AppStart.waitFor(() -> ShadowRunningJobScheduler.idle() ? true : null));
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        NoteStoreConnection connection = session.getSyncConnection();
        NoteFilter filter = new NoteFilter();
        filter.setWords("Groceries");
        // The title word finds the uploaded note, and get(0) expects at least one match; its tag
        // guids are then turned back into names at the service.
        Note uploaded = session.findNotesMetaData(connection, filter, 0, 10).getNotes().get(0);
        HashSet<String> names = new HashSet<>();
        for (String tagGuid : uploaded.getTagGuids()) {
            names.add(session.getTag(connection, tagGuid).getName());
            // getString returns the column as text, so the clean flag compares as "0" and not as
            // an int.
            assertEquals("stored under the service's guid", "0",
                    query(account, "SELECT dirty FROM tags_table WHERE guid=?", tagGuid));
        }
        assertEquals(new HashSet<>(Arrays.asList("errands", "weekly")), names);

        // The home bar's tag entrance lists both with their count; a tag opens its note.
        notes.findViewById(R.id.tags_entrance).performClick();
        TagsListActivity tags = AppStart.started(notes, TagsListActivity.class);
        // The list is handed on only once its adapter holds exactly the two tags, so the loop
        // below can index rows 0 and 1.
        ListView list = AppStart.waitFor(() -> {
            ListView l = find(tags.getWindow().getDecorView(), ListView.class);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
        });
        assertNotNull("tags listed", list);
        View errands = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each tag belongs to this one note, so both rows must show the count string formatted
            // with 1.
            assertEquals(tags.getString(R.string.redesign_tags_note_count, 1),
                    ((TextView) row.findViewById(R.id.note_count)).getText().toString());
            if ("errands".contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                errands = row;
            }
        }
        assertNotNull("errands listed", errands);
        errands.performClick();
        DrawerNoteListActivity tagged = AppStart.started(tags, DrawerNoteListActivity.class);
        NoteListFragment noteList = (NoteListFragment) tagged.getMainFragment();
        // Column 0 of the adapter's first row must be the note's guid, and the list must hold
        // nothing else.
        assertNotNull("the tag's note", AppStart.waitFor(() -> noteList.getItemCount() == 1
                && guid.equals(noteList.noteListAdapter.getString(0, 0)) ? noteList : null));
        ArrayList<View> row = new ArrayList<>();
        assertNotNull("its row shown", AppStart.waitFor(() -> {
            noteList.getView().findViewById(R.id.list).findViewsWithText(row, "Groceries", View.FIND_VIEWS_WITH_TEXT);
            return row.isEmpty() ? null : row;
        }));

        // Opened there, its tags changed from the header (the change goes up while the editor is
        // open), then its body: one note with both after a sync, on the device and the service.
        AppStart.tap(row.get(0));
        // The note row starts the editor only as a recorded intent, so the test builds that
        // activity itself, and setup() takes it up to resumed.
        ActivityController<NewNoteActivity> reopened = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(tagged).getNextStartedActivity())).setup();
        EditorPage body = EditorPage.loaded((CeNoteFragment) reopened.get().getMainFragment());
        AppStart.tap(reopened.get(), R.id.tag_button);
        TagEditActivity retag = AppStart.started(reopened.get(), TagEditActivity.class);
        find(retag.getWindow().getDecorView(), EditText.class).setText("errands, weekly, urgent");
        AppStart.tap(find(retag.getWindow().getDecorView(), Button.class));
        // tagsOf sorts by name, so the new "urgent" lands between the other two.
        assertEquals("errands,urgent,weekly", AppStart.waitFor(() -> "errands,urgent,weekly".equals(tagsOf(account, guid)) ? tagsOf(account, guid) : null));
        // The usn before the sync is the baseline; the wait after it needs a clean row with a
        // larger usn, which shows the tag change went up while the editor stayed open.
        String tagged1 = query(account, "SELECT usn FROM notes WHERE guid=?", guid);
        SyncService.startSync(null, "tags changed");
        assertNotNull("the tags go up", AppStart.waitFor(() -> query(account, "SELECT usn FROM notes WHERE dirty=0 AND usn>" + tagged1 + " AND guid=?", guid)));
        body.type("<div>milk, eggs and bread</div>");
        reopened.get().onBackPressed();
        reopened.get().finish();
        // The controller is driven through pause, stop and destroy so the editor's teardown runs,
        // and the save it makes can be waited on below.
        reopened.pause().stop().destroy();
        // Stored means the page has answered and the edit session no longer holds a draft for this
        // guid.
        assertNotNull("stored", AppStart.waitFor(() -> body.answer() != null && !EditSessionManager.getInstance().hasDraft(guid) ? body : null));
        SyncService.startSync(null, "edited");
        // One active local note, one note at the service with three tag guids, and a service body
        // holding the new text together show that the tag and body edits merged into one note and
        // did not split into two.
        assertNotNull("one note, with both", AppStart.waitFor(() -> {
            try {
                List<Note> held = session.findNotesMetaData(connection, new NoteFilter(), 0, 10).getNotes();
                return "1".equals(query(account, "SELECT count(*) FROM notes WHERE is_active=?", "1"))
                        && held.size() == 1 && held.get(0).getTagGuids().size() == 3
                        && session.getNote(connection, guid, true, false, false, false).getContent().contains("bread") ? held : null;
            } catch (Exception e) {
                // The service calls throw checked exceptions, which the supplier cannot pass on,
                // so they are rethrown as assertion failures.
                throw new AssertionError(e);
            }
        }));
        assertEquals("errands,urgent,weekly", tagsOf(account, guid));
    }

    /** The note's tag names, sorted and joined with commas. */
    private static String tagsOf(BaseAccount account, String noteGuid) {
        // The inner SELECT orders the names before group_concat joins them with commas; a note
        // with no tags yields one row holding null, which waitFor reads as "not yet".
        return query(account, "SELECT group_concat(name) FROM (SELECT name FROM tags_table JOIN note_tag"
                + " ON tags_table.guid=note_tag.tag_guid WHERE note_tag.note_guid=? ORDER BY name)", noteGuid);
    }

    /**
     * Binds the single argument, returns the first column of the first row as text or null when
     * there is no row, and closes the cursor through try-with-resources.
     */
    private static String query(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child in index order,
     * so the first match in tree order wins; null means no view of that type exists in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
