package notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.Note;
import app.auth.ServiceLevel;
import app.task.api.VersionServiceProvider;
import app.thrift.messages.NoteFilter;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.history.VersionDetailBottomDialog;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.note.noteversion.HistoryListAdapter;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mindmap.generate.MindmapGenerator;
import content.ContentClass;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import snote.SNoteConstants;
import start.AppStart;

/**
 * Writing notes, signed in: the notes home's new-note button opens the editor, a title and a body
 * typed are stored when the editor is left (notes table and the note's ENML) and the note shows in
 * the list; opened from the list, its body loads into the editor, its overflow lists the note's
 * items and searches in the note, the header's notebook row reaches the note info and there the
 * notebook picker, which makes a new notebook; the menu's history lists the
 * note's versions (PREMIUM; a free account is offered the upgrade), whose restore reaches the
 * editor, and a change is stored when its toolbar's back arrow is tapped; text
 * shared from another app (SEND) becomes a note. The editor page's part is played by EditorPage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteEditorJobTest {

    @Test
    public void writeOpenChangeAndShareNotes() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("writer");
        MainActivity notes = notesHome(home);
        String notebook = AppStart.defaultNotebook(account); // brought by the sync that the notes link starts
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("note list loaded", AppStart.waitFor(() -> list.noteListAdapter));

        // New note: the tab bar's menu, its text note.
        notes.findViewById(R.id.maintab_menu).performClick();
        AppStart.idle(300);
        button(notes, notes.getString(R.string.creating_new_note_with_text)).performClick();
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        // a pasted title loses its line breaks, also when it ends in a blank line
        ((TextView) editor.findViewById(R.id.title)).setText("Groceries\n\n");
        assertEquals("Groceries", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        ((TextView) editor.findViewById(R.id.title)).setText("Groceries");
        page.type("<div><b>milk</b> and eggs</div>");
        String guid = note.noteGuid;
        leave(editor, page, account, guid, "and eggs");
        assertEquals("Groceries", column(account, "title", guid));
        assertEquals("in the default notebook", notebook, column(account, "notebook_guid", guid));
        stored(account, guid, "<en-note><div><b>milk</b> and eggs</div></en-note>");

        // Once the note is uploaded, the list shows it; a tap opens it with its body in the editor.
        assertNotNull("note in the list", AppStart.waitFor(() -> list.getItemCount() == 1 ? list : null));
        uploaded(account, guid);
        ListView rows = list.getView().findViewById(R.id.list);
        rows.performItemClick(null, 0, 0);
        NewNoteActivity opened = AppStart.started(home, NewNoteActivity.class);
        assertEquals(guid, opened.getIntent().getStringExtra("NOTE_GUID"));
        CeNoteFragment again = (CeNoteFragment) opened.getMainFragment();
        EditorPage page2 = EditorPage.loaded(again);
        assertTrue(page2.enml, page2.enml.contains("<div><b>milk</b> and eggs</div>"));
        assertEquals("Groceries", ((TextView) opened.findViewById(R.id.title)).getText().toString());
        overflowAndSearch(opened, page2);
        newNotebook(opened, account, notebook);
        history(opened, again, page2, account, guid);
        // a touch on the title brings back the toolbar (hidden on idle since the editor came back from the
        // history); its back arrow leaves the editor as back does: the change typed is stored
        AppStart.tap(opened, R.id.title);
        page2.type("<div>milk, eggs and bread</div>");
        Toolbar bar = opened.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            back = bar.getChildAt(i) instanceof ImageButton ? bar.getChildAt(i) : back;
        }
        AppStart.tap(back);
        assertTrue("the arrow closes the editor", opened.isFinishing());
        assertNotNull("stored", AppStart.waitFor(() -> page2.answer() != null && enml(account, guid).contains("bread") ? guid : null));
        stored(account, guid, "<en-note><div>milk, eggs and bread</div></en-note>");

        // Text shared from another app: the editor opens with it, leaving it stores the note.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Plumber").putExtra(Intent.EXTRA_TEXT, "Call on Monday");
        assertEquals(NewNoteActivity.class.getName(),
                home.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        send.setClassName(home, NewNoteActivity.class.getName());
        NewNoteActivity shared = Robolectric.buildActivity(NewNoteActivity.class, send).setup().get();
        CeNoteFragment sharedNote = (CeNoteFragment) shared.getMainFragment();
        EditorPage page3 = EditorPage.loaded(sharedNote);
        assertTrue(page3.enml, page3.enml.contains("Call on Monday"));
        leave(shared, page3, account, sharedNote.noteGuid, "Call on Monday");
        assertEquals("Plumber", column(account, "title", sharedNote.noteGuid));
        kinds(home, notes, account);
    }

    /**
     * Kinds of notes keep what makes them so, here and on the service: a super note (the header's
     * button, the link's) its source, a mind map (the generator's, which opens it) its content class.
     */
    private static void kinds(Activity home, MainActivity notes, BaseAccount account) throws Exception {
        AppStart.closePrompt(notes);
        View tile = notes.findViewById(R.id.home_header_view_supernote);
        AppStart.scrollToAndTap(tile);
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        page.type("<div>ideas</div>");
        leave(editor, page, account, note.noteGuid, "ideas");
        assertEquals(SNoteConstants.S_NOTE_INTERNAL, uploaded(account, note.noteGuid).getAttributes().getSource());

        // the create-super-note link (its intent names only its action, which the editor takes) makes a super note too
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://create_supernote"));
        Robolectric.buildActivity(URIBrokerActivity.class, link.setClassName(home, URIBrokerActivity.class.getName())).setup();
        Intent create = AppStart.waitFor(() -> {
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if ("com.obnevio.action.SUPER_NOTE".equals(i.getAction())) return i;
            }
            return null;
        });
        assertEquals(NewNoteActivity.class.getName(), home.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        NewNoteActivity linked = Robolectric.buildActivity(NewNoteActivity.class,
                create.setClassName(home, NewNoteActivity.class.getName())).setup().get();
        CeNoteFragment linkNote = (CeNoteFragment) linked.getMainFragment();
        EditorPage linkPage = EditorPage.loaded(linkNote);
        linkPage.type("<div>plans</div>");
        leave(linked, linkPage, account, linkNote.noteGuid, "plans");
        assertEquals(SNoteConstants.SOURCE_SUPERNOTE, column(account, "source", linkNote.noteGuid));
        assertEquals(SNoteConstants.SOURCE_SUPERNOTE, uploaded(account, linkNote.noteGuid).getAttributes().getSource());

        // the mind map of the notes (a PREMIUM account's), saved, uploaded and then opened by the
        // view-note intent that the generator starts: the editor shows its own body
        MindmapGenerator.INSTANCE.noteBookDir(notes, null, null, "test");
        Intent view = AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity());
        String guid = view.getStringExtra("GUID");
        assertEquals(ContentClass.MINDMAP.getValue(), uploaded(account, guid).getAttributes().getContentClass());
        NewNoteActivity map = Robolectric.buildActivity(NewNoteActivity.class, view).setup().get();
        CeNoteFragment mapNote = (CeNoteFragment) map.getMainFragment();
        EditorPage mapPage = EditorPage.loaded(mapNote);
        assertEquals(guid, mapNote.noteGuid);
        assertTrue(mapPage.enml, mapPage.enml.contains("Groceries"));
    }

    /** The note once uploaded: the service's copy. */
    static Note uploaded(BaseAccount account, String guid) {
        assertNotNull("uploaded", AppStart.waitFor(() -> "0".equals(column(account, "dirty", guid)) ? guid : null));
        try {
            EvernoteSession session = EvernoteService.getSessionForAccount(account);
            for (Note n : session.findNotesMetaData(session.getSyncConnection(), new NoteFilter(), 0, 100).getNotes()) {
                if (guid.equals(n.getGuid())) {
                    return n;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("not on the service: " + guid);
    }

    /** The stored ENML parses and ends with the body as typed; the row's length and hash are its. */
    private static void stored(BaseAccount account, String guid, String body) throws Exception {
        File file = new File(account.fileHelper().getContentPath(guid, false, false, false));
        byte[] bytes = Files.readAllBytes(file.toPath());
        String enml = new String(bytes, StandardCharsets.UTF_8);
        assertTrue(enml, enml.endsWith(body));
        DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
        xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xml.newDocumentBuilder().parse(file);
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT content_length, content_hash FROM notes WHERE guid=?", new String[] {guid})) {
            assertTrue(c.moveToFirst());
            assertEquals(bytes.length, c.getLong(0));
            assertArrayEquals(MessageDigest.getInstance("MD5").digest(bytes), c.getBlob(1));
        }
    }

    /**
     * The editor menu's history, chosen on its toolbar: a free account is offered the upgrade; a
     * PREMIUM account gets the note's versions that the service holds; a version's row tapped opens
     * its page with its body, whose toolbar action offers to save it as a new note (which holds its
     * body) and to restore it: the note then holds that body, on the device and on the service, and
     * the restore is stored as a version.
     */
    private static void history(Activity editor, CeNoteFragment note, EditorPage page, BaseAccount account, String guid) throws Exception {
        shadowOf(editor.getApplication()).checkActivities(true);
        Toolbar bar = editor.findViewById(R.id.toolbar);
        AppStart.menuItem(bar, "Goto note version list");
        String premium = editor.getString(R.string.note_history_premium);
        Dialog upgrade = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return message != null && premium.contentEquals(message.getText()) ? d : null;
        });
        assertNotNull("upgrade offered", upgrade);
        upgrade.dismiss();
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true);
        // an earlier version the service holds (made on another device of the account)
        String earlier = page.enml.replace("<div><b>milk</b> and eggs</div>", "<div>just milk</div>");
        Request made = new Request.Builder().url("https://" + AppStart.standIn() + "/third/rte/version/create")
                .header("auth", account.info().getAuthToken()).post(RequestBody.create(MediaType.get("application/json"),
                        new JSONObject().put("guid", guid).put("snapshot", earlier).toString())).build();
        new OkHttpClient().newCall(made).execute().close();
        AppStart.menuItem(bar, "Goto note version list");
        HistoryListActivity history = AppStart.started(editor, HistoryListActivity.class);
        RecyclerView rows = history.findViewById(R.id.rvNoteHistory);
        HistoryListAdapter list = (HistoryListAdapter) rows.getAdapter();
        assertNotNull("versions listed", AppStart.waitFor(() -> list.getVersions().size() == 1
                && rows.findViewHolderForAdapterPosition(1) != null ? list : null));
        AppStart.tap(rows.findViewHolderForAdapterPosition(1).itemView);
        NewNoteActivity opened = AppStart.started(history, NewNoteActivity.class);
        VersionDetailFragment version = (VersionDetailFragment) opened.getMainFragment();
        EditorPage shown = EditorPage.loaded(version);
        assertEquals("the version's body shown", earlier, shown.enml);

        Toolbar pageBar = opened.findViewById(R.id.toolbar);
        AppStart.menuItem(pageBar, "Actions");
        AppStart.tap(action(opened, R.id.saveToNote));
        Dialog saving = ShadowDialog.getLatestDialog();
        assertNotNull("saved as a new note", AppStart.waitFor(() -> shown.answer() != null ? other(account, guid, "<div>just milk</div>") : null));
        assertNotNull("its dialog closes", AppStart.waitFor(() -> saving.isShowing() ? null : saving));

        AppStart.menuItem(pageBar, "Actions");
        AppStart.tap(action(opened, R.id.restoreToNote));
        Dialog confirm = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.button1) != null ? d : null;
        });
        AppStart.tap(confirm.findViewById(android.R.id.button1));
        assertNotNull("the page answers the list", AppStart.waitFor(() -> shown.answer() != null && opened.isFinishing() ? true : null));
        shadowOf(history).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        assertTrue("the list closes", history.isFinishing());
        assertNotNull("restored on the device", AppStart.waitFor(() -> page.answer() != null
                && enml(account, guid).contains("<div>just milk</div>") ? guid : null));
        assertNotNull("restore stored", AppStart.waitFor(() -> versions(account, guid).contains("RevertFrom") ? guid : null));
        uploaded(account, guid);
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        String held = session.getNote(session.getSyncConnection(), guid, true, false, false, false).getContent();
        assertTrue("restored on the service: " + held, held.contains("<div>just milk</div>"));
    }

    /**
     * The editor's overflow lists the items for this note (no debug ones; Add shortcut, as the note is
     * none); its Search in note opens a field with room for a word, typed after a touch on it, whose
     * one match in the page counts "1 / 1"; the toolbar's collapse arrow closes it and the menu is back.
     */
    private static void overflowAndSearch(Activity editor, EditorPage page) {
        Toolbar bar = editor.findViewById(R.id.toolbar);
        List<String> items = overflow(bar);
        assertTrue(items.toString(), items.contains("Add shortcut") && items.contains("Search in note"));
        for (String hidden : new String[] {"Crash web view", "Expunge note", "X", "Remove shortcut"}) {
            assertFalse(items.toString(), items.contains(hidden));
        }
        AppStart.menuItem(bar, "Search in note");
        EditText term = AppStart.waitFor(() -> bar.findViewById(R.id.note_search_text_box));
        assertTrue("room for a word: " + term.getWidth(), term.getWidth() > bar.getWidth() / 4);
        AppStart.tap(term);
        assertTrue("the touch puts the cursor there", term.hasFocus());
        term.getText().append("eggs");
        TextView count = bar.findViewById(R.id.find_count);
        assertEquals("1 / 1", AppStart.waitFor(() -> page.answer() != null && count.length() > 0 ? count.getText().toString() : null));
        View collapse = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            collapse = child instanceof ImageButton && bar.getCollapseContentDescription().equals(child.getContentDescription()) ? child : collapse;
        }
        AppStart.tap(collapse);
        assertFalse("the search closes", term.isShown());
        assertTrue("the menu is back", overflow(bar).contains("Search in note"));
    }

    /** The titles that the toolbar's overflow lists, read off its opened list (then closed). */
    private static List<String> overflow(Toolbar bar) {
        View more = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            for (int j = 0; bar.getChildAt(i) instanceof ActionMenuView && j < ((ActionMenuView) bar.getChildAt(i)).getChildCount(); j++) {
                more = ((ActionMenuView) bar.getChildAt(i)).getChildAt(j);
            }
        }
        AppStart.tap(more);
        ListView list = AppStart.waitFor(() -> {
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            ListView shown = listIn(windows.get(windows.size() - 1));
            return shown != null && shown.getChildCount() > 0 ? shown : null;
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) list.getItemAtPosition(i)).getTitle()));
        }
        bar.hideOverflowMenu();
        AppStart.idle(100);
        return titles;
    }

    private static ListView listIn(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /**
     * The header's notebook row opens the note info, which names the note's notebook; its notebook
     * row opens the picker, whose overflow's new notebook takes a name typed after a touch on its
     * field: the notebook is made.
     */
    private static void newNotebook(Activity editor, BaseAccount account, String notebook) {
        shadowOf(editor.getApplication()).checkActivities(true);
        AppStart.tap(editor, R.id.notebook_info);
        IntentForResult toInfo = AppStart.waitFor(() -> shadowOf(editor).getNextStartedActivityForResult());
        RightDrawerNoteInfoActivity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, toInfo.intent).setup().get();
        View window = info.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        View row = info.findViewById(R.id.btn_notebook);
        assertNotNull("the notebook row answers", AppStart.waitFor(() -> { // the drawer slides in as the window draws its frames
            window.draw(frame);
            return ((DrawerLayout) info.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END) && row.hasOnClickListeners() ? row : null;
        }));
        String name = value(account, "SELECT name FROM notebooks WHERE guid=?", notebook);
        assertEquals("the info names the notebook", name, ((TextView) info.findViewById(R.id.notebook_name)).getText().toString());
        AppStart.tap(row);
        IntentForResult toPicker = AppStart.waitFor(() -> shadowOf(info).getNextStartedActivityForResult());
        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, toPicker.intent).setup().get();
        AppStart.idle(300);
        AppStart.menuItem(picker.findViewById(R.id.toolbar), "Action new notebook");
        Dialog create = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.name) != null ? d : null;
        });
        EditText field = create.findViewById(R.id.name);
        AppStart.tap(field);
        field.getText().append("Recipes");
        AppStart.tap(((AlertDialog) create).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull("the notebook made", AppStart.waitFor(() -> value(account, "SELECT guid FROM notebooks WHERE name=?", "Recipes")));
        assertNotNull("the picker closes with it", AppStart.waitFor(() -> picker.isFinishing() ? picker : null));
        info.finish();
        while (shadowOf(editor).getNextStartedActivity() != null) { // the picker, started by the info
        }
    }

    private static String value(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A note other than {@code guid} whose stored ENML holds {@code text}, or null. */
    private static String other(BaseAccount account, String guid, String text) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT guid FROM notes WHERE guid<>?", new String[] {guid})) {
            while (c.moveToNext()) {
                if (enml(account, c.getString(0)).contains(text)) {
                    return c.getString(0);
                }
            }
            return null;
        }
    }

    /** The version's action (restore or save) in the sheet that its page's toolbar action opens. */
    private static View action(NewNoteActivity page, int id) {
        return AppStart.waitFor(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof VersionDetailBottomDialog ? ((VersionDetailBottomDialog) f).getDialog() : null;
                View v = d != null && d.isShowing() ? d.findViewById(id) : null;
                if (v != null && v.getWidth() > 0) {
                    return v;
                }
            }
            return null;
        });
    }

    private static String versions(BaseAccount account, String guid) {
        try {
            return VersionServiceProvider.INSTANCE.getService().listVersions(account.info().getShardId(), guid,
                    Long.MAX_VALUE, 10, account.info().getAuthToken(), 1).execute().body().string();
        } catch (Exception e) {
            return "";
        }
    }

    /** Signed in, the notes link opens the notes home (through the launcher). */
    static MainActivity notesHome(Activity home) {
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(500);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return notes;
    }

    /**
     * Back leaves the editor, which stores the note; waits until its ENML holds the text. (Robolectric's
     * Activity.onBackPressed marks the screen finished without its finish(), which the platform calls.)
     */
    static void leave(Activity editor, EditorPage page, BaseAccount account, String guid, String text) {
        editor.onBackPressed();
        editor.finish();
        assertTrue("the editor closes", editor.isFinishing());
        assertNotNull("stored: " + text, AppStart.waitFor(() -> page.answer() != null
                && enml(account, guid).contains(text) ? guid : null));
    }

    private static String enml(BaseAccount account, String guid) {
        try {
            File file = new File(account.fileHelper().getContentPath(guid, false, false, false));
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String column(BaseAccount account, String column, String guid) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM notes WHERE guid=?", new String[] {guid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The menu item with this label, among the shown menu's buttons. */
    static View button(MainActivity notes, String label) {
        for (int id : new int[] {R.id.main_tab_menu_view, R.id.main_tab_menu_view_left}) {
            View menu = notes.findViewById(id);
            RecyclerView items = menu.findViewById(R.id.recycler_view);
            for (int i = 0; menu.isShown() && i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.title);
                if (label.contentEquals(title.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
