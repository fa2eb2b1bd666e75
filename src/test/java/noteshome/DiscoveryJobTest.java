package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.NewProfileActivity;
import com.obnevio.discoveryinxiang.EverHubFollowActivity;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * The notes home's discovery tab, signed in, with two public notes of another user in the
 * service: the feed lists them, a hot tag opens its notes, the search finds a note by a word, the
 * author's page lists both notes and can be followed (the user's following list shows the author
 * until unfollowed), and the profile saved in the profile page comes back on the user's own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class, qualifiers = "h1000dp") // the home page's header and both notes in view
public class DiscoveryJobTest {

    @Test
    public void feedTagsSearchHomepageFollowAndProfile() throws Exception {
        Activity home = AppStart.taskHome();
        AppStart.signIn("explorer");
        publicNotes("Ada Cook",
                note("Sourdough at home", "A slow rise overnight", "Baking"),
                note("Tomato soup", "Roast the tomatoes first", "Soups", "Baking"));
        MainActivity notes = NotesHome.open(home);

        notes.findViewById(R.id.maintab_p2).performClick();
        EverHubFragment discovery = NotesHome.shown(notes, EverHubFragment.class);
        RecyclerView feed = discovery.getView().findViewById(R.id.feeds_rv);
        assertNotNull("the feed lists both notes", AppStart.waitFor(() ->
                titles(feed).containsAll(List.of("Sourdough at home", "Tomato soup")) ? true : null));

        // a hot tag opens its notes
        RecyclerView tags = discovery.getView().findViewById(R.id.tags);
        AppStart.waitFor(() -> row(tags, R.id.tag, "Soups")).performClick();
        EverhubTopicListActivity topic = AppStart.started(notes, EverhubTopicListActivity.class);
        assertEquals(List.of("Tomato soup"), results(topic));

        // the search finds one note by a word of its snippet, not the other
        discovery.getView().findViewById(R.id.search_bar).performClick();
        EverHubNoteSearchActivity search = AppStart.started(notes, EverHubNoteSearchActivity.class);
        search.searchInput.setText("overnight");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Sourdough at home"), results(search));

        // the author's homepage lists both notes; following the author
        row(feed, R.id.title, "Tomato soup").findViewById(R.id.nick_name).performClick();
        HomePageActivity author = AppStart.started(notes, HomePageActivity.class);
        RecyclerView page = author.findViewById(R.id.home_page_list);
        assertNotNull("the author's notes", AppStart.waitFor(() ->
                titles(page).containsAll(List.of("Sourdough at home", "Tomato soup")) ? true : null));
        TextView follow = AppStart.waitFor(() -> shown(page.getChildAt(0).findViewById(R.id.btn_follow)));
        assertNotNull("follow button", follow);
        follow.performClick();
        assertNotNull("followed", AppStart.waitFor(() ->
                author.getString(R.string.follow_other).contentEquals(follow.getText()) ? true : null));

        // the user's own page (Mine) counts the followed author, whose name its following list shows
        notes.findViewById(R.id.maintab_p3).performClick();
        MineFragment mine = NotesHome.shown(notes, MineFragment.class);
        HomePageActivity own = ownPage(notes, mine);
        TextView following = own.findViewById(R.id.home_page_list).findViewById(R.id.tv_focus_num);
        assertEquals("1", following.getText().toString());
        following.performClick();
        EverHubFollowActivity followList = AppStart.started(own, EverHubFollowActivity.class);
        RecyclerView followed = followList.findViewById(R.id.rv_follow);
        View authorRow = AppStart.waitFor(() -> row(followed, R.id.tv_name, "Ada Cook"));
        assertNotNull("the author in the following list", authorRow);

        // unfollowed from the list, the author is gone from it
        authorRow.findViewById(R.id.btn_follow).performClick();
        assertNotNull("unfollowed", AppStart.waitFor(() -> author.getString(R.string.follow_none)
                .contentEquals(((TextView) authorRow.findViewById(R.id.btn_follow)).getText()) ? true : null));
        following.performClick();
        EverHubFollowActivity emptyList = AppStart.started(own, EverHubFollowActivity.class);
        assertNotNull("nobody followed", AppStart.waitFor(() -> shown(emptyList.findViewById(R.id.tv_msg))));

        // a nickname and introduction saved in the profile page come back on the own page
        own.findViewById(R.id.home_page_list).findViewById(R.id.edit).performClick();
        NewProfileActivity profile = AppStart.started(own, NewProfileActivity.class);
        ((EditText) profile.findViewById(R.id.full_name_edit)).setText("Explorer Jones");
        ((EditText) profile.findViewById(R.id.self_intro_edit)).setText("Walks and bakes");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertNotNull("saved", AppStart.waitFor(() -> profile.isFinishing() ? true : null));
        HomePageActivity again = ownPage(notes, mine);
        View header = again.findViewById(R.id.home_page_list);
        assertEquals("Explorer Jones", ((TextView) header.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("Walks and bakes", ((TextView) header.findViewById(R.id.introduction)).getText().toString());

        // the page's share opens the share sheet, whose copy-link word copies the page's address
        AppStart.tap(again.findViewById(R.id.home_page_share));
        Dialog sheet = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_share_link) != null ? d : null;
        });
        assertNotNull("the share sheet", sheet);
        AppStart.scrollToAndTap(sheet.findViewById(R.id.dialog_share_link));
        ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue("the page's address copied", clipboard.hasPrimaryClip()
                && String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("encryptedUserId="));
    }

    /** Mine's homepage entry opens the user's own page, shown once its header is there. */
    private static HomePageActivity ownPage(MainActivity notes, MineFragment mine) {
        mine.getView().findViewById(R.id.mine_yx_homepage).performClick();
        HomePageActivity own = AppStart.started(notes, HomePageActivity.class);
        RecyclerView list = own.findViewById(R.id.home_page_list);
        assertNotNull("own page", AppStart.waitFor(() -> list.getChildCount() > 0 ? true : null));
        return own;
    }

    static JSONObject note(String title, String snippet, String... tags) throws Exception {
        return new JSONObject().put("title", title).put("snippet", snippet).put("tags", new JSONArray(List.of(tags)));
    }

    /** Puts a new user's public notes in the stand-in (its test-only call). */
    static void publicNotes(String author, JSONObject... notes) throws Exception {
        JSONArray list = new JSONArray();
        long time = System.currentTimeMillis() - notes.length * 1000L;
        for (JSONObject note : notes) {
            list.put(note.put("publishTime", time += 1000));
        }
        Request request = new Request.Builder().url("https://" + AppStart.standIn() + "/standin-test/discovery/public-notes")
                .post(RequestBody.create(MediaType.get("application/json"),
                        new JSONObject().put("author", author).put("notes", list).toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** The titles of the note cards a list shows. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of a list whose view {@code id} shows text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The titles a search page lists once its search was answered. */
    static List<String> results(EverHubNoteSearchActivity search) {
        return AppStart.waitFor(() -> {
            RecyclerView list = search.findViewById(R.id.recyclerview);
            View empty = search.findViewById(R.id.tv_empty_result);
            if (list == null || empty == null) {
                return null;
            }
            List<String> titles = new ArrayList<>();
            ((EverhubSearchResultAdapter) list.getAdapter()).getResults().forEach(r -> titles.add(r.title));
            return titles.isEmpty() && empty.getVisibility() != View.VISIBLE ? null : titles;
        });
    }

    private static <T extends View> T shown(T view) {
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }
}
