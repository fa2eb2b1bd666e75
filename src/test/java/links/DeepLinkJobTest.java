package links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.MultiShotCameraService;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.evernote.widget.EvernoteWidgetProvider;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.task.calendar.CalendarFragment;
import com.obnevio.evertask.R;
import content.ContentClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/** Links of the app's schemes, followed from outside once the program has started. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Test
    public void linksOpenTheirScreens() {
        TaskHomeActivity home = AppStart.taskHome();
        drain(home);

        // Signed out: an evertask:// link brings the task home forward.
        Intent next = follow(home, "evertask://openTask");
        assertEquals(TaskHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false));

        // Signed out: an evernote:// upgrade link asks for sign-in first and keeps its target.
        next = follow(home, "evernote://show-tiers/plus?offercode=spring");
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
        Intent after = next.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull("target kept for after sign-in", after);
        assertEquals(TaskHomeActivity.class.getName(), after.getComponent().getClassName());

        // Signed in (an account stored by an earlier sign-in): the calendar link opens the calendar tab.
        AccountManager accounts = AppComponents.accountManager();
        BaseAccount account = AppStart.signIn("reader");
        assertTrue(accounts.getAccount().isLoggedIn());
        drain(home);

        // The user is on the calendar tab; a link to the task list brings the tasks tab back.
        home.findViewById(R.id.tab_calendar).performClick();
        AppStart.idle(300);
        assertTrue(shown(home) instanceof CalendarFragment);
        assertTrue(String.valueOf(shown(home)), open(home, "evertask://openTask") instanceof TaskHomeFragment);

        // A calendar link opens the calendar tab in the view that it names.
        assertTrue(open(home, "evertask://openCalendar?view=month") instanceof CalendarFragment);
        TextView mode = home.findViewById(R.id.header_switch_model);
        assertEquals(home.getString(R.string.calendar_view_month), mode.getText().toString());

        // Home-screen widgets: the program turns its (note) widget providers off as it starts.
        PackageManager pm = home.getPackageManager();
        for (Class<?> widget : new Class<?>[]{EvernoteWidgetProvider.class, EvernoteWidgetListProvider.class}) {
            ComponentName provider = new ComponentName(home, widget);
            assertNotNull(widget.getSimpleName() + " turned off", AppStart.waitFor(() ->
                    pm.getComponentEnabledSetting(provider) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? provider : null));
        }

        // Links whose intents name only an action open the screen that declares it, as on a
        // device: a new note, a mind-map note, the camera for text recognition.
        Shadows.shadowOf(home.getApplication()).checkActivities(true);
        drain(home);
        CeNoteFragment note = (CeNoteFragment) opened(home, "obnevio://newNote", NewNoteActivity.class).getMainFragment();
        assertNotNull("a new note", AppStart.waitFor(() -> note.draft));
        CeNoteFragment map = (CeNoteFragment) opened(home, "obnevio://mindmap", NewNoteActivity.class).getMainFragment();
        assertNotNull("a mind-map note", AppStart.waitFor(() -> map.draft));
        assertEquals(ContentClass.MINDMAP.getValue(), map.draft.getNote().getContentClass().getValue());
        // the user allows the camera, which binds the app's camera service (the host binds it as the manifest would)
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent bind = new Intent(MagicCameraAppService.class.getName()).setPackage(home.getPackageName());
        Shadows.shadowOf(home.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(home,
                MultiShotCameraService.class), Robolectric.buildService(MultiShotCameraService.class, bind).create().get().onBind(bind));
        assertTrue(opened(home, "obnevio://camera?type=ocr", MagicCameraActivity.class).getMagicIntent().isFromOCR());

        // A web page link shows the page under the link's title, left by a touch on its toolbar's arrow.
        WebActivity web = opened(home, "evertask://openWebActivity?url=https%3A%2F%2Fexample.com%2Fschedule&title=Schedule", WebActivity.class);
        assertEquals("Schedule", AppStart.toolbarTitle(web));
        AppStart.tapBack(web);
        assertTrue("the arrow leaves the page", web.isFinishing());
        // The invite link opens the messages, left by their toolbar's arrow.
        MineMessageActivity messages = opened(home, "obnevio://invite", MineMessageActivity.class);
        assertNotNull("the messages shown", AppStart.waitFor(() -> messages.findViewById(R.id.profile_message_view_pager)));
        AppStart.tapBack(messages);
        assertTrue("the arrow leaves the messages", messages.isFinishing());
    }

    /** The screen that a signed-in link's intent (started after the launcher's) resolves to, opened with it. */
    private static <T extends Activity> T opened(TaskHomeActivity home, String url, Class<T> screen) {
        assertEquals(HomeActivity.class.getName(), follow(home, url).getComponent().getClassName());
        Intent next = AppStart.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(home).getNextStartedActivity()) != null; ) {
                ResolveInfo target = home.getPackageManager().resolveActivity(i, 0);
                if (target != null && screen.getName().equals(target.activityInfo.name)) return i;
            }
            return null;
        });
        assertNotNull(url + " opened no " + screen.getSimpleName(), next);
        return Robolectric.buildActivity(screen, next.setClassName(home, screen.getName())).setup().get();
    }

    /**
     * Signed in, the broker brings the app forward from its launcher, then hands the link's intent
     * to the task home (singleTask, so the running one takes it); returns the fragment shown then.
     */
    private static Fragment open(TaskHomeActivity home, String url) {
        Intent first = follow(home, url);
        assertEquals(HomeActivity.class.getName(), first.getComponent().getClassName());
        Intent tabIntent = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertNotNull(url + " reached no screen", tabIntent);
        assertEquals(TaskHomeActivity.class.getName(), tabIntent.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performNewIntent",
                ClassParameter.from(Intent.class, tabIntent));
        AppStart.idle(500);
        return shown(home);
    }

    private static Fragment shown(TaskHomeActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f;
            }
        }
        return shown;
    }

    /** The system hands a VIEW link to the activity whose filter takes it; returns what that started. */
    private static Intent follow(Activity from, String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo target = from.getPackageManager().resolveActivity(link, 0);
        assertNotNull("an activity takes " + url, target);
        assertEquals(URIBrokerActivity.class.getName(), target.activityInfo.name);
        link.setClassName(from, target.activityInfo.name);
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, link).setup().get();
        Intent next = AppStart.waitFor(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertNotNull(url + " opened nothing", next);
        assertTrue(broker.isFinishing());
        return next;
    }

    private static void drain(Activity a) {
        AppStart.idle(300);
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) {
            // started before: not this link's
        }
    }
}
