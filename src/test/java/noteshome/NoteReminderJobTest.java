package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.ReminderDialogActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import start.AppStart;

/**
 * A note reminder from the notes home's menu: its title and picked time are stored with the note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteReminderJobTest {

    @Test
    public void reminderKeepsItsTimeAndIsListed() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("planner");
        MainActivity notes = NotesHome.open(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts

        NotesHome.menuButton(notes, R.string.redesign_empty_reminder).performClick();
        ReminderDialogActivity reminder = AppStart.started(home, ReminderDialogActivity.class);
        ((TextView) reminder.findViewById(R.id.reminder_title)).setText("Pay the rent");
        reminder.findViewById(R.id.reminder_date_picker).performClick();
        IntentForResult picker = AppStart.waitFor(() -> shadowOf(reminder).getNextStartedActivityForResult());
        assertNotNull("date picker opened", picker);
        long due = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        shadowOf(reminder).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", due));
        reminder.findViewById(R.id.reminder_ok).performClick();

        String guid = AppStart.waitFor(() -> guidOf(account, "Pay the rent"));
        assertNotNull("reminder note stored", guid);
        assertEquals(Long.valueOf(due), AppStart.waitFor(() -> dueDateOf(account, guid)));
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
