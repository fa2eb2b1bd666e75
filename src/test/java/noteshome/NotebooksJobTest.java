package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import note.editing.EditSessionManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import app.thrift.messages.NoteFilter;
import app.auth.Note;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.android.room.types.ItemType;
import app.auth.NoteRefStruct;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.client.SyncService;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.mine.fragment.MineFragment;
import notes.EditorPage;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Notebooks and stacks: the notebook picker (from a quick note's notebook selector) creates a
 * notebook, which the notebooks link's list shows; once the notebook is in a stack, the stack's
 * shortcut, a row of the shortcut list, opens the stack with only that stack's notebooks. The notes
 * home's settings list their pages; the notebooks page's picker makes that notebook the default,
 * which the next note takes; synced, the note is moved from its editor (header, note info, picker)
 * to the other notebook, which the note info then names, on the service too, and text typed then goes into the moved note; the
 * editor menu adds the note as a shortcut (which opens it) and deletes it (trash, marked for the sync, gone from the list); the notebook list renames one
 * notebook and deletes another, and the sync takes both changes to the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NotebooksJobTest {

    @Test
    public void notebooksAreCreatedStackedPickedRenamedAndDeleted() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("filer");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts

        // A quick note's notebook selector opens the picker; its menu creates a notebook.
        NotesHome.menuButton(notes, R.string.redesign_empty_reminder).performClick();
        ReminderDialogActivity reminder = AppStart.started(home, ReminderDialogActivity.class);
        AppStart.tap(reminder, R.id.nb_selector_container);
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

        // "Shared with me" opens from there by touch; its list's search bar starts a search by touch.
        shadowOf(notebooks.getApplication()).checkActivities(true);
        AppStart.tap(notebooks, R.id.share_with_me);
        SharedWithMeActivity shared = AppStart.started(notebooks, SharedWithMeActivity.class);
        AppStart.tap(AppStart.waitFor(() -> shared.findViewById(R.id.search_button)));
        String find = shared.getString(R.string.find_shared_note_notebooks);
        assertNotNull("searching shared notes", AppStart.waitFor(() -> {
            EditText field = editText(shared.getWindow().getDecorView());
            return field != null && find.equals(String.valueOf(field.getHint())) ? field : null;
        }));

        // Moved into a new stack from the list (long press), the stack's shortcut lists that stack only.
        String guid = picked.getStringExtra("EXTRA_NB_GUID");
        longPress(notebooks, "Work plans", 1);
        android.app.AlertDialog stacks = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        stacks.getListView().performItemClick(null, stacks.getListView().getCount() - 1, 0);
        android.app.AlertDialog newStack = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(newStack.getWindow().getDecorView()).setText("Work");
        newStack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("stacked", AppStart.waitFor(() -> "Work".equals(value(account, "SELECT stack FROM notebooks WHERE guid=?", guid)) ? guid : null));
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

        // Mine's settings list their pages; the notebooks page's default notebook is picked there.
        notes.findViewById(R.id.maintab_p3).performClick();
        NotesHome.shown(notes, MineFragment.class).requireView().findViewById(R.id.mine_settings).performClick();
        EvernotePreferenceActivity settings = AppStart.started(notes, EvernotePreferenceActivity.class);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
            pages.add(String.valueOf(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).getTitle(settings.getResources())));
        }
        assertTrue(pages.toString(), pages.contains("Notifications") && pages.contains("Notebooks"));
        settings.getListView().performItemClick(null, pages.indexOf("Notebooks"), 0); // shown in the same screen
        Preference defaultNotebook = AppStart.waitFor(() -> settings.getCurrentFragment() == null ? null
                : settings.getCurrentFragment().getPreferenceScreen().getPreference(0));
        defaultNotebook.getOnPreferenceClickListener().onPreferenceClick(defaultNotebook);
        IntentForResult toPicker2 = AppStart.waitFor(() -> shadowOf(settings).getNextStartedActivityForResult());
        NotebookPickerActivity picker2 = Robolectric.buildActivity(NotebookPickerActivity.class, toPicker2.intent).setup().get();
        RecyclerView choices = picker2.findViewById(R.id.list);
        assertNotNull("the existing notebook offered", AppStart.waitFor(() -> row(choices, "Work plans")));
        row(choices, "Work plans").performClick();
        picker2.findViewById(R.id.action_btn).performClick();
        assertEquals(guid, shadowOf(picker2).getResultIntent().getStringExtra("EXTRA_NB_GUID"));
        shadowOf(settings).receiveResult(toPicker2.intent, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        assertEquals("the picked notebook is the default", guid, account.info().getDefaultNotebook());

        // The next note goes there; added as a shortcut from the editor menu, the shortcut opens it.
        notes.findViewById(R.id.maintab_p0).performClick();
        NotesHome.drain(home);
        NotesHome.menuButton(notes, R.string.creating_new_note_with_text).performClick();
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        ((TextView) editor.findViewById(R.id.title)).setText("Budget");
        page.type("<div>rent and food</div>");
        String written = note.noteGuid;
        editor.onBackPressed();
        editor.finish();
        assertNotNull("stored", AppStart.waitFor(() -> page.answer() != null && value(account, "SELECT title FROM notes WHERE guid=?", written) != null ? page : null));
        assertEquals("stored in the picked notebook", guid, value(account, "SELECT notebook_guid FROM notes WHERE guid=?", written));
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.getItemCount() == 1 ? list : null));

        // Synced and opened, it is moved from the editor: the header's notebook row opens the note
        // info, whose notebook row picks the other notebook; the note is written anew there, on the
        // device and, after the sync, on the service.
        SyncService.startSync(null, "pull to refresh");
        assertNotNull("synced", AppStart.waitFor(() -> "0".equals(value(account, "SELECT dirty FROM notes WHERE guid=?", written)) ? written : null));
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        ActivityController<NewNoteActivity> movingEditor = Robolectric.buildActivity(NewNoteActivity.class,
                AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity())).setup();
        NewNoteActivity moving = movingEditor.get();
        EditorPage movingPage = EditorPage.loaded((CeNoteFragment) moving.getMainFragment());
        String other = value(account, "SELECT guid FROM notebooks WHERE name=?", "filer's notebook");
        RightDrawerNoteInfoActivity info = moveInNoteInfo(moving, R.id.notebook_info, "filer's notebook");
        // the move runs in the background after the pick: it ends once the old guid leads to the moved note
        String noteGuid = AppStart.waitFor(() -> {
            String moved = EvernoteService.getUpdatedGuid(account, written, 0);
            return moved.equals(value(account, "SELECT guid FROM notes WHERE is_active=1 AND notebook_guid=?", other)) ? moved : null;
        });
        assertNotNull("moved", noteGuid);
        TextView named = info.findViewById(R.id.notebook_name);
        assertNotNull("the note info names the new notebook", AppStart.waitFor(() -> "filer's notebook".contentEquals(named.getText()) ? named : null));
        // back in the editor, text typed goes into the moved note (one note, on the service too)
        shadowOf(moving).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        typeAndLeave(moving, movingPage, (CeNoteFragment) moving.getMainFragment(), noteGuid, "<div>rent, food and heat</div>");
        movingEditor.pause().stop().destroy();
        assertNotNull("stored in the moved note", AppStart.waitFor(() -> movingPage.answer() != null && body(account, noteGuid).contains("heat") ? noteGuid : null));
        assertEquals("one note", "1", value(account, "SELECT count(*) FROM notes WHERE is_active=1 AND title=?", "Budget"));
        SyncService.startSync(null, "pull to refresh");
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        NoteFilter budget = new NoteFilter();
        budget.setWords("Budget");
        assertNotNull("moved on the service", AppStart.waitFor(() -> {
            try {
                Note held = session.getNote(session.getSyncConnection(), noteGuid, true, false, false, false);
                return other.equals(held.getNotebookGuid()) && held.getContent().contains("heat")
                        && session.findNotesMetaData(session.getSyncConnection(), budget, 0, 10).getNotes().size() == 1 ? other : null;
            } catch (Exception e) {
                return null;
            }
        }));
        assertNotNull("the list shows it", AppStart.waitFor(() -> list.noteListAdapter != null
                && noteGuid.equals(list.noteListAdapter.getSectionTitle(0)) ? list : null));
        NotesHome.drain(home);
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewNoteActivity opened = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment again = (CeNoteFragment) opened.getMainFragment();
        EditorPage.loaded(again);
        menu(opened, again, R.id.create_shortcut);
        ShortcutListActivity shortcuts2 = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
        RecyclerView rows2 = shortcuts2.findViewById(R.id.shortcut_list);
        assertNotNull("the note's shortcut listed", AppStart.waitFor(() -> rows2.getChildCount() == 2 ? rows2 : null));
        rows2.getChildAt(0).performClick();
        NewNoteActivity shortcut = AppStart.started(shortcuts2, NewNoteActivity.class);
        assertEquals("the shortcut opens the note", noteGuid, ((CeNoteFragment) shortcut.getMainFragment()).noteGuid);
        shortcut.finish();
        PopupMenu shortcutItems = new PopupMenu(opened, opened.findViewById(R.id.title));
        shortcutItems.inflate(again.getMenuResId());
        again.updateMenuItem(shortcutItems.getMenu(), shortcutItems.getMenu().findItem(R.id.create_shortcut));
        again.updateMenuItem(shortcutItems.getMenu(), shortcutItems.getMenu().findItem(R.id.remove_shortcut));
        assertFalse("a shortcut is not offered again", shortcutItems.getMenu().findItem(R.id.create_shortcut).isVisible());
        assertTrue("but its removal", shortcutItems.getMenu().findItem(R.id.remove_shortcut).isVisible());

        // Deleted from the editor: to the trash, marked for the sync, gone from the list.
        menu(opened, again, R.id.delete);
        assertNotNull("the editor closes", AppStart.waitFor(() -> opened.isFinishing() ? opened : null));
        assertEquals("0", value(account, "SELECT is_active FROM notes WHERE guid=?", noteGuid));
        assertEquals("1", value(account, "SELECT dirty FROM notes WHERE guid=?", noteGuid));
        assertNotNull("gone from the list", AppStart.waitFor(() -> list.getItemCount() == 0 ? list : null));

        // The notebooks list renames one notebook and deletes another; the sync takes both up.
        longPress(notebooks, "Work plans", 0);
        Dialog rename = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.name) != null ? ShadowDialog.getLatestDialog() : null);
        ((EditText) rename.findViewById(R.id.name)).setText("Projects");
        ((AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("renamed", AppStart.waitFor(() -> listed(notebooks).contains("Projects") ? notebooks : null));
        longPress(notebooks, "filer's notebook", 2);
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) delete.findViewById(R.id.delete_confirm_edit_text)).setText(home.getString(R.string.delete));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("deleted", AppStart.waitFor(() -> listed(notebooks).equals(List.of("Projects")) ? notebooks : null));
        assertNotNull("the service holds the change", AppStart.waitFor(() -> serviceNotebooks(account).equals(List.of("Projects")) ? account : null));
    }

    /**
     * Taps the editor's control that opens the note info, there (once its drawer is open) the
     * notebook row, and in the picker that opens the row of that name: the note info, once it has
     * the picker's answer.
     */
    public static RightDrawerNoteInfoActivity moveInNoteInfo(Activity editor, int control, String name) {
        shadowOf(editor.getApplication()).checkActivities(true);
        while (shadowOf(editor).getNextStartedActivityForResult() != null) { // what earlier steps started
        }
        AppStart.tap(editor, control);
        IntentForResult toInfo = AppStart.waitFor(() -> shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(RightDrawerNoteInfoActivity.class.getName(), toInfo.intent.getComponent().getClassName());
        RightDrawerNoteInfoActivity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, toInfo.intent).setup().get();
        // the drawer slides in as the window draws its frames
        AppStart.idle(300);
        View window = info.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        View notebookRow = info.findViewById(R.id.btn_notebook);
        assertNotNull("the notebook row answers", AppStart.waitFor(() -> {
            window.draw(frame);
            return ((DrawerLayout) info.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END)
                    && notebookRow.hasOnClickListeners() ? notebookRow : null;
        }));
        AppStart.tap(notebookRow);
        IntentForResult toPicker = AppStart.waitFor(() -> shadowOf(info).getNextStartedActivityForResult());
        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, toPicker.intent).setup().get();
        RecyclerView choices = picker.findViewById(R.id.list);
        View row = AppStart.waitFor(() -> {
            for (int i = 0; i < choices.getChildCount(); i++) {
                TextView title = (TextView) ((android.view.ViewGroup) choices.getChildAt(i)).getChildAt(0);
                if (name.contentEquals(title.getText())) return choices.getChildAt(i);
            }
            return null;
        });
        AppStart.tap(row);
        AppStart.tap(picker, R.id.action_btn);
        shadowOf(info).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return info;
    }

    /**
     * Once the editor edits the note of that guid (it goes on with a moved note), the body typed, a touch
     * on it and its toolbar's back arrow tapped.
     */
    public static void typeAndLeave(Activity editor, EditorPage page, CeNoteFragment note, String guid, String body) {
        assertNotNull("the editor goes on with the note", AppStart.waitFor(() -> guid.equals(note.noteGuid)
                && EditSessionManager.getInstance().hasDraft(guid) ? guid : null));
        Toolbar bar = editor.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            back = bar.getChildAt(i) instanceof ImageButton ? bar.getChildAt(i) : back;
        }
        View arrow = back;
        page.type(body);
        // the toolbar hides on idle, the arrow is tapped at once
        assertNotNull("a touch brings the toolbar back", AppStart.waitFor(() -> {
            AppStart.tap(editor, R.id.title);
            return arrow.isShown() ? arrow : null;
        }));
        AppStart.tap(arrow);
        assertTrue("the arrow closes the editor", editor.isFinishing());
    }

    /** The note's body as the device stores it: its draft's copy and its synced copy, read without the note's edit lock. */
    public static String body(BaseAccount account, String guid) {
        StringBuilder text = new StringBuilder();
        for (String file : new String[] {"/draft/content.enml", "/content.enml"}) {
            try {
                text.append(new String(Files.readAllBytes(new File(account.fileHelper().getNotePath2(guid, false, false) + file).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // not stored there
            }
        }
        return text.toString();
    }

    /** The editor's menu item (the editor layout has no toolbar yet: the menu as it holds it). */
    private static void menu(Activity editor, CeNoteFragment note, int item) {
        PopupMenu menu = new PopupMenu(editor, editor.findViewById(R.id.title));
        menu.inflate(note.getMenuResId());
        note.onOptionsItemSelected(menu.getMenu().findItem(item));
    }

    /** A long press on the notebook list's row of that notebook, then the action at that place. */
    private static void longPress(Activity screen, String name, int action) {
        ListView list = page(screen);
        int position = listed(screen).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        android.app.AlertDialog actions = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, action, action);
    }

    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The picker's row of that notebook (bound here: the picker's list gets no height yet). */
    private static View row(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = (TextView) ((android.view.ViewGroup) holder.itemView).getChildAt(0);
            if (name.contentEquals(title.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static String value(BaseAccount account, String sql, String guid) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {guid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The names of the notebooks that the service holds for the account. */
    private static List<String> serviceNotebooks(BaseAccount account) {
        List<String> names = new ArrayList<>();
        try {
            EvernoteSession session = EvernoteService.getSessionForAccount(account);
            for (NoteRefStruct notebook : session.listNotebooks(session.getSyncConnection())) {
                names.add(notebook.getName());
            }
        } catch (Exception e) {
            names.add(e.toString());
        }
        return names;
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

    private static ListView page(Activity screen) {
        for (androidx.fragment.app.Fragment host : ((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof NotebookListPageFragment && f.isVisible()) {
                    return (ListView) ((android.view.ViewGroup) f.getView()).getChildAt(1);
                }
            }
        }
        return null;
    }
}
