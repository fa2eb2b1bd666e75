package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The program's start: the launcher asks for privacy consent, and accepting it opens the task home,
 * which offers the search upsell on resume; "not now" keeps it from coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingPrivacyOpensTaskHome() {
        TaskHomeActivity home = AppStart.taskHome();
        assertFalse("the task home stays without an account", home.isFinishing());

        UpsellDialogActivity upsell = AppStart.started(home, UpsellDialogActivity.class);
        assertFalse(upsell.isFinishing());
        assertEquals(home.getString(R.string.search_upsell_dialog_title),
                ((TextView) upsell.findViewById(R.id.title)).getText().toString());
        upsell.findViewById(R.id.negative_button).performClick();
        assertTrue(upsell.isFinishing());

        TaskHomeActivity again = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        AppStart.idle(500);
        Intent next = Shadows.shadowOf(again).getNextStartedActivity();
        assertNotEquals("dismissed upsell comes back", UpsellDialogActivity.class.getName(),
                next == null ? null : next.getComponent().getClassName());
    }
}
