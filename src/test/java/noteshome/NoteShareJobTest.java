package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import app.injection.NotebookManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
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
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Sharing a note from the editor, signed in: the menu's share opens the note's share screen and
 * its note view share makes the note's public link on the service, which the share screen's link
 * toggle stops; there its public link settings open and a recipient is typed. The stand-in's
 * account has the China profile, which offers no public link: the share screen manages none and no
 * link is made until the test gives the account another profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteShareJobTest {

    @Test
    public void noteSharedFromTheEditor() throws Exception {
        Activity home = AppStart.taskHome();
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
