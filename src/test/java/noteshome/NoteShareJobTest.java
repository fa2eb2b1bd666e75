package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.view.WindowManagerGlobal;
import androidx.recyclerview.widget.RecyclerView;
import app.injection.NotebookManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.messaging.MessageThreadActivity;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.sharing.NewSharingActivity;
import com.evernote.sharing.NewSharingFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.privacy.PrivacyDialog;
import java.util.ArrayList;
import java.util.List;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import signin.SignInJobTest;
import start.AppStart;
import start.ShadowRunningJobScheduler;

/**
 * Sharing a note from the editor, signed in: the menu's share opens the note's share screen and
 * its note view share makes the note's public link on the service, which the share screen's link
 * toggle stops; there its public link settings open. Two people (accounts of the service) typed,
 * "Can edit" picked and Share touched: the note is shared with both on the device and the service,
 * the screen opened again lists them, and "Stop sharing" ends both; the message that the sharing
 * sent reaches one of them, signed in, in their chat. The stand-in's
 * account has the China profile, which offers no public link: the share screen manages none and no
 * link is made until the test gives the account another profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteShareJobTest {

    @Test
    public void noteSharedFromTheEditor() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signUp("friend");
        AppStart.signUp("colleague");
        BaseAccount account = AppStart.signIn("sharer");
        account.info().setDefaultNotebook(new NotebookManager(account).createNotebook("Notes", null, false).blockingGet());
        MainActivity notes = NotesHome.open(home);

        // A note, written and left: it is stored and uploaded; opened again from the list.
        NotesHome.menuButton(notes, R.string.creating_new_note_with_text).performClick();
        NewNoteActivity editor = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        ((TextView) editor.findViewById(R.id.title)).setText("Trip");
        page.type("<div>tickets</div>");
        String guid = note.noteGuid;
        editor.onBackPressed();
        editor.finish();
        assertNotNull("uploaded", AppStart.waitFor(() -> page.answer() != null
                ? query(account, "SELECT usn FROM notes WHERE dirty=0 AND usn>0 AND guid=?", guid) : null));
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.getItemCount() == 1 ? list : null));
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewNoteActivity opened = AppStart.started(home, NewNoteActivity.class);
        CeNoteFragment again = (CeNoteFragment) opened.getMainFragment();
        EditorPage.loaded(again);
        PopupMenu menu = new PopupMenu(opened, opened.findViewById(R.id.title));
        menu.inflate(again.getMenuResId());
        MenuItem share = menu.getMenu().findItem(R.id.share);
        MenuItem shareLink = menu.getMenu().findItem(R.id.note_view_share);

        // China profile: the share screen opens for the note and manages no public link; the note
        // view share makes none.
        assertTrue(again.onOptionsItemSelected(share));
        NewSharingActivity sharing = AppStart.started(opened, NewSharingActivity.class);
        assertEquals(guid, sharing.getIntent().getStringExtra("ExtraAttachmentGuid"));
        assertFalse(((NewSharingFragment) sharing.getMainFragment()).getSharingPresenter().canManagePublicLinks());
        sharing.finish();
        assertTrue(again.onOptionsItemSelected(shareLink));
        assertTrue("no link made", AppStart.started(opened, ShareDialogActivity.class).isFinishing());
        assertFalse(serviceNote(account, guid).getAttributes().isSetShareDate());

        // Another profile: the note view share makes the public link on the service.
        account.info().setProfileName("Evernote", true);
        assertTrue(again.onOptionsItemSelected(shareLink));
        AppStart.started(opened, ShareDialogActivity.class);
        String key = AppStart.waitFor(() -> query(account, "SELECT note_share_key FROM notes WHERE guid=?", guid));
        assertNotNull("the link's key is kept", key);
        assertTrue("shared on the service", serviceNote(account, guid).getAttributes().isSetShareDate());

        // The share screen shows the link; the toolbar's public link settings open their choices; a
        // recipient is typed after a touch on its field; the link's toggle stops the sharing on the service.
        again.onOptionsItemSelected(share);
        NewSharingActivity sharing2 = AppStart.started(opened, NewSharingActivity.class);
        assertNotNull("public link shown", AppStart.waitFor(() -> sharing2.findViewById(R.id.public_link_icon)));
        // the account's new profile first asks for its terms: the mask over the screen takes the touch, Agree
        AppStart.tap(sharing2, R.id.privacy_policy_mask);
        Dialog terms = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        AppStart.tap(terms.findViewById(R.id.privacy_dialog_agree));
        AppStart.menuItem(sharing2.findViewById(R.id.toolbar), "Public link settings");
        Dialog settings = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        ListView choices = ((AlertDialog) settings).getListView();
        assertNotNull("the settings' choices", AppStart.waitFor(() -> choices.getChildCount() == 2 ? choices : null));
        settings.dismiss();
        RecipientField recipients = sharing2.findViewById(R.id.recipient_field);
        EditText to = editText(recipients);
        AppStart.tap(to);
        to.getText().append("friend@example.com");
        assertEquals("friend@example.com", recipients.getTypedText());
        sharing2.findViewById(R.id.public_link_icon).performClick();
        assertNotNull("stopped", AppStart.waitFor(() -> query(account, "SELECT note_share_key FROM notes WHERE guid=?", guid) == null ? guid : null));
        assertFalse("stopped on the service", serviceNote(account, guid).getAttributes().isSetShareDate());

        // A second person typed, "Can edit" picked in the spinner's list, a message typed, Share:
        // the screen closes, both keep the share with that privilege, on the device and the service.
        to.getText().append(",");
        to.getText().append("colleague@example.com,");
        assertEquals(2, recipients.getRecipientItems().size());
        AppStart.tap(sharing2, R.id.permissions_spinner);
        // its list, as narrow as the spinner's icon, is dragged up to bring "Can edit" into view
        View levels = AppStart.waitFor(() -> shown(top(), "Can edit and invite") != null ? top() : null);
        AppStart.dragUp(levels, 100);
        AppStart.tap(AppStart.waitFor(() -> shown(levels, "Can edit")));
        EditText words = sharing2.findViewById(R.id.message_input);
        AppStart.tap(words);
        words.setText("Have a look");
        AppStart.menuItem(sharing2.findViewById(R.id.toolbar), "Share");
        assertNotNull("the sharing screen closes", AppStart.waitFor(() -> sharing2.isFinishing() ? true : null));
        assertNotNull("shared on the device", AppStart.waitFor(() ->
                "2".equals(query(account, "SELECT COUNT(*) FROM shared_notes WHERE note_guid=?", guid)) ? true : null));
        assertEquals("1,1", query(account, "SELECT group_concat(privilege) FROM shared_notes WHERE note_guid=?", guid));
        assertEquals("[friend MODIFY_NOTE, colleague MODIFY_NOTE]", serviceShares(account, guid));

        // Opened again, the share screen lists both; "Stop sharing", confirmed, ends both shares.
        again.onOptionsItemSelected(share);
        NewSharingActivity sharing3 = AppStart.started(opened, NewSharingActivity.class);
        RecyclerView people = sharing3.findViewById(R.id.list);
        View first = AppStart.waitFor(() -> shown(people, "friend"));
        assertNotNull("friend listed", first);
        AppStart.dragUp(first, 100); // the next row, below the fold
        assertNotNull("colleague listed", AppStart.waitFor(() -> shown(people, "colleague")));
        AppStart.menuItem(sharing3.findViewById(R.id.toolbar), "Stop sharing");
        Dialog confirm = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        AppStart.tap(((AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE));
        assertNotNull("ended on the device", AppStart.waitFor(() ->
                "0".equals(query(account, "SELECT COUNT(*) FROM shared_notes WHERE note_guid=?", guid)) ? true : null));
        assertEquals("[]", serviceShares(account, guid));

        // Friend, signed in, reads the message in the chat that the sharing made.
        assertNotNull("the message is sent", AppStart.waitFor(() -> ShadowRunningJobScheduler.idle() ? true : null));
        SignInJobTest.signOut(home);
        BaseAccount friend = AppStart.logIn("friend");
        ThreadInfo2 got = AppStart.waitFor(() -> {
            for (ThreadInfo2 t : friend.messageUtil().getThreadsByName("")) {
                if (!t.local) return t;
            }
            return null;
        });
        assertNotNull("friend's chat", got);
        MessageThreadActivity chat = Robolectric.buildActivity(MessageThreadActivity.class,
                new Intent(home, MessageThreadActivity.class).putExtra("ExtraThreadId", got.id)).setup().get();
        assertNotNull("the message read", AppStart.waitFor(() -> shown(chat.findViewById(R.id.message_list), "Have a look")));
    }

    /** The service's shares of the note: each member's name and privilege. */
    private static String serviceShares(BaseAccount account, String guid) throws Exception {
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        NoteStoreConnection connection = session.getSyncConnection();
        List<String> shares = new ArrayList<>();
        for (app.thrift.messages.Membership m : connection.getClient().getNoteShares(session.getAuthenticationToken(), guid).getMemberships()) {
            shares.add(m.getDisplayName() + " " + m.getPrivilege());
        }
        connection.shutdown();
        return shares.toString();
    }

    /** The window on top (a popup's or a dialog's). */
    private static View top() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return windows.get(windows.size() - 1);
    }

    /** The text view under view that shows just text, laid out, its middle in its window, or null. */
    private static View shown(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean inWindow = at[1] + view.getHeight() / 2 > 0 && at[1] + view.getHeight() / 2 < view.getRootView().getHeight();
        return view instanceof TextView && view.isShown() && view.getWidth() > 0 && inWindow && text.contentEquals(((TextView) view).getText()) ? view : null;
    }

    private static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    private static app.auth.Note serviceNote(BaseAccount account, String guid) throws Exception {
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        return session.getNote(session.getSyncConnection(), guid, false, false, false, false);
    }

    private static String query(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
