package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sync.NotesComeBackJobTest.leave;
import static sync.NotesComeBackJobTest.notesHome;
import static sync.NotesComeBackJobTest.pictureNote;
import static sync.NotesComeBackJobTest.value;
import static sync.NotesComeBackJobTest.write;

import android.view.View;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.auth.Note;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Two devices, signed in: a synced note changed on the service (title and content, as another
 * device's edit) comes down with a sync, after which the note list's row shows the new title, and
 * a touch on that row opens it so in the editor, which, kept open while the note changes there
 * again, shows that change once a sync brings it; an edit made then goes up with a pull to refresh
 * of the list, which a failed sync before it does not hold back, and a new title alone (a touch
 * on the editor after typing it) goes up too. A camera note named (and a line
 * written) in the editor that the program opens after saving it, while its upload lands, keeps
 * one body and one en-media.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteChangesJobTest {

    @Test
    public void aChangeOnTheServiceComesDownAndAnEditGoesUp() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("twodevices");
        AppStart.defaultNotebook(account);
        MainActivity notes = notesHome(home);
        String picture = pictureNote(notes, account);
        ActivityController<NewNoteActivity> named = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity())).setup(); // opened after saving
        EditorPage page = EditorPage.loaded((CeNoteFragment) named.get().getMainFragment());
        SyncService.startSync(null, "after saving"); // its upload lands while the editor is open
        assertNotNull("uploaded", AppStart.waitFor(() -> "0".equals(value(account, "SELECT usn=0 FROM notes WHERE guid=?", picture)) ? true : null));
        ((TextView) named.get().findViewById(R.id.title)).setText("Receipt");
        page.type(page.enml.replaceFirst("(?s).*<en-note[^>]*>(.*)</en-note>.*", "$1") + "<div>Paid</div>");
        leave(named, page, () -> "Receipt".equals(value(account, "SELECT title FROM notes WHERE guid=?", picture)));
        String enml = new String(Files.readAllBytes(new File(account.fileHelper().getContentPath(picture, false, false, false)).toPath()));
        assertEquals(enml, 1, enml.split("<en-media").length - 1);
        assertEquals(enml, 1, enml.split("Paid").length - 1);

        String plain = write(home, account, "First words");
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        pull(list);
        assertNotNull("uploaded", AppStart.waitFor(() -> "0".equals(value(account, "SELECT dirty FROM notes WHERE guid=?", plain)) ? true : null));
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        Note held = session.getNote(session.getSyncConnection(), plain, true, false, false, false);
        held.setTitle("Changed elsewhere");
        held.setContent(held.getContent().replace("First words", "Other words"));
        session.updateNote(session.getSyncConnection(), held);
        SyncService.startSync(null, "changed elsewhere"); // a sync of the program's own (a pull requeries the list as it starts)
        assertNotNull("the change comes down", AppStart.waitFor(() -> value(account, "SELECT guid FROM notes WHERE title=?", "Changed elsewhere")));
        View row = AppStart.waitFor(() -> row(list, "Changed elsewhere"));
        assertNotNull("the list shows the new title", row);
        AppStart.closePrompt(notes);
        while (shadowOf(notes).getNextStartedActivity() != null) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppStart.tap(row);
        ActivityController<NewNoteActivity> editor = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity())).setup();
        EditorPage shown = EditorPage.loaded((CeNoteFragment) editor.get().getMainFragment());
        // kept open there while another device changes it again, it shows the change that a sync brings
        Note again = session.getNote(session.getSyncConnection(), plain, true, false, false, false);
        again.setContent(again.getContent().replace("Other words", "Other words, more of them"));
        session.updateNote(session.getSyncConnection(), again);
        SyncService.startSync(null, "changed elsewhere again");
        assertNotNull("the open editor shows the change", AppStart.waitFor(() -> shown.answer().enml.contains("more of them") ? shown : null));
        AppStart.tap(editor.get(), R.id.title); // the first touch in the editor
        assertTrue(shown.enml, shown.enml.contains("Other words"));
        assertEquals("Changed elsewhere", ((TextView) editor.get().findViewById(R.id.title)).getText().toString());
        // a sync that failed holds the automatic ones back a while (as the failure sets it); a pull to refresh is not held back
        account.info().setBackoffTime(System.currentTimeMillis() + 5 * 60 * 1000L);
        shown.type("<div>Mine now</div>");
        leave(editor, shown, () -> true);
        pull(list);
        assertNotNull("the edit goes up", AppStart.waitFor(() -> {
            try {
                return session.getNote(session.getSyncConnection(), plain, true, false, false, false).getContent().contains("Mine now") ? true : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));

        // Renamed by its title alone (a touch on the editor after typing it): the new title stays, on the service too.
        AppStart.tap(AppStart.waitFor(() -> row(list, "Changed elsewhere")));
        ActivityController<NewNoteActivity> renaming = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity())).setup();
        EditorPage titled = EditorPage.loaded((CeNoteFragment) renaming.get().getMainFragment());
        ((TextView) renaming.get().findViewById(R.id.title)).setText("Renamed");
        AppStart.tap(renaming.get(), R.id.title);
        leave(renaming, titled, () -> "Renamed".equals(value(account, "SELECT title FROM notes WHERE guid=?", plain)));
        pull(list);
        assertNotNull("the new title goes up", AppStart.waitFor(() -> {
            try {
                return "Renamed".equals(session.getNote(session.getSyncConnection(), plain, false, false, false, false).getTitle()) ? true : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** The note list's laid-out row that shows this title. */
    private static View row(NoteListFragment list, String title) {
        ArrayList<View> found = new ArrayList<>();
        list.getView().findViewById(R.id.list).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A pull on the note list, once the last one's spinner is gone: the layout shows its spinner and asks for the refresh. */
    private static void pull(NoteListFragment list) {
        SwipeRefreshLayout layout = list.getView().findViewById(R.id.pull_to_refresh_container);
        assertNotNull("spinner gone", AppStart.waitFor(() -> layout.isRefreshing() ? null : layout));
        layout.setRefreshing(true);
        list.onRefresh();
    }
}
