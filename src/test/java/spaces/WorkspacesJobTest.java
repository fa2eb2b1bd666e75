package spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.workspace.create.CreateWorkspaceActivity;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.list.WorkspaceListActivity;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.obnevio.evertask.R;
import com.obnevio.notebook.activity.NotebookActivity;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import start.AppStart;

/**
 * Workspaces: a signed-in WORKSPACES account (premium) finds the spaces entry on the notebooks
 * screen, creates a workspace there (stored in its database with its backing notebook and its
 * owner) and the new workspace's detail opens with it; the list shows it and a second one, and
 * the sync that the list's refresh starts uploads it through the business session of the user's
 * business.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspacesJobTest {

    @Test
    public void workspaceCreatedAndOpened() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        // the business's admin adds the user to the business (not a part of the program)
        Request join = new Request.Builder().url("https://" + AppStart.standIn() + "/business/members")
                .post(new FormBody.Builder().add("name", "Choir").add("email", "worker@example.com").build()).build();
        new OkHttpClient().newCall(join).execute().close();
        BaseAccount account = AppStart.signIn("worker");
        // the service level that the WORKSPACES feature needs (the service answers none here)
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true);
        drain(home);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://notebooks"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        NotebookActivity notebooks = AppStart.started(home, NotebookActivity.class);

        View space = notebooks.findViewById(R.id.space);
        assertEquals("the spaces entry is shown", View.VISIBLE, space.getVisibility());
        space.performClick();
        WorkspaceListActivity list = AppStart.started(notebooks, WorkspaceListActivity.class);
        String guid = create(list, "Design team");
        WorkspaceDetailActivity detail = AppStart.started(list, WorkspaceDetailActivity.class);
        assertNotNull("the created workspace", guid);
        assertEquals("Design team", detail.getIntent().getStringExtra("EXTRA_WORKSPACE_NAME"));
        create(list, "Field team");

        // Both listed, also when the list is opened again from the notebooks screen.
        space.performClick();
        WorkspaceListActivity again = AppStart.started(notebooks, WorkspaceListActivity.class);
        RecyclerView rows = again.findViewById(R.id.list);
        assertNotNull("the workspaces are listed", AppStart.waitFor(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView title = rows.getChildAt(i).findViewById(R.id.title);
                if (title != null) titles.add(title.getText().toString());
            }
            return titles.containsAll(List.of("Design team", "Field team")) ? true : null;
        }));
        // a row opens its workspace
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Field team".contentEquals(title.getText())) AppStart.tap(rows.getChildAt(i));
        }
        WorkspaceDetailActivity field = AppStart.started(again, WorkspaceDetailActivity.class);
        assertEquals("Field team", field.getIntent().getStringExtra("EXTRA_WORKSPACE_NAME"));
        // its tabs, under the new-note button's layer: the dashboard tab's touch turns the page
        ViewPager pages = field.findViewById(R.id.workspace_view_pager);
        AppStart.tap(((ViewGroup) ((ViewGroup) field.findViewById(R.id.workspace_tabs)).getChildAt(0)).getChildAt(1));
        assertNotNull("the dashboard page", AppStart.waitFor(() -> pages.getCurrentItem() == 1 ? true : null));

        // The list's pull-to-refresh syncs: the service creates the workspace, whose row then
        // carries the service's guid and is clean.
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkspacesListFragment) ((WorkspacesListFragment) f).onRefresh();
        }
        String uploaded = AppStart.waitFor(() -> {
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid FROM workspaces WHERE name=? AND is_dirty=0 AND usn>0", new String[] {"Design team"})) {
                return c.moveToFirst() ? c.getString(0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        assertNotNull("uploaded", uploaded);
        assertNotEquals("the service's guid", guid, uploaded);
    }

    /**
     * Creates a workspace from the list's menu and its form; the form's result goes back to the
     * list, which opens the new workspace's detail. Returns the created workspace's guid.
     */
    private static String create(WorkspaceListActivity list, String name) {
        shadowOf(list).clickMenuItem(R.id.create_space);
        ShadowActivity.IntentForResult create = AppStart.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult());
        assertEquals(CreateWorkspaceActivity.class.getName(), create.intent.getComponent().getClassName());
        shadowOf(list).getNextStartedActivityForResult();
        CreateWorkspaceActivity form = Robolectric.buildActivity(CreateWorkspaceActivity.class, create.intent).setup().get();
        EditText title = form.findViewById(R.id.title);
        AppStart.tap(title);
        title.setText(name);
        View createButton = form.findViewById(R.id.action_create);
        assertNotNull("a name enables create", AppStart.waitFor(() -> createButton.isEnabled() ? true : null));
        AppStart.tap(createButton);
        assertNotNull("the workspace is created and the form closes", AppStart.waitFor(() -> form.isFinishing() ? true : null));
        ShadowActivity shadowForm = shadowOf(form);
        assertEquals(Activity.RESULT_OK, shadowForm.getResultCode());
        shadowOf(list).receiveResult(create.intent, shadowForm.getResultCode(), shadowForm.getResultIntent());
        return shadowForm.getResultIntent().getStringExtra("EXTRA_CREATED_WORKSPACE_GUID");
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
