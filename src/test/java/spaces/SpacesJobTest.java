package spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.CreateCooperationSpaceActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.space.VelviTraActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import start.AppStart;

/**
 * Group spaces: from the notes home's header a signed-in user opens the spaces, creates one (the
 * service keeps it and answers with its data, which the program stores), finds it listed when
 * back on the list and opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SpacesJobTest {

    @Test
    public void spaceCreatedAndListed() {
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signIn("spacer");
        drain(home);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(300);
        drain(notes);

        notes.findViewById(R.id.home_header_view_velvitra).performClick();
        Intent open = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivity());
        assertEquals(VelviTraActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<VelviTraActivity> list = Robolectric.buildActivity(VelviTraActivity.class, open).setup();
        VelviTraActivity spaces = list.get();
        TextView create = AppStart.waitFor(() -> spaces.findViewById(R.id.create_cooperate_space_btn));
        assertNotNull("no spaces yet: the empty list offers to create one", create);
        create.performClick();
        CreateCooperationSpaceActivity form = AppStart.started(spaces, CreateCooperationSpaceActivity.class);
        ((EditText) form.findViewById(R.id.input_cooperation_space_name)).setText("Book club");
        form.findViewById(R.id.create_btn).performClick();
        assertNotNull("the space is created and the form closes", AppStart.waitFor(() -> form.isFinishing() ? true : null));

        // Back on the list: the new space is listed; tapping it opens its detail.
        list.pause().resume();
        RecyclerView rows = spaces.findViewById(R.id.cooperate_space_list);
        TextView name = AppStart.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = rows.getChildAt(i).findViewById(R.id.space_name);
                if (t != null && "Book club".contentEquals(t.getText())) return t;
            }
            return null;
        });
        assertNotNull("the created space is listed", name);
        ((android.view.View) name.getParent()).performClick();
        CooperationSpaceDetailActivity detail = AppStart.started(spaces, CooperationSpaceDetailActivity.class);
        assertEquals("Book club", detail.getIntent().getStringExtra("co_space_name"));
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
