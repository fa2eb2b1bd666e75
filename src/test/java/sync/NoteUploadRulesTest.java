package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import app.injection.NotebookManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncBroadcast;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.note.CeNoteFragment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * The note upload's rules: a new note goes up under its guid and keeps the usn that the note store
 * gives it, no longer dirty; a notebook made on the device reaches the service before its note;
 * when the service cannot be reached the sync fails with a sync error whose status shows its
 * message (the network is up), the note stays dirty without a usn and automatic syncs of the
 * account back off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteUploadRulesTest {

    @Test
    public void uploadedNotesKeepTheirUsnAndUnreachableServiceKeepsThemDirty() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("uploader");
        List<SyncBroadcast.SyncError> errors = new CopyOnWriteArrayList<>();
        SyncService.observeSyncEvent(SyncBroadcast.SyncError.class).subscribe(errors::add);

        // A notebook made on the device and a note in it, both waiting (syncs paused): the sync
        // takes the notebook to the service before the note (the service's usns tell the order).
        SyncService.setPaused(true);
        String notebook = new NotebookManager(account).createNotebook("Trips", null, false).blockingGet();
        String first = write(home, account, "Call on Monday", notebook);
        SyncService.setPaused(false);
        SyncService.startSync(null, "rules");
        String usn = AppStart.waitFor(() -> column(account, "usn", "dirty=0 AND usn>0", first));
        assertNotNull("uploaded", usn);
        assertEquals("one note under its own guid", "1", column(account, "count(*)", "1", first));
        String notebookUsn = column(account, "usn", "notebooks", "dirty=0", notebook);
        assertTrue("notebook first: " + notebookUsn + " < " + usn, notebookUsn != null
                && 0 < Integer.parseInt(notebookUsn) && Integer.parseInt(notebookUsn) < Integer.parseInt(usn));
        assertEquals(notebook, column(account, "notebook_guid", "1", first));

        // The service is gone (the stand-in, the one Java process this test's JVM started): the sync fails and says so, the new note waits dirty.
        ProcessHandle standIn = ProcessHandle.current().children()
                .filter(p -> p.info().command().orElse("").endsWith("/java")).findFirst().get();
        standIn.destroyForcibly();
        standIn.onExit().join();
        String second = write(home, account, "Buy a hose", null);
        assertTrue(SyncService.startSync(null, "rules"));
        assertNotNull("sync error", AppStart.waitFor(() -> errors.isEmpty() ? null : errors.get(0)));
        String why = errors.get(0).buildIntent().getStringExtra("message");
        assertTrue("the status says why: " + why, !why.trim().isEmpty()
                && errors.get(0).getProgress().getStatusMsg().contains(why));
        assertEquals("still dirty, no usn", "0", column(account, "usn", "dirty=1", second));
        assertTrue("automatic syncs back off", account.info().getBackoffTime() > System.currentTimeMillis());
    }

    /** A note written in the editor (text shared from another app) in the notebook (null: the default one); returns its guid once stored. */
    private static String write(Activity home, BaseAccount account, String text, String notebook) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .putExtra("NOTEBOOK_GUID", notebook);
        send.setClassName(home, NewNoteActivity.class.getName());
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, send).setup().get();
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);
        editor.onBackPressed();
        editor.finish();
        String guid = note.noteGuid;
        assertNotNull("stored", AppStart.waitFor(() -> page.answer() != null
                && column(account, "guid", "dirty=1", guid) != null ? guid : null));
        return guid;
    }

    private static String column(BaseAccount account, String column, String where, String guid) {
        return column(account, column, "notes", where, guid);
    }

    private static String column(BaseAccount account, String column, String table, String where, String guid) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE " + where + " AND guid=?", new String[] {guid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
