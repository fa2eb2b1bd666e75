package paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskNoteSearchActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.vip.ui.TimePaymentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import start.AppStart;

/**
 * A free (BASIC) account links a note to a new task: the paywall screen comes up instead of the
 * note search, its upgrade opens the payment page (nothing is bought), and the task is stored
 * without a note. The same tap on a PLUS account opens the note search.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallJobTest {

    @Test
    public void freeAccountMeetsLinkingPaywall() {
        BaseAccount account = AppStart.signIn("freeuser");
        TaskHomeActivity home = AppStart.taskHome();
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        tab.requireView().findViewById(R.id.iv_input_task).performClick();
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertEquals(TaskInputActivity.class.getName(), add.getComponent().getClassName());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Read the contract");

        // The related-note control: a free account gets the linking paywall, not the note search.
        input.findViewById(R.id.tv_task_note).performClick();
        PayWallDialogActivity wall = AppStart.started(input, PayWallDialogActivity.class);
        assertNull("no note search", Shadows.shadowOf(input).getNextStartedActivity());
        assertEquals(wall.getString(R.string.paywall_task_link_note_title),
                ((TextView) wall.findViewById(R.id.title)).getText().toString());
        // Upgrade opens the payment page; nothing is bought offline, the account stays free.
        wall.findViewById(R.id.upgrade).performClick();
        TimePaymentActivity pay = AppStart.started(wall, TimePaymentActivity.class);
        AppStart.idle(500);
        pay.finish();
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());

        input.findViewById(R.id.iv_save).performClick();
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        assertEquals("task stored", 1, count("SELECT count(*) FROM task WHERE title=?", "Read the contract"));
        assertEquals("no note linked", 0, count("SELECT count(*) FROM task_note", null));

        // A PLUS account (set by the test) passes: the same control opens the note search.
        account.info().setServiceLevel(ServiceLevel.PLUS, true);
        TaskInputActivity plus = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        plus.findViewById(R.id.tv_task_note).performClick();
        Intent search = AppStart.waitFor(() -> Shadows.shadowOf(plus).getNextStartedActivity());
        assertEquals(TaskNoteSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    private static int count(String sql, String arg) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, arg == null ? null : new String[] {arg})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
