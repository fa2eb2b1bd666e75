package noteshome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.reminder.ReminderViewHolder;
import java.util.ArrayList;
import java.util.function.Function;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import start.AppStart;

/** Test helper: the notes home as a signed-in user reaches it, its pages and its menu. */
final class NotesHome {

    private NotesHome() {}

    /** Signed in, the notes link opens the notes home (through the launcher). */
    static MainActivity open(Activity home) {
        drain(home);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(500);
        AppStart.closePrompt(notes);
        drain(home);
        return notes;
    }

    /** What the start or an earlier step opened besides is not this step's. */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /** The tab bar menu's button with this label (the menu is opened first). */
    static View menuButton(MainActivity notes, int label) {
        notes.findViewById(R.id.maintab_menu).performClick();
        AppStart.idle(300);
        String text = notes.getString(label);
        for (int id : new int[] {R.id.main_tab_menu_view, R.id.main_tab_menu_view_left}) {
            View menu = notes.findViewById(id);
            RecyclerView items = menu.findViewById(R.id.recycler_view);
            for (int i = 0; menu.isShown() && i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.title);
                if (text.contentEquals(title.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T extends Fragment> T shown(MainActivity notes, Class<T> type) {
        return AppStart.waitFor(() -> visible(notes, type));
    }

    static <T extends Fragment> T visible(MainActivity notes, Class<T> type) {
        for (Fragment f : notes.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The search tab's query box: the tab shows the search screen's window, whose views a lookup
     * from the tab's own views does not enter (a window's root is a namespace of its own).
     */
    static android.widget.EditText searchBox(Fragment searchTab) {
        if (searchTab == null || !(searchTab.getView() instanceof android.view.ViewGroup)
                || ((android.view.ViewGroup) searchTab.getView()).getChildCount() == 0) {
            return null;
        }
        return ((android.view.ViewGroup) searchTab.getView()).getChildAt(0).findViewById(R.id.search_text);
    }

    /** A reminder note from the menu's reminder entry, with its title and due time. */
    static void remind(Activity home, MainActivity notes, String title, long due) {
        remind(home, notes, title, picker -> new Intent().putExtra("EXTRA_RESULT_DATE", due));
    }

    /**
     * A reminder note from the menu's reminder entry, with its title and the date that its date
     * picker offers, confirmed there by OK; returns that date.
     */
    static long remindPicked(Activity home, MainActivity notes, String title) {
        return remind(home, notes, title, request -> {
            DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, request).setup().get();
            AppStart.tap(picker, R.id.positive_button);
            assertNotNull("the picker closes", AppStart.waitFor(() -> picker.isFinishing() ? true : null));
            return shadowOf(picker).getResultIntent();
        }).getLongExtra("EXTRA_RESULT_DATE", 0);
    }

    private static Intent remind(Activity home, MainActivity notes, String title, Function<Intent, Intent> pick) {
        drain(home);
        menuButton(notes, R.string.redesign_empty_reminder).performClick();
        ReminderDialogActivity reminder = AppStart.started(home, ReminderDialogActivity.class);
        ((TextView) reminder.findViewById(R.id.reminder_title)).setText(title);
        AppStart.tap(reminder, R.id.reminder_date_picker);
        IntentForResult picker = AppStart.waitFor(() -> shadowOf(reminder).getNextStartedActivityForResult());
        assertNotNull("date picker opened", picker);
        Intent picked = pick.apply(picker.intent);
        shadowOf(reminder).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        AppStart.tap(reminder, R.id.reminder_ok);
        return picked;
    }

    /** The reminder list's row of the note with this title. */
    static ReminderViewHolder reminderRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ReminderViewHolder && title.contentEquals(((ReminderViewHolder) holder).titleView.getText())) {
                return (ReminderViewHolder) holder;
            }
        }
        return null;
    }

    /** The check box with this label in the reminder list's options popup (opened first). */
    static CheckBox reminderOption(Activity reminders, int label) {
        ((Toolbar) reminders.findViewById(R.id.reminder_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_reminder_icon_more, 0);
        return AppStart.waitFor(() -> {
            for (View root : ((ShadowWindowManagerImpl) Shadow.extract(reminders.getWindowManager())).getViews()) {
                ArrayList<View> found = new ArrayList<>();
                root.findViewsWithText(found, reminders.getString(label), View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) {
                    if (v instanceof CheckBox) {
                        return (CheckBox) v;
                    }
                }
            }
            return null;
        });
    }
}
