package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.ui.NoteListFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mindmap.paywall.MindMapPayWall;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/**
 * Five notes listed, the last row, below the fold, opens by touch once a finger drags the list up.
 * The note list's selection (a long press, then taps) and its select menu's mind-map action: a
 * free account gets the mind map's paywall and no note; a PREMIUM account (the level the
 * generator grants, set by the test) gets a mind-map note listing the notes selected then, not
 * those of the earlier selection nor the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MindmapJobTest {

    @Test
    public void selectedNotesMakeAMindMap() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("mapper");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts
        long due = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        for (String title : new String[] {"Alpha", "Beta", "Gamma", "Delta", "Epsilon"}) {
            NotesHome.remind(home, notes, title, due);
            assertNotNull(title, AppStart.waitFor(() -> guidOf(account, title)));
        }
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.getItemCount() == 5 ? list : null));
        // The last row, below the fold, opens by touch once a finger drags the list up (the header folds).
        ListView rows = list.getView().findViewById(R.id.list);
        String last = list.noteListAdapter.getTitle(4);
        NotesHome.drain(notes);
        AppStart.dragUp(rows, 150);
        AppStart.dragUp(rows, 150);
        AppStart.tap(row(rows, last));
        Intent opened = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity());
        assertNotNull("the last note opens", opened);
        assertEquals(guidOf(account, last), opened.getStringExtra("NOTE_GUID"));
        String mapTitle = notes.getString(R.string.mindmap_node_mindmap_table);

        // A free account: Alpha and Beta selected, the mind-map action shows the paywall only.
        select(list, "Alpha", "Beta");
        list.actionMode.getCustomView().performClick();
        MindMapPayWall wall = AppStart.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : notes.getSupportFragmentManager().getFragments()) {
                if (f instanceof MindMapPayWall) return (MindMapPayWall) f;
            }
            return null;
        });
        assertNotNull("paywall", wall);
        wall.dismiss();
        assertNull("selection ended", list.actionMode);
        assertNull("no mind map", guidOf(account, mapTitle));

        // PREMIUM: Beta and Gamma selected make the map, which opens; it lists those two only.
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true);
        NotesHome.drain(notes);
        select(list, "Beta", "Gamma");
        list.actionMode.getCustomView().performClick();
        Intent view = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity());
        assertNotNull("the map opens", view);
        String guid = view.getStringExtra("GUID");
        assertEquals(guid, guidOf(account, mapTitle));
        String enml = new String(Files.readAllBytes(new File(account.fileHelper()
                .getContentPath(guid, false, false, false)).toPath()), StandardCharsets.UTF_8);
        assertTrue(enml, enml.contains("\"Beta\"") && enml.contains("\"Gamma\""));
        assertFalse(enml, enml.contains("\"Alpha\""));
    }

    /** A long press on the first title's row starts the selection; the others' rows are tapped. */
    private static void select(NoteListFragment list, String first, String... more) {
        ListView rows = list.getView().findViewById(R.id.list);
        AppStart.longPress(row(rows, first));
        for (String title : more) {
            AppStart.tap(row(rows, title));
        }
        assertEquals(1 + more.length, list.multiSelectMap.size());
    }

    /** The row whose title is {@code title}. */
    private static View row(ListView rows, String title) {
        View row = AppStart.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            rows.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return found.size() == 1 ? (View) found.get(0).getParent() : null;
        });
        assertNotNull("one row " + title, row);
        return row;
    }

    private static String guidOf(BaseAccount account, String title) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT guid FROM notes WHERE title=? AND is_active=1", new String[] {title})) {
            assertTrue("one note " + title, c.getCount() <= 1);
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
