package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import start.AppStart;

/**
 * In-app messages: signed out, none is shown (a card is for a signed-in account); signed in with a
 * free account, the task home (its resume) lets MessageManager pick the search upsell and open it;
 * "not now" dismisses it, and later resumes don't bring it back.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppCardsJobTest {

    @Test
    public void theUpsellOpensOnResumeAndStaysDismissed() {
        TaskHomeActivity first = AppStart.taskHome();
        assertNull("signed out, no upsell", upsellStarted(first));
        AppStart.signIn("cards");
        // back from the sign-in, the task home resumes
        TaskHomeActivity signedIn = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        Intent upsell = AppStart.waitFor(() -> upsellStarted(signedIn));
        assertNotNull("signed in, the task home opens the upsell", upsell);
        UpsellDialogActivity dialog = Robolectric.buildActivity(UpsellDialogActivity.class, upsell).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.negative_button)).getText().length() > 0);
        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue("not now closes it", dialog.isFinishing());
        assertEquals(MessageTypes.CardState.DISMISSED,
                MessageManager.getInstance().getDialogState(MessageTypes.CardCategory.SEARCH_UPSELL));

        TaskHomeActivity again = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        assertEquals("dismissed, it doesn't open again", null, upsellStarted(again));
    }

    /** The upsell among the activities that {@code from} started (starting is done in onResume). */
    private static Intent upsellStarted(TaskHomeActivity from) {
        for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (UpsellDialogActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
