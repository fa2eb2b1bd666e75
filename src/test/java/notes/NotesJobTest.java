package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/**
 * Notes from the task home. The task home has no notes tab; the notes home opens from its link
 * (obnevio://allNotes). Without an account (sign-in needs the server) the link leads back to the
 * task home and linking a note to a new task meets the basic user's paywall. With an account
 * stored by an earlier sign-in the link opens the notes home (its list loads, empty), whose
 * text-note button opens the new-note screen for that account. The note's text and its saving go
 * through the editor's web page (assets ce/uno), which the tree does not hold: content never
 * loads, so no draft is made and nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    @Test
    public void notesFromTheTaskHome() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();
        assertFalse("no account is signed in", accounts.isLoggedIn());

        // Without an account the notes link brings the task home forward.
        drain(home);
        Intent back = follow(home, "obnevio://allNotes");
        assertEquals(TaskHomeActivity.class.getName(), back.getComponent().getClassName());

        // Tasks tab: new task, then "related note": a basic user gets the paywall, not the note list.
        home.findViewById(R.id.iv_input_task).performClick();
        TaskInputActivity input = AppStart.started(home, TaskInputActivity.class);
        input.findViewById(R.id.tv_task_note).performClick();
        PayWallDialogActivity payWall = AppStart.started(input, PayWallDialogActivity.class);
        assertEquals("task_linking", payWall.getIntent().getStringExtra("pay_wall_type_offer_code"));

        // Signed in (an account stored by an earlier sign-in): the link brings the app forward
        // from its launcher and then opens the notes home.
        BaseAccount account = AppStart.signIn("writer");
        drain(home);
        Intent front = follow(home, "obnevio://allNotes");
        assertEquals(HomeActivity.class.getName(), front.getComponent().getClassName());
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(500);
        drain(home);
        assertTrue("notes home's tab bar shown", notes.findViewById(R.id.main_tab).isShown());
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        Object loaded = AppStart.waitFor(() -> list.noteListAdapter);
        assertNotNull("note list loaded", loaded);
        assertEquals("no notes yet", 0, list.getItemCount());

        // The tab bar's menu button shows the new-note buttons; the text note opens the editor.
        notes.findViewById(R.id.maintab_menu).performClick();
        AppStart.idle(300);
        View textNote = button(notes, notes.getString(R.string.creating_new_note_with_text));
        assertNotNull("text-note button in the menu", textNote);
        textNote.performClick();
        Intent editor = AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("the text-note button opens a screen", editor);
        assertEquals(NewNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(account.getUserId(), editor.getIntExtra("EXTRA_ACCOUNT_ID", 0));

        // The new-note screen: a title field over the note editor; leaving it closes the screen.
        NewNoteActivity screen = Robolectric.buildActivity(NewNoteActivity.class, editor).setup().get();
        AppStart.idle(300);
        TextView title = screen.findViewById(R.id.title);
        assertTrue("title field shown", title.isShown());
        title.setText("Groceries");
        screen.onBackPressed();
        assertTrue("the new-note screen closes", screen.isFinishing());
    }

    /** The system hands a VIEW link to the activity whose filter takes it; returns what that started. */
    private static Intent follow(Activity from, String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo target = from.getPackageManager().resolveActivity(link, 0);
        assertNotNull("a screen takes " + url, target);
        assertEquals(URIBrokerActivity.class.getName(), target.activityInfo.name);
        link.setClassName(from, target.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        Intent next = AppStart.waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(url + " opened nothing", next);
        return next;
    }

    /** The menu item with this label, among the shown menu's buttons. */
    private static View button(MainActivity notes, String label) {
        for (int id : new int[] {R.id.main_tab_menu_view, R.id.main_tab_menu_view_left}) {
            View menu = notes.findViewById(id);
            if (!menu.isShown()) {
                continue;
            }
            RecyclerView items = menu.findViewById(R.id.recycler_view);
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.title);
                if (label.contentEquals(title.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** What the start or an earlier step opened besides (upsell messages) is not this step's. */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
