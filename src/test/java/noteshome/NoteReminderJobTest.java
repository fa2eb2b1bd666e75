package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.reminder.ReminderListActivity;
import com.obnevio.reminder.ReminderViewHolder;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * A note reminder from the notes home's menu: its title and the time confirmed in its date picker
 * (a tap on OK) are stored with the note; the home bar's reminder list shows it (not a note without
 * a reminder), and once done it leaves the list when the list's options hide completed reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NoteReminderJobTest {

    @Test
    public void reminderKeepsItsTimeAndIsListed() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("planner");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts

        // The date the picker offers, confirmed there by OK, is the reminder's.
        long due = NotesHome.remindPicked(home, notes, "Pay the rent");
        assertTrue("a date ahead", due > System.currentTimeMillis());

        String guid = AppStart.waitFor(() -> guidOf(account, "Pay the rent"));
        assertNotNull("reminder note stored", guid);
        assertEquals(Long.valueOf(due), AppStart.waitFor(() -> dueDateOf(account, guid)));

        // A note without a reminder (text shared from another app into the editor).
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Plumber").putExtra(Intent.EXTRA_TEXT, "Call on Monday");
        send.setClassName(home, NewNoteActivity.class.getName());
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, send).setup().get();
        EditorPage page = EditorPage.loaded((CeNoteFragment) editor.getMainFragment());
        editor.onBackPressed();
        editor.finish();
        assertNotNull("plain note stored", AppStart.waitFor(() -> page.answer() != null ? guidOf(account, "Plumber") : null));

        // The home bar's reminder entrance: the reminder note is listed, the other note is not.
        notes.findViewById(R.id.reminder_entrance).performClick();
        ReminderListActivity reminders = AppStart.started(notes, ReminderListActivity.class);
        RecyclerView list = reminders.findViewById(R.id.reminder_list);
        ReminderViewHolder row = AppStart.waitFor(() -> NotesHome.reminderRow(list, "Pay the rent"));
        assertNotNull("reminder listed", row);
        assertNull("a note without a reminder is not", NotesHome.reminderRow(list, "Plumber"));

        // Marked done it is stored done and stays while completed ones are shown (the default);
        // the options' "show completed" unticked, it leaves the list.
        AppStart.tap(row.checkBox);
        assertNotNull("done stored", AppStart.waitFor(() -> completedOf(account, guid)));
        assertNotNull(NotesHome.reminderRow(list, "Pay the rent"));
        CheckBox completed = NotesHome.reminderOption(reminders, R.string.show_completed);
        assertNotNull("display options", completed);
        completed.performClick();
        assertNotNull("done reminder hidden", AppStart.waitFor(() -> NotesHome.reminderRow(list, "Pay the rent") == null ? list : null));
    }

    private static Long completedOf(BaseAccount account, String guid) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT task_complete_date FROM notes WHERE guid=?", new String[] {guid})) {
            return c.moveToFirst() && !c.isNull(0) && c.getLong(0) > 0 ? c.getLong(0) : null;
        }
    }

    private static String guidOf(BaseAccount account, String title) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT guid FROM notes WHERE title=?", new String[] {title})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static Long dueDateOf(BaseAccount account, String guid) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT task_due_date FROM notes WHERE guid=?", new String[] {guid})) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }
}
