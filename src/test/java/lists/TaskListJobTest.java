package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskListViewActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import me.drakeet.multitype.MultiTypeAdapter;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/**
 * Task lists on the task tab: a list made with the tab's add-list button is stored, shows among the
 * lists and opens; a task added on its page is stored in it, shows there and is counted on the tab;
 * the page's title picker switches to the inbox, which does not hold it; the page's menu renames and
 * deletes the list. A second list is made from the add row of the new-task input's list picker and
 * picked there for a task typed into the tab's input bar, synced, and deleted from the tab by a long
 * press: the next sync deletes it on the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListJobTest {

    private static final String LIST = "Groceries";
    private static final String RENAMED = "Weekly shop";
    private static final String TASK = "Buy apples";
    private static final String OTHER = "Errands";
    private static final String LETTER = "Post the letter";

    @Test
    public void listIsCreatedFilledRenamedAndDeleted() {
        // An account stored by an earlier sign-in: lists and tasks live in the account's database.
        BaseAccount account = AppStart.signIn("lister");
        TaskHomeActivity home = AppStart.taskHome();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        TaskHomeFragment tab = (TaskHomeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaskHomeFragment && f.isVisible()).findFirst().orElse(null);
        assertNotNull("task tab shown", tab);
        RecyclerView lists = tab.requireView().findViewById(R.id.rv_task_list);

        // Add list: name it in the dialog; the new list opens.
        View addList = AppStart.waitFor(() -> child(lists, R.id.tv_add_list));
        assertNotNull("add-list button", addList);
        AppStart.tap(addList);
        nameInDialog(LIST);
        TaskActivity page = AppStart.started(home, TaskActivity.class);
        String guid = listGuid(LIST);
        assertNotNull("list stored", guid);
        assertNotNull("list among the lists", AppStart.waitFor(() -> row(lists, LIST)));

        // Add a task on the list's page.
        AppStart.tap(page, R.id.iv_input_task);
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals(TaskInputActivity.class.getName(), add.getComponent().getClassName());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText(TASK);
        AppStart.tap(input, R.id.iv_save);
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        assertEquals("task stored in the list", guid, taskListOf(TASK));
        ShadowActivity in = Shadows.shadowOf(input);
        Shadows.shadowOf(page).receiveResult(add, in.getResultCode(), in.getResultIntent());
        assertNotNull("task on the list's page", AppStart.waitFor(() -> holds(page) ? true : null));

        // The title switches the page to another list (the list picker): the inbox does not hold it.
        TaskTitleBar bar = page.findViewById(R.id.task_title_bar);
        bar.getChildAt(1).performClick();
        Intent pick = AppStart.waitFor(() -> Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals(TaskListViewActivity.class.getName(), pick.getComponent().getClassName());
        TaskListViewActivity picker = Robolectric.buildActivity(TaskListViewActivity.class, pick).setup().get();
        RecyclerView choices = picker.findViewById(R.id.rv_task_list);
        View inbox = AppStart.waitFor(() -> row(choices, R.id.tv_task_list_name, home.getString(R.string.task_inbox)));
        assertNotNull("inbox offered", inbox);
        assertNotNull("new list offered", row(choices, R.id.tv_task_list_name, LIST));
        AppStart.tap(inbox);
        AppStart.tap(picker, R.id.btn_commit);
        ShadowActivity picked = Shadows.shadowOf(picker);
        Shadows.shadowOf(page).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        assertNotNull("inbox without the task", AppStart.waitFor(() -> holds(page) ? null : true));
        assertEquals("page shows the inbox", home.getString(R.string.task_inbox), ((TextView) bar.getChildAt(1)).getText().toString());
        page.finish();
        // The home, covered by the page until now, reloads its lists when it is back on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        assertNotNull("the tab counts the list's task", AppStart.waitFor(() -> row(lists, LIST) != null
                && "1".contentEquals(((TextView) row(lists, LIST).findViewById(R.id.tv_num)).getText()) ? true : null));

        // Rename and delete from the list page's menu.
        AppStart.tap(row(lists, LIST));
        TaskActivity again = AppStart.started(home, TaskActivity.class);
        assertNotNull("list page shows the task", AppStart.waitFor(() -> holds(again) ? true : null));
        menu(again, 1);
        nameInDialog(RENAMED);
        assertNotNull("renamed", AppStart.waitFor(() -> guid.equals(listGuid(RENAMED)) ? true : null));
        assertNotNull("renamed among the lists", AppStart.waitFor(() -> row(lists, RENAMED)));

        // The page's share toolbar: "share as image" syncs the list, then saves its picture to the
        // album; "invite" needs WeChat, which this device lacks.
        Shadows.shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView shareImage = again.findViewById(R.id.task_generate_share_img);
        assertEquals(home.getString(R.string.task_generate_share_img), shareImage.getText().toString());
        AppStart.tap(shareImage);
        String saved = home.getString(R.string.picture_save_album);
        assertNotNull("picture saved", AppStart.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        AppStart.tap(again, R.id.task_invite_share);
        String noWeChat = home.getString(R.string.wechat_not_installed_account_preference);
        assertNotNull("asks for WeChat", AppStart.waitFor(() -> noWeChat.equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        menu(again, 2);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("page closes", AppStart.waitFor(() -> again.isFinishing() ? true : null));
        assertNull("list gone from the store (a synced one is kept, marked, for the sync)",
                query("SELECT guid FROM task WHERE data_type=1 AND active=0 AND title=?", RENAMED));
        assertNull("its task gone with it", live(TASK));
        assertNotNull("list gone from the lists", AppStart.waitFor(() -> row(lists, RENAMED) == null ? true : null));

        // A second list, made from the add row of the list picker of a task typed into the tab's
        // input bar: the task goes into it when picked there.
        AppStart.tap(tab.requireView().findViewById(R.id.iv_input_task));
        Intent add2 = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        TaskInputActivity input2 = Robolectric.buildActivity(TaskInputActivity.class, add2).setup().get();
        AppStart.tap(input2, R.id.tv_task_list);
        Intent choose = AppStart.waitFor(() -> Shadows.shadowOf(input2).getNextStartedActivity());
        assertEquals(TaskListActivity.class.getName(), choose.getComponent().getClassName());
        TaskListActivity chooser = Robolectric.buildActivity(TaskListActivity.class, choose).setup().get();
        RecyclerView offered = chooser.findViewById(R.id.rv_task_list);
        AppStart.tap(AppStart.waitFor(() -> child(offered, R.id.iv_add_task_list)));
        nameInDialog(OTHER);
        View errands = AppStart.waitFor(() -> row(offered, R.id.tv_task_list_name, OTHER));
        assertNotNull("second list offered", errands);
        AppStart.tap(errands);
        AppStart.tap(chooser, R.id.btn_commit);
        ShadowActivity chosen = Shadows.shadowOf(chooser);
        Shadows.shadowOf(input2).receiveResult(choose, chosen.getResultCode(), chosen.getResultIntent());
        AppStart.idle(300);
        ((EditText) input2.findViewById(R.id.et_input)).setText(LETTER);
        AppStart.tap(input2, R.id.iv_save);
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input2.isFinishing() ? true : null));
        assertEquals("task stored in the picked list", listGuid(OTHER), taskListOf(LETTER));

        // Synced, then deleted from the tab (long press, Delete, confirm): the deletion reaches the service.
        String otherGuid = listGuid(OTHER);
        AppStart.waitFor(() -> TaskSyncService.startSyncIfAllowed(false, true) ? true : null);
        assertNotNull("list synced", AppStart.waitFor(() -> query("SELECT guid FROM task WHERE dirty=0 AND sync_time>0 AND guid=?", otherGuid)));
        View other = AppStart.waitFor(() -> row(lists, OTHER));
        assertNotNull("second list among the lists", other);
        other.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        confirm = (android.app.AlertDialog) AppStart.waitFor(ShadowDialog::getLatestDialog);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("second list gone from the lists", AppStart.waitFor(() -> row(lists, OTHER) == null ? true : null));
        AppStart.waitFor(() -> TaskSyncService.startSyncIfAllowed(false, true) ? true : null);
        assertNotNull("deleted on the service", AppStart.waitFor(() -> serviceOperation(account, otherGuid) == 2 ? otherGuid : null));
        assertNotNull("second list gone from the store", AppStart.waitFor(() -> listGuid(OTHER) == null ? true : null));
    }

    /** Types {@code name} into the list-name dialog and confirms. */
    private static void nameInDialog(String name) {
        Dialog dialog = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), EditText.class) != null ? d : null;
        });
        assertNotNull("list-name dialog", dialog);
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the list page's more menu and picks entry {@code position}. */
    private static void menu(TaskActivity page, int position) {
        TaskTitleBar bar = page.findViewById(R.id.task_title_bar);
        bar.getRightMenuView().performClick();
        ListView rows = (ListView) Shadows.shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, position, position);
        AppStart.idle(200);
    }

    private static boolean holds(TaskActivity page) {
        MultiTypeAdapter list = (MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.task_list_rv)).getAdapter();
        return list.getItems().stream().anyMatch(t -> t instanceof Task && TASK.equals(((Task) t).title));
    }

    private static View child(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The row of the task tab's list grid whose title reads {@code title}. */
    private static View row(RecyclerView list, String title) {
        return row(list, R.id.tv_title, title);
    }

    /** The row of {@code list} whose {@code id} view reads {@code title}. */
    private static View row(RecyclerView list, int id, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(id);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The operation of the list as the stand-in's task sync holds it (2: deleted), -1 when absent. */
    private static int serviceOperation(BaseAccount account, String guid) {
        try {
            Request request = new Request.Builder().url("https://" + AppStart.standIn() + "/third/tasks/sync/taskSyncPull")
                    .header("authorization", Base64.encodeToString(account.info().getAuthToken().getBytes("UTF-8"), Base64.NO_WRAP))
                    .post(RequestBody.create(MediaType.get("application/json"), "{\"lastSyncTime\":0}")).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONArray lists = new JSONObject(response.body().string()).getJSONObject("syncDataObject").getJSONArray("taskLists");
                for (int i = 0; i < lists.length(); i++) {
                    if (guid.equals(lists.getJSONObject(i).optString("taskListGuid"))) {
                        return lists.getJSONObject(i).optInt("operation");
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    private static String listGuid(String title) {
        return query("SELECT guid FROM task WHERE data_type=1 AND title=?", title);
    }

    private static String taskListOf(String title) {
        return query("SELECT task_list_id FROM task WHERE data_type=0 AND title=?", title);
    }

    private static String live(String title) {
        return query("SELECT guid FROM task WHERE data_type=0 AND active=0 AND title=?", title);
    }

    private static String query(String sql, String arg) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
