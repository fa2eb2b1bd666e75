package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.evernote.client.AccountManager;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/**
 * Notes from the task home without an account (sign-in needs the server): the notes link leads
 * back to the task home, and linking a note to a new task meets the paywall of a basic user.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    @Test
    public void notesNeedAnAccount() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();
        assertFalse("no account is signed in", accounts.isLoggedIn());

        // The notes home's link, as tapped: without an account the broker opens the task home.
        home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes")));
        Intent link = shadowOf(home).getNextStartedActivity();
        ResolveInfo target = home.getPackageManager().resolveActivity(link, 0);
        assertNotNull("a screen takes the link", target);
        assertEquals(URIBrokerActivity.class.getName(), target.activityInfo.name);
        link.setClassName(home, target.activityInfo.name);
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, link).setup().get();
        AppStart.started(broker, TaskHomeActivity.class);

        // Tasks tab: new task, then "related note": a basic user gets the paywall, not the note list.
        // what the start itself opened (upsell messages) is not this job's
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(R.id.iv_input_task).performClick();
        TaskInputActivity input = AppStart.started(home, TaskInputActivity.class);
        input.findViewById(R.id.tv_task_note).performClick();
        PayWallDialogActivity payWall = AppStart.started(input, PayWallDialogActivity.class);
        assertEquals("task_linking", payWall.getIntent().getStringExtra("pay_wall_type_offer_code"));
    }
}
