/*
 * Gives the account a default notebook named "Notes", opens the notes home and adds two reminder
 * notes through the menu: one due at 00:01 today and one due two days from now. It then opens the
 * reminder list, turns the show-upcoming option off and checks the rows, the toolbar's count title
 * and the notebook header. Finally it switches the sort to date and checks the same rows and title
 * again. The private helpers title and header read the toolbar and the list's first row, and both
 * return text only while those views are present.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.injection.NotebookManager;
import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.reminder.ReminderHeaderViewHolder;
import com.obnevio.reminder.ReminderListActivity;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/**
 * The reminder list's options: with upcoming reminders hidden, one due in two days leaves the
 * list and one due today stays, sorted by notebook (the default) and by date.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderListRulesTest {

    @Test
    public void upcomingHiddenInEitherSort() {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("renewer");
        // The default notebook's name is the header text that the by-notebook check expects below.
        account.info().setDefaultNotebook(new NotebookManager(account).createNotebook("Notes", null, false).blockingGet());
        MainActivity notes = NotesHome.open(home);
        Calendar today = Calendar.getInstance();
        // Hour 0 and minute 1 keep today's date, so this reminder is already due today at whatever
        // time the test runs; seconds and milliseconds stay those of now.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        NotesHome.remind(home, notes, "Buy milk", today.getTimeInMillis());
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms; the L makes the product a long.
        NotesHome.remind(home, notes, "Renew passport", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);

        notes.findViewById(R.id.reminder_entrance).performClick();
        ReminderListActivity reminders = AppStart.started(notes, ReminderListActivity.class);
        RecyclerView list = reminders.findViewById(R.id.reminder_list);
        // The passport row has to appear first, which shows that the upcoming reminder is listed
        // before the option is toggled.
        assertNotNull(AppStart.waitFor(() -> NotesHome.reminderRow(list, "Renew passport")));
        NotesHome.reminderOption(reminders, R.string.show_upcoming).performClick();
        // The lambda returns the list only once the passport row is gone, so the assertion holds
        // only after the list has refreshed.
        assertNotNull("upcoming hidden", AppStart.waitFor(() -> NotesHome.reminderRow(list, "Renew passport") == null ? list : null));
        assertNotNull("due today shown", NotesHome.reminderRow(list, "Buy milk"));
        // The expected title is the reminders label followed by the description string formatted
        // with the arguments 2 and 1.
        String oneOfTwo = reminders.getString(R.string.reminders) + reminders.getString(R.string.redesign_reminder_title_desc, 2, 1);
        assertEquals(oneOfTwo, title(reminders));
        assertEquals("by notebook", "Notes", header(list));

        NotesHome.reminderOption(reminders, R.string.sort_by_date).performClick();
        // After sorting by date the first row is expected to be a header with empty text; header
        // returns null when the first row is not a header, which keeps the wait going.
        assertNotNull("sorted by date", AppStart.waitFor(() -> "".equals(header(list)) ? list : null));
        assertNotNull(NotesHome.reminderRow(list, "Buy milk"));
        assertNull(NotesHome.reminderRow(list, "Renew passport"));
        assertEquals(oneOfTwo, title(reminders));
    }

    private static String title(Activity reminders) {
        return String.valueOf(((Toolbar) reminders.findViewById(R.id.reminder_toolbar)).getTitle());
    }

    /** The list's first section header (by notebook: the notebook's name; by date: none). */
    private static String header(RecyclerView list) {
        // With no rows laid out, first is null and the method returns null.
        RecyclerView.ViewHolder first = list.getChildCount() == 0 ? null : list.getChildViewHolder(list.getChildAt(0));
        return first instanceof ReminderHeaderViewHolder ? ((TextView) first.itemView.findViewById(R.id.reminder_list_header_title)).getText().toString() : null;
    }
}
