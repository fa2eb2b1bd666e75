package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import app.injection.NotebookManager;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.notebook.NotebookList;
import com.evernote.ui.notebook.NotebookListPageFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.notebookstack.NotebookStackActivity;
import com.obnevio.shortcut.ShortcutListActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Notebooks and stacks: the notebook picker (from a quick note's notebook selector) creates a
 * notebook, which the notebooks link's list shows; once the notebook is in a stack, the stack's
 * shortcut, a row of the shortcut list, opens the stack with only that stack's notebooks.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebooksJobTest {

    @Test
    public void createdNotebookIsListedAndItsStackShortcutListsOnlyThatStack() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("filer");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts

        // A quick note's notebook selector opens the picker; its menu creates a notebook.
        NotesHome.menuButton(notes, R.string.redesign_empty_reminder).performClick();
        ReminderDialogActivity reminder = AppStart.started(home, ReminderDialogActivity.class);
        reminder.findViewById(R.id.nb_selector_container).performClick();
        IntentForResult toPicker = AppStart.waitFor(() -> shadowOf(reminder).getNextStartedActivityForResult());
        assertNotNull("notebook picker opened", toPicker);
        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, toPicker.intent).setup().get();
        AppStart.idle(300);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_new_notebook, 0);
        Dialog create = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.name) != null ? d : null;
        });
        assertNotNull("new notebook dialog", create);
        ((EditText) create.findViewById(R.id.name)).setText("Work plans");
        ((AlertDialog) create).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("picker closes with the new notebook", AppStart.waitFor(() -> picker.isFinishing() ? picker : null));
        Intent picked = shadowOf(picker).getResultIntent();
        assertNotNull(picked);
        shadowOf(reminder).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), picked);
        assertEquals("Work plans", ((android.widget.TextView) reminder.findViewById(R.id.nb_selector)).getText().toString());

        // The notebooks link lists it beside the default notebook.
        NotebookActivity notebooks = follow(home, "obnevio://notebooks", NotebookActivity.class);
        assertNotNull("both notebooks listed", AppStart.waitFor(() ->
                listed(notebooks).contains("Work plans") && listed(notebooks).contains("filer's notebook") ? notebooks : null));

        // Moved into a stack, the stack's shortcut lists that stack only.
        String guid = picked.getStringExtra("EXTRA_NB_GUID");
        new NotebookManager(account).updateNotebook(guid, "Work plans", "Work", false, null).blockingGet();
        // The stack's shortcut is a row of the shortcut list; the row opens the stack screen.
        new ShortcutAdditionTask(home, account, ItemType.STACK, "Work", null, false, null).doBackgroundWork(false);
        ShortcutListActivity shortcuts = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
        RecyclerView rows = shortcuts.findViewById(R.id.shortcut_list);
        assertNotNull("the stack shortcut listed", AppStart.waitFor(() -> rows.getChildCount() == 1 ? rows : null));
        rows.getChildAt(0).performClick();
        NotebookStackActivity stack = AppStart.started(shortcuts, NotebookStackActivity.class);
        assertNotNull("the stack's notebook listed", AppStart.waitFor(() ->
                listed(stack).contains("Work plans") ? stack : null));
        assertEquals(1, listed(stack).size());
    }

    private static <T extends Activity> T follow(Activity from, String url, Class<T> type) {
        NotesHome.drain(from);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setClassName(from, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        // the link brings the app forward from its launcher, then opens its screen
        assertNotNull(AppStart.waitFor(() -> shadowOf(from).getNextStartedActivity()));
        return AppStart.started(from, type);
    }

    /** The names that the notebook list's shown page holds. */
    private static List<String> listed(Activity screen) {
        List<String> names = new ArrayList<>();
        for (androidx.fragment.app.Fragment host : ((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof NotebookListPageFragment && f.isVisible()) {
                    ListView list = (ListView) ((android.view.ViewGroup) f.getView()).getChildAt(1);
                    for (int i = 0; i < list.getCount(); i++) {
                        names.add(((NotebookList.NotebookItem) list.getItemAtPosition(i)).name);
                    }
                    return names;
                }
            }
        }
        return names;
    }
}
