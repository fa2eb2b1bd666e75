/*
 * Signs a user in, opens the notes home, waits for the default notebook, then saves two title-only
 * notes through the menu's reminder screen and uploads them. It then opens the search tab, types
 * "plumber" and submits it with the keyboard's search action. The test checks that exactly one
 * result, "Plumber visit", comes back. quickNote and findList are static so that other tests in
 * this package reuse them: quickNote polls the account's notes table until the saved title is
 * stored, and findList walks a view tree to find the results list.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.ReminderDialogActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.search.fragment.SearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Search from the notes home, offline: two notes are stored (quick notes from the tab bar's
 * menu); the search tab's query box finds the one whose title holds the typed word, not the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class SearchJobTest {

    @Test
    public void typedQueryFindsStoredNoteByTitle() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("seeker");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts
        quickNote(home, notes, account, "Plumber visit");
        quickNote(home, notes, account, "Garden seeds");
        // upload waits until no note in the table still has usn 0 or its dirty flag set, so both
        // notes are synced before searching.
        SearchRulesTest.upload(account);

        notes.findViewById(R.id.maintab_p1).performClick();
        SearchFragment tab = NotesHome.shown(notes, SearchFragment.class);
        assertNotNull("search tab", tab);
        EditText query = AppStart.waitFor(() -> NotesHome.searchBox(tab));
        assertNotNull("query box", query);
        query.setText("plumber");
        // Setting the text alone does not search; dispatching IME_ACTION_SEARCH submits the query
        // the way the keyboard's search key does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Picks the first ListView found depth-first under the tab's root view.
        ListView results = findList(tab.getView());
        assertNotNull("results list", results);
        assertNotNull("a note found", AppStart.waitFor(() -> results.getCount() > 0 ? results : null));
        // The count is checked only after a further idle, so a second row that arrives late would
        // still make the exact count below fail.
        AppStart.idle(300);
        assertEquals(1, results.getCount());
        // The list item's string form is compared to the stored note's title.
        assertEquals("Plumber visit", results.getItemAtPosition(0).toString());
    }

    /** A title-only quick note, saved from the menu's reminder screen; waits until it is stored. */
    static void quickNote(Activity home, MainActivity notes, BaseAccount account, String title) {
        NotesHome.menuButton(notes, R.string.redesign_empty_reminder).performClick();
        ReminderDialogActivity screen = AppStart.started(home, ReminderDialogActivity.class);
        ((TextView) screen.findViewById(R.id.reminder_title)).setText(title);
        AppStart.tap(screen, R.id.reminder_ok);
        // The lambda queries notes by the bound title and returns the note's guid once a row
        // exists, null before; the cursor is closed on every poll.
        assertNotNull(title + " stored", AppStart.waitFor(() -> {
            try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase()
                    .rawQuery("SELECT guid FROM notes WHERE title=?", new String[] {title})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }));
    }

    static ListView findList(android.view.View view) {
        // The view itself is checked before its children, so a ListView root is returned directly.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are searched in index order and the first match wins; a view that is
            // neither a ListView nor a group ends the branch with null.
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
