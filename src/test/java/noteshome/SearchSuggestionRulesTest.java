/*
 * Uses the account's content provider to check two kinds of search suggestion after writing
 * directly to its database. A quick note "Garden seeds" is back-dated by one second and must be
 * returned by a search-filter URI built from "seeds" with the created:day filter. Then two linked
 * notebooks of the account's business are inserted, each with a notebook, a "work" tag, a note and
 * a note–tag link, and the business tag context query for "work" with the text "Plan" must return
 * exactly those two notebooks and two notes. The second query's rows go into a sorted set, so
 * their order does not matter.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.evernote.client.BaseAccount;
import com.obnevio.main.activity.MainActivity;
import com.evernote.publicinterface.ProviderContract;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Search suggestions' rules: a created:day filter keeps a note made earlier today, and a business
 * tag's context suggests its shared notebooks and its notes whose names hold the typed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class SearchSuggestionRulesTest {

    @Test
    public void dayFilterAndBusinessTagContext() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("suggester");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account);
        SearchJobTest.quickNote(home, notes, account, "Garden seeds");
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // created is stored in milliseconds, like currentTimeMillis, so the note dates from one
        // second ago.
        db.execSQL("UPDATE notes SET created=? WHERE title='Garden seeds'", new Object[] {System.currentTimeMillis() - 1000});
        // The path segments are, in order, the typed text "seeds", "XYZ" and the filter
        // "created:day".
        Uri day = ProviderContract.SearchFilterUris.SEARCH_FILTER_URI.buildUpon()
                .appendPath("seeds").appendPath("XYZ").appendPath("created:day").build();
        try (Cursor c = account.getProvider().query(day, null, null, null, null)) {
            assertTrue("the note made a second ago suggested under created:day", c.moveToFirst());
            assertEquals("Garden seeds", c.getString(c.getColumnIndex("name")));
        }

        // The business id comes from the account's info, so the inserted linked notebooks belong
        // to this account's business.
        int business = account.getInfo().getBusinessId();
        // For n = "1", linked notebook lnb1 shares notebook nb1 as "Plans 1", tag t1 named "work"
        // lives in lnb1, note n1 titled "Plan 1" sits in nb1, and a row links n1 to t1; n = "2"
        // repeats this with 2.
        for (String n : new String[] {"1", "2"}) {
            db.execSQL("INSERT INTO remote_notebooks (guid, usn, share_name, uploaded, sync_mode, notebook_guid, business_id,"
                    + " remote_source) VALUES (?, 1, ?, 0, 2, ?, ?, 0)", new Object[] {"lnb" + n, "Plans " + n, "nb" + n, business});
            db.execSQL("INSERT INTO linked_tags_table (guid, name, usn, dirty, linked_notebook_guid) VALUES (?, 'work', 1, 0, ?)",
                    new Object[] {"t" + n, "lnb" + n});
            db.execSQL("INSERT INTO linked_notes (guid, notebook_guid, title, content_length, content_hash, created, updated, is_active,"
                    + " usn, cached, dirty, linked_notebook_guid) VALUES (?, ?, ?, 0, 'h', 0, 0, 1, 1, 0, 0, ?)",
                    new Object[] {"n" + n, "nb" + n, "Plan " + n, "lnb" + n});
            db.execSQL("INSERT INTO linked_note_tag (note_guid, tag_guid, linked_notebook_guid) VALUES (?, ?, ?)",
                    new Object[] {"n" + n, "t" + n, "lnb" + n});
        }
        // The tag name "work" comes first, then the typed text "Plan", which matches both "Plans
        // 1" and "Plan 1".
        Uri tag = ProviderContract.ContextUris.BUSINESS_TAG_CONTEXT_URI.buildUpon().appendPath("work").appendPath("Plan").build();
        // A TreeSet makes the comparison independent of cursor order and collapses any duplicate
        // row into one entry.
        Set<String> rows = new TreeSet<>();
        try (Cursor c = account.getProvider().query(tag, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row is recorded as its type column and its name joined by a space.
                rows.add(c.getString(c.getColumnIndex("type")) + " " + c.getString(c.getColumnIndex("name")));
            }
        }
        // Notebook rows and note rows are expected under their own type values, 3 and 6.
        assertEquals("the tag's notebooks and notes", new TreeSet<>(Arrays.asList("3 Plans 1", "3 Plans 2", "6 Plan 1", "6 Plan 2")), rows);
    }
}
