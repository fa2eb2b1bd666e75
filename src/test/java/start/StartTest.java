package start;

import static org.junit.Assert.assertFalse;

import com.evernote.task.ui.activity.TaskHomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the launcher asks for privacy consent, and accepting it opens the task home,
 * which stays up without an account (it offers no in-app message: those are for a signed-in
 * account, see cards/InAppCardsJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingPrivacyOpensTaskHome() {
        TaskHomeActivity home = AppStart.taskHome();
        assertFalse("the task home stays without an account", home.isFinishing());
    }
}
