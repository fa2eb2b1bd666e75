package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.search.fragment.SearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Search's own rules: with offline search turned off a typed query goes to the service's search
 * (the stand-in searches the uploaded notes), its answer is kept as a search definition with its
 * result rows, and every query is written to the search history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class SearchRulesTest {

    @Test
    public void offlineSearchOffAsksTheServiceAndKeepsHistory() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("asker");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts
        SearchJobTest.quickNote(home, notes, account, "Plumber visit");
        SearchJobTest.quickNote(home, notes, account, "Garden seeds");
        upload(account);
        AppPreferences2.getAppPreferences(home).edit().putBoolean("ENABLE_OFFLINE_SEARCH", false).commit();

        notes.findViewById(R.id.maintab_p1).performClick();
        SearchFragment tab = NotesHome.shown(notes, SearchFragment.class);
        EditText query = AppStart.waitFor(() -> NotesHome.searchBox(tab));
        query.setText("seeds");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ListView results = SearchJobTest.findList(tab.getView());
        assertNotNull("a note found", AppStart.waitFor(() -> results.getCount() > 0 ? results : null));
        assertEquals(1, results.getCount());
        assertEquals("Garden seeds", results.getItemAtPosition(0).toString());
        assertEquals("the service's answer kept", "1", value(account, "SELECT count(*) FROM search_results r JOIN search_definitions d"
                + " ON r.search_def_id=d._id JOIN notes n ON n.guid=r.guid WHERE d.grammar='seeds*' AND n.title='Garden seeds'"));
        assertEquals("query in the history", "seeds", value(account, "SELECT query FROM search_history"));
    }

    /** Syncs the stored notes up to the service; waits until none is left dirty. */
    static void upload(BaseAccount account) {
        SyncService.startSync(null, "search");
        assertNotNull("uploaded", AppStart.waitFor(() -> "0".equals(value(account, "SELECT count(*) FROM notes WHERE usn=0 OR dirty=1")) ? "" : null));
    }

    private static String value(BaseAccount account, String sql) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
