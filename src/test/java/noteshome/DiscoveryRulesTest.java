/*
 * Signs in a fresh user, publishes 25 public notes under one author through DiscoveryJobTest's
 * helpers, then drives the discovery tab's feed and its search screen. Feed checks poll the
 * adapter's data size with AppStart.waitFor, so each scroll comes only after the previous page has
 * arrived. Search checks reuse DiscoveryJobTest.results, which waits until the results list or the
 * empty view is ready.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * The discovery feed's paging and an empty search: scrolled to its end, the feed asks for the page
 * after the first (its cursor from the first answer) and appends it, and after the last page says
 * there is no more and asks no further; a search that finds nothing says so and hides the list,
 * which the next search with hits shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class DiscoveryRulesTest {

    @Test
    public void feedSecondPageAndEmptySearch() throws Exception {
        Activity home = AppStart.taskHome();
        AppStart.signIn("pager");
        // 25 notes against a first page of 20 leave 5 for a second, partial page, so the feed has
        // exactly two pages.
        JSONObject[] notes = new JSONObject[25];
        for (int i = 0; i < notes.length; i++) {
            // publicNotes gives each later note a publish time 1000 ms later, so "Note 25" is the
            // newest and "Note 1" the oldest.
            notes[i] = DiscoveryJobTest.note("Note " + (i + 1), "One of many", "Paging");
        }
        DiscoveryJobTest.publicNotes("Pat Pager", notes);
        MainActivity main = NotesHome.open(home);
        main.findViewById(R.id.maintab_p2).performClick();
        EverHubFragment discovery = NotesHome.shown(main, EverHubFragment.class);
        RecyclerView feed = discovery.getView().findViewById(R.id.feeds_rv);
        NoteFeedsAdapter adapter = (NoteFeedsAdapter) feed.getAdapter();

        assertNotNull("first page", AppStart.waitFor(() -> adapter.getDataSize() == 20 ? true : null));
        assertEquals("newest first", "Note 25", DiscoveryJobTest.titles(feed).get(0));
        // Reaching the last item is what makes the feed ask for the next page.
        feed.smoothScrollToPosition(adapter.getItemCount() - 1);
        assertNotNull("second page", AppStart.waitFor(() -> adapter.getDataSize() == 25 ? true : null));
        // Scrolled again after the append, the list's end now shows the footer row rather than a
        // note card.
        feed.smoothScrollToPosition(adapter.getItemCount() - 1);
        TextView footer = AppStart.waitFor(() -> {
            // The last attached child is taken as the footer; it may be null while the scroll is
            // still settling.
            View last = feed.getChildAt(feed.getChildCount() - 1);
            TextView desc = last == null ? null : last.findViewById(R.id.desc);
            return desc != null && main.getString(R.string.ever_hub_no_more).contentEquals(desc.getText()) ? desc : null;
        });
        assertNotNull("no more after the last page", footer);
        List<String> shown = DiscoveryJobTest.titles(feed);
        assertEquals("the oldest note ends the feed", "Note 1", shown.get(shown.size() - 1));
        // One idle second gives any further page request time to land before the size is checked
        // again.
        AppStart.idle(1000);
        assertEquals("no page after the last", 25, adapter.getDataSize());

        discovery.getView().findViewById(R.id.search_bar).performClick();
        EverHubNoteSearchActivity search = AppStart.started(main, EverHubNoteSearchActivity.class);
        search.searchInput.setText("nowhere");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // results yields an empty list only once the empty view is visible; until then it keeps
        // waiting.
        assertEquals(List.of(), DiscoveryJobTest.results(search));
        assertEquals(View.GONE, search.findViewById(R.id.recyclerview).getVisibility());
        assertTrue("says so", ((TextView) search.findViewById(R.id.tv_empty_result)).getText().length() > 0);
        // "many" is in every note's snippet, "One of many", so this search has hits.
        search.searchInput.setText("many");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull("hits listed again", AppStart.waitFor(() ->
                search.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE ? true : null));
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty_result).getVisibility());
    }
}
