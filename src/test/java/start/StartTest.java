package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.HomeActivity;
import com.obnevio.evertask.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: the launcher asks for privacy consent, and accepting it opens the task home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingPrivacyOpensTaskHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog consent = null;
        for (int i = 0; i < 100 && consent == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            consent = ShadowDialog.getLatestDialog();
        }
        assertNotNull("privacy consent dialog", consent);
        consent.findViewById(R.id.privacy_dialog_agree).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("activity started after consent", next);
        assertEquals(TaskHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
