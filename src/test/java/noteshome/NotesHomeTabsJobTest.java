/*
 * Signs a user in, opens the notes home through its link, then taps the tab bar buttons p1, p2, p3
 * and p0 in that order and checks the page each one shows. The search tab must show its query box,
 * the second tab may show either the discovery feed or the shortcut list, and the third shows the
 * mine page, whose settings row opens the preference list. Every page check goes through
 * NotesHome.visible, which counts a fragment only while it is added and not hidden, so a page left
 * behind by an earlier tab no longer matches.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.search.fragment.SearchFragment;
import com.obnevio.shortcut.ShortcutListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * The notes home's tab bar, signed in: each tab shows its page (search, the discovery feed or
 * the shortcut list, mine with its wallet entry) and the first tab brings the note list back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class NotesHomeTabsJobTest {

    @Test
    public void eachTabOpensItsPage() {
        Activity home = AppStart.taskHome();
        AppStart.signIn("reader");
        MainActivity notes = NotesHome.open(home);

        AppStart.tap(notes, R.id.maintab_p1);
        assertNotNull("search tab", NotesHome.shown(notes, SearchFragment.class));
        // The query box sits inside the search screen's own window within the tab, so it is
        // reached through NotesHome.searchBox and polled, since it may not exist yet when the
        // fragment first appears.
        assertNotNull("search box", AppStart.waitFor(() -> NotesHome.searchBox(NotesHome.visible(notes, SearchFragment.class))));

        AppStart.tap(notes, R.id.maintab_p2);
        // The lambda returns whichever of the two pages is visible and null while neither is, so
        // either one passes.
        Fragment second = AppStart.waitFor(() -> {
            Fragment f = NotesHome.visible(notes, EverHubFragment.class);
            return f != null ? f : NotesHome.visible(notes, ShortcutListFragment.class);
        });
        assertNotNull("discovery or shortcut tab", second);

        AppStart.tap(notes, R.id.maintab_p3);
        MineFragment mine = NotesHome.shown(notes, MineFragment.class);
        // mine.getView() can still be null right after the switch, so the lambda yields null until
        // the view exists and then returns the wallet view.
        assertTrue("wallet entry", AppStart.waitFor(() -> mine.getView() == null ? null
                : mine.getView().findViewById(R.id.wallet)) != null);
        // mine's settings row shows its label; scrolled to, a tap opens the settings list
        TextView settings = mine.requireView().findViewById(R.id.mine_settings);
        assertEquals(notes.getString(R.string.settings), settings.getText().toString());
        // Clears activities already started from notes, so the activity checked after the tap is
        // the one the settings row opens.
        NotesHome.drain(notes);
        ((NestedScrollView) mine.requireView().findViewById(R.id.mine_scroll_view)).scrollTo(0, settings.getTop());
        AppStart.tap(settings);
        EvernotePreferenceActivity list = AppStart.started(notes, EvernotePreferenceActivity.class);
        assertTrue("the settings list", list.getListAdapter().getCount() > 0);
        assertEquals("its own title", notes.getString(R.string.settings), AppStart.toolbarTitle(list));

        AppStart.tap(notes, R.id.maintab_p0);
        // The expected class is read from getHomeFragment, so the check follows whatever fragment
        // type the activity uses as its home.
        assertNotNull("notes tab", NotesHome.shown(notes, notes.getHomeFragment().getClass()));
    }
}
