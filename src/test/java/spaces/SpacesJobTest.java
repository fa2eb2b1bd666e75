/*
 * Drives the group-space job end to end under Robolectric: each screen a step starts is read from
 * the intent recorded on its parent's shadow and built with that intent, and the picker's and note
 * info's results are handed back with receiveResult. Each outcome is checked in up to three
 * places: the shown lists, the account's local database through raw queries, and the service
 * through the account's session. The space id and its notebook guid read during the copy step are
 * reused by the detail, delete and move steps, so the steps must run in this order. The helpers
 * drain recorded intents, read one database value and search view trees.
 */
package spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.Note;
import app.thrift.messages.NoteFilter;
import java.util.List;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.client.SyncService;
import noteshome.NotebooksJobTest;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.CooperationSpaceNotesActivity;
import com.evernote.ui.cooperation.CreateCooperationSpaceActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.space.VelviTraActivity;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import start.AppStart;

/**
 * Group spaces: from the notes home's header a signed-in user opens the spaces and creates one (the
 * service keeps it, with its notebook, and answers with its data, which the program stores); a note
 * of the owner's, copied from the editor's menu to the space's own row in the notebook picker, is
 * copied by the service into the space's notebook, held in the space and brought down; the space's
 * detail lists that notebook, whose screen lists the copy and opens it with its own body; deleted
 * from that editor, it leaves the space. The note itself, moved from its editor to the space's own
 * row, goes into the space's notebook (on the service too) and is held in the space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class SpacesJobTest {

    @Test
    public void noteCopiedIntoACreatedSpaceIsListedThere() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("spacer");
        // Recorded starts left over from signing in are discarded, so the later waits on home only
        // see screens this test starts.
        drain(home);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        // The wait confirms a start was recorded after the broker took the link, and popping it
        // leaves the queue clear for the next step.
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(300);
        drain(notes);

        AppStart.closePrompt(notes);
        AppStart.tap(notes, R.id.home_header_view_velvitra);
        // The header starts the spaces screen; its recorded intent is checked by class name and
        // then used to build that screen.
        Intent open = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity());
        assertEquals(VelviTraActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<VelviTraActivity> list = Robolectric.buildActivity(VelviTraActivity.class, open).setup();
        VelviTraActivity spaces = list.get();
        TextView create = AppStart.waitFor(() -> spaces.findViewById(R.id.create_cooperate_space_btn));
        assertNotNull("no spaces yet: the empty list offers to create one", create);
        // From here on Robolectric checks each started screen against the manifest, so starting an
        // activity it does not declare fails instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppStart.tap(create);
        CreateCooperationSpaceActivity form = AppStart.started(spaces, CreateCooperationSpaceActivity.class);
        EditText name = form.findViewById(R.id.input_cooperation_space_name);
        AppStart.tap(name);
        name.setText("Allotment Plot 14");
        AppStart.tap(form, R.id.create_btn);
        // The form's finishing is the only sign taken that creation is done; nothing is read from
        // its result.
        assertNotNull("the space is created and the form closes", AppStart.waitFor(() -> form.isFinishing() ? true : null));

        // A note written and uploaded, opened again from the list; the menu's copy picks the space.
        drain(home);
        notes.findViewById(R.id.maintab_menu).performClick();
        AppStart.idle(300);
        menuButton(notes, notes.getString(R.string.creating_new_note_with_text)).performClick();
        // The new-note start is read from home's shadow queue and used to build the editor through
        // its full setup.
        ActivityController<NewNoteActivity> writing = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity())).setup();
        NewNoteActivity editor = writing.get();
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        ((TextView) editor.findViewById(R.id.title)).setText("Seeds");
        page.type("<div>beans and peas</div>");
        String guid = note.noteGuid;
        // Back press and finish, then pause, stop and destroy on the controller, run the editor's
        // leaving callbacks, which Robolectric does not run by itself after finish.
        editor.onBackPressed();
        editor.finish();
        writing.pause().stop().destroy();
        // Uploaded means two things here: the editor page has answered and the note's dirty column
        // reads "0"; value returns null while the row is missing, so the wait goes on.
        assertNotNull("uploaded", AppStart.waitFor(() -> page.answer() != null
                && "0".equals(value(account, "SELECT dirty FROM notes WHERE guid=?", guid)) ? guid : null));
        NoteListFragment notesList = notes.getHomeFragment().getNoteListFragment();
        assertNotNull(AppStart.waitFor(() -> notesList.getItemCount() == 1 ? notesList : null));
        ((ListView) notesList.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewNoteActivity opened = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment again = (CeNoteFragment) opened.getMainFragment();
        EditorPage openedPage = EditorPage.loaded(again);
        // The popup menu is never shown; it only inflates the editor's menu resource so a real
        // MenuItem with the duplicate id can be passed straight to onOptionsItemSelected.
        PopupMenu menu = new PopupMenu(opened, opened.findViewById(R.id.title));
        menu.inflate(again.getMenuResId());
        again.onOptionsItemSelected(menu.getMenu().findItem(R.id.duplicate));
        // Starts for result are popped until one targets the notebook picker; any other start
        // popped on the way is dropped.
        IntentForResult toPicker = AppStart.waitFor(() -> {
            IntentForResult next = shadowOf(opened).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(NotebookPickerActivity.class.getName()) ? next : null;
        });
        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, toPicker.intent).setup().get();
        RecyclerView choices = picker.findViewById(R.id.list);
        // The space's own row is picked (no notebook under it): the copy goes to the space's notebook.
        View spaceRow = AppStart.waitFor(() -> shownRow(choices, "Allotment Plot 14"));
        AppStart.tap(spaceRow);
        AppStart.tap(picker, R.id.action_btn);
        Intent picked = shadowOf(picker).getResultIntent();
        String spaceId = picked == null ? null : picked.getStringExtra("EXTRA_CO_SPACE_ID");
        assertNotNull("the owner may pick the space", spaceId);
        assertEquals("", picked.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID"));
        // The space's notebook guid comes from the local space-notebook table, keyed by the id the
        // picker returned; it is reused by the service query and the notebook screen check.
        String spaceNotebook = value(account, "SELECT guid FROM co_space_notebook WHERE space_id=?", spaceId);
        // The picker's result code and intent are handed back to the editor as if the picker had
        // returned.
        shadowOf(opened).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), picked);
        // The wait first needs the editor page's answer, then an active note row in the space,
        // whose guid is taken as the copy's.
        String copy = AppStart.waitFor(() -> openedPage.answer() == null ? null : value(account, "SELECT guid FROM co_space_note WHERE space_id=? AND is_active=1", spaceId));
        assertNotNull("the copy is held in the space", copy);
        // The service is asked directly, with the account's session, for up to ten notes in the
        // space's notebook; the first of them must be the copy.
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        NoteFilter filter = new NoteFilter();
        filter.setNotebookGuid(spaceNotebook);
        assertEquals("the service holds the copy in the space's notebook", copy,
                session.findNotesMetaData(session.getSyncConnection(), filter, 0, 10).getNotes().get(0).getGuid());
        assertNotNull("and brings it down", AppStart.waitFor(() -> "0".equals(value(account, "SELECT dirty FROM notes WHERE guid=?", copy)) ? copy : null));

        // The space's detail lists its notebook, whose row opens the notebook's screen listing the
        // copy, which opens with its own body.
        list.pause().resume();
        // The spaces screen, paused and resumed just above, is searched row by row for the space's
        // name; the wait repeats while no shown row carries it.
        RecyclerView rows = spaces.findViewById(R.id.cooperate_space_list);
        View space = AppStart.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = rows.getChildAt(i).findViewById(R.id.space_name);
                if (t != null && "Allotment Plot 14".contentEquals(t.getText())) return rows.getChildAt(i);
            }
            return null;
        });
        assertNotNull("the created space is listed", space);
        drain(spaces);
        AppStart.tap(space);
        CooperationSpaceDetailActivity detail = AppStart.started(spaces, CooperationSpaceDetailActivity.class);
        // listed returns the detail's first ListView only once its adapter holds exactly one row,
        // here the space's notebook.
        ListView notebooks = AppStart.waitFor(() -> listed(detail, 1));
        assertNotNull("the space's detail lists its notebook", notebooks);
        AppStart.tap(notebooks.getChildAt(0));
        Intent notebookScreen = AppStart.waitFor(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(spaceNotebook, notebookScreen.getStringExtra("co_notebook_guid"));
        CooperationSpaceNotesActivity notebook = Robolectric.buildActivity(CooperationSpaceNotesActivity.class, notebookScreen).setup().get();
        ListView listed = AppStart.waitFor(() -> listed(notebook, 1));
        assertNotNull("the space's note listed", listed);
        listed.performItemClick(null, 0, 0);
        Intent view = AppStart.waitFor(() -> shadowOf(notebook).getNextStartedActivity());
        assertEquals(copy, view.getStringExtra("note_guid"));
        NewNoteActivity shown = Robolectric.buildActivity(NewNoteActivity.class, view).setup().get();
        CeNoteFragment copied = (CeNoteFragment) shown.getMainFragment();
        assertEquals(copy, copied.noteGuid);
        EditorPage body = EditorPage.loaded(copied);
        assertTrue(body.enml, body.enml.contains("beans and peas"));

        // Deleted from its editor, the copy goes to the space's trash (on the service too) and
        // leaves the space's list.
        PopupMenu copyMenu = new PopupMenu(shown, shown.findViewById(R.id.title));
        copyMenu.inflate(copied.getMenuResId());
        copied.onOptionsItemSelected(copyMenu.getMenu().findItem(R.id.delete));
        assertNotNull("the editor closes", AppStart.waitFor(() -> body.answer() != null && shown.isFinishing() ? shown : null));
        // Leaving the space is read from the space-note row's is_active column turning "0".
        assertNotNull("out of the space", AppStart.waitFor(() -> "0".equals(value(account, "SELECT is_active FROM co_space_note WHERE guid=?", copy)) ? copy : null));
        // With the filter switched to inactive notes, the same service query must now find the
        // copy among the deleted ones.
        filter.setInactive(true);
        assertEquals(copy, session.findNotesMetaData(session.getSyncConnection(), filter, 0, 10).getNotes().get(0).getGuid());
        CooperationSpaceNotesActivity emptied = Robolectric.buildActivity(CooperationSpaceNotesActivity.class, notebookScreen).setup().get();
        assertNotNull("the space lists no note", AppStart.waitFor(() -> listed(emptied, 0)));

        // The note itself, moved from its editor (the info button, the note info's notebook row) to
        // the space's own row: it goes into the space's notebook, held in the space, on the service too;
        // the editor goes on with it.
        RightDrawerNoteInfoActivity info = NotebooksJobTest.moveInNoteInfo(opened, R.id.note_info_button, "Allotment Plot 14");
        // The note info's result code and intent are handed back to the first editor, the one
        // opened from the notes list.
        shadowOf(opened).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The copy's row is inactive after the delete, so this query for an active row can only
        // return the moved note.
        String moved = AppStart.waitFor(() -> value(account, "SELECT guid FROM co_space_note WHERE space_id=? AND is_active=1", spaceId));
        assertNotNull("held in the space", moved);
        assertEquals("written anew in the space's notebook", spaceNotebook, value(account, "SELECT notebook_guid FROM notes WHERE is_active=1 AND guid=?", moved));
        // text then typed in the editor goes into the moved note: one note, on the service too
        NotebooksJobTest.typeAndLeave(opened, openedPage, again, moved, "<div>beans, peas and leeks</div>");
        assertNotNull("stored in the moved note", AppStart.waitFor(() -> openedPage.answer() != null && NotebooksJobTest.body(account, moved).contains("leeks") ? moved : null));
        // Only one active note titled Seeds may exist, so the typed text went into the moved note
        // rather than into a second one.
        assertEquals("one note", "1", value(account, "SELECT count(*) FROM notes WHERE is_active=1 AND title=?", "Seeds"));
        // A sync is started so the service query below can see the edit.
        SyncService.startSync(null, "pull to refresh");
        filter.setInactive(false);
        // Service errors count as not yet and are retried; the wait ends once exactly one note is
        // held and its content holds the new word.
        assertNotNull("in the space's notebook on the service", AppStart.waitFor(() -> {
            try {
                List<Note> held = session.findNotesMetaData(session.getSyncConnection(), filter, 0, 10).getNotes();
                return held.size() == 1 && moved.equals(held.get(0).getGuid())
                        && session.getNote(session.getSyncConnection(), moved, true, false, false, false).getContent().contains("leeks") ? moved : null;
            } catch (Exception e) {
                return null;
            }
        }));
    }

    /** The screen's list once it shows this many notes. */
    private static ListView listed(Activity screen, int count) {
        // The first ListView found depth-first from the decor view is used, so a screen with
        // several lists is judged by its first one only.
        ListView l = find(screen.getWindow().getDecorView(), ListView.class);
        // Returning null while the count differs lets callers pass this to waitFor as a retrying
        // condition.
        return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count ? l : null;
    }

    /**
     * Runs one query with one bound argument and returns the first column of the first row as a
     * string, or null when no row matches; try-with-resources closes the cursor.
     */
    private static String value(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The shown tab bar menu's button with this label. */
    private static View menuButton(MainActivity notes, String label) {
        // Both tab bar menu views are searched; a hidden one is skipped by the isShown check in
        // the loop condition.
        for (int id : new int[] {R.id.main_tab_menu_view, R.id.main_tab_menu_view_left}) {
            View menu = notes.findViewById(id);
            RecyclerView items = menu.findViewById(R.id.recycler_view);
            for (int i = 0; menu.isShown() && i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.title);
                if (label.contentEquals(title.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        // Unlike the other finders this one throws at once, so it must only be called after the
        // menu is shown.
        throw new AssertionError("no menu item " + label);
    }

    /** The picker's shown row with this name. */
    private static View shownRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's first child is taken as its title text view; returning null lets waitFor
            // retry until the row is laid out.
            TextView title = (TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drain(Activity a) {
        // getNextStartedActivity removes one recorded intent per call, so the loop ends with the
        // queue empty.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
