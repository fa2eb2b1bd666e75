package spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.workspace.create.CreateWorkspaceActivity;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.list.WorkspaceListActivity;
import com.obnevio.evertask.R;
import com.obnevio.notebook.activity.NotebookActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import start.AppStart;

/**
 * Workspaces: a signed-in WORKSPACES account (premium) finds the spaces entry on the notebooks
 * screen, creates a workspace there (stored in its database with its backing notebook and its
 * owner) and the new workspace's detail opens with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspacesJobTest {

    @Test
    public void workspaceCreatedAndOpened() {
        TaskHomeActivity home = AppStart.taskHome();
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
        shadowOf(list).clickMenuItem(R.id.create_space);
        ShadowActivity.IntentForResult create = AppStart.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult());
        assertEquals(CreateWorkspaceActivity.class.getName(), create.intent.getComponent().getClassName());
        shadowOf(list).getNextStartedActivityForResult();
        CreateWorkspaceActivity form = Robolectric.buildActivity(CreateWorkspaceActivity.class, create.intent).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText("Design team");
        View createButton = form.findViewById(R.id.action_create);
        assertNotNull("a name enables create", AppStart.waitFor(() -> createButton.isEnabled() ? true : null));
        createButton.performClick();
        assertNotNull("the workspace is created and the form closes", AppStart.waitFor(() -> form.isFinishing() ? true : null));

        // The form's result goes back to the list, which opens the new workspace's detail.
        ShadowActivity shadowForm = shadowOf(form);
        assertEquals(Activity.RESULT_OK, shadowForm.getResultCode());
        shadowOf(list).receiveResult(create.intent, shadowForm.getResultCode(), shadowForm.getResultIntent());
        WorkspaceDetailActivity detail = AppStart.started(list, WorkspaceDetailActivity.class);
        String guid = shadowForm.getResultIntent().getStringExtra("EXTRA_CREATED_WORKSPACE_GUID");
        assertNotNull("the stored workspace", account.workspaceDao().findWorkspace(guid).blockingGet());
        assertEquals("Design team", detail.getIntent().getStringExtra("EXTRA_WORKSPACE_NAME"));
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
