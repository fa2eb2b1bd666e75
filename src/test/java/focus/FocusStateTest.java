/*
 * Starts a focus session, pauses it and ends it before a minute has passed, then checks that the
 * stored running flag is cleared. It then finishes the home and builds a new one. After the focus
 * tab is opened on the new home, none of the activities that home started may be the focus screen,
 * and the tab must be visible. tomato returns the first TomatoFragment found, or null.
 */
package focus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.tomato.TomatoFragment;
import com.obnevio.task.tomato.TomatoPrefsKt;
import com.obnevio.task.tomato.focus.FocusActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import start.AppStart;

/** The timer state that the home keeps once a focus session is given up. */
@RunWith(RobolectricTestRunner.class)
public class FocusStateTest {

    @Test
    public void aGivenUpSessionIsNotResumedWhenTheHomeOpensAgain() {
        TaskHomeActivity home = AppStart.taskHome();
        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        tomato(home).requireView().findViewById(R.id.start_focus).performClick();
        FocusActivity focus = AppStart.started(home, FocusActivity.class);
        AppStart.idle(200);
        focus.findViewById(R.id.btn_pause).performClick();
        AppStart.idle(200);
        // No confirmation dialog is handled here; the session ends on this click alone.
        focus.findViewById(R.id.btn_end).performClick(); // under a minute: given up at once
        AppStart.idle(200);
        assertTrue(focus.isFinishing());
        // The message is what a failure shows when the flag is still set.
        assertFalse("stored as running", TomatoPrefsKt.getTomatoCurrentSp().getTomatoIsStartIng());

        // the user leaves the home and opens it again; the focus tab shows the tab, no session
        home.finish();
        // A new home instance reads only the stored state.
        TaskHomeActivity again = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        AppStart.idle(300);
        again.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // Every intent the new home started is drained and checked, not just the first.
        for (Intent i; (i = Shadows.shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals("focus screen opened", FocusActivity.class.getName(), i.getComponent().getClassName());
        }
        assertTrue(tomato(again).isVisible());
    }

    /**
     * First TomatoFragment, or null when the home holds none.
     */
    private static TomatoFragment tomato(TaskHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment) return (TomatoFragment) f;
        }
        return null;
    }
}
