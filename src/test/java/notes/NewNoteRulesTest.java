package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.supernote.note.SuperNoteFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * The new-note screen's own rules: a new note needs a notebook (without one its draft fails, the
 * user is told and the screen closes); a new note left empty is not kept; a voice note (NOTE_TYPE
 * 2) opens the super-note editor for an account that may use super notes, the plain one otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NewNoteRulesTest {

    @Test
    public void newNoteRules() throws InterruptedException {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("rules");
        AppStart.defaultNotebook(account); // the sign-in's sync brought it; an account without one:
        SyncService.waitForSync();
        account.info().setDefaultNotebook("");

        NewNoteActivity nowhere = open(home, new Intent("com.obnevio.action.NEW_NOTE"));
        assertNotNull("no notebook: the screen closes", AppStart.waitFor(() -> nowhere.isFinishing() ? nowhere : null));
        assertNotNull("the user is told", AppStart.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .contains("notebook not set") ? nowhere : null));

        SyncService.syncOnce(account);
        AppStart.defaultNotebook(account);
        NewNoteActivity empty = open(home, new Intent("com.obnevio.action.NEW_NOTE"));
        EditorPage.loaded((CeNoteFragment) empty.getMainFragment());
        empty.onBackPressed();
        empty.finish(); // what the platform does on back (see NoteEditorJobTest.leave)
        AppStart.idle(1000);
        assertEquals("an empty note is not kept", 0, notes(account));

        Intent voice = new Intent().putExtra("NOTE_TYPE", 2);
        assertTrue(open(home, voice).getMainFragment() instanceof SuperNoteFragment);
        account.info().getPreferences().edit().putBoolean("super_note_blocked", true).commit();
        assertFalse(open(home, new Intent().putExtra("NOTE_TYPE", 2)).getMainFragment() instanceof SuperNoteFragment);
    }

    private static NewNoteActivity open(Activity home, Intent intent) {
        intent.setClassName(home, NewNoteActivity.class.getName());
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    private static int notes(BaseAccount account) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT count(*) FROM notes", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
