package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.attachments.SyncStatus;
import app.auth.ServiceLevel;
import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.library.LibraryActivity;
import com.obnevio.library.ScreenshotActivity;
import com.obnevio.library.bean.Material;
import com.obnevio.main.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import library.db.MaterialStore;
import notes.NoteExportJobTest;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * Material library: from the notes home's header a signed-in user opens the library; a picture
 * added through the library's screenshot popup is stored, uploaded to the service (which counts it
 * in the account's used quota) and listed; its "create note" opens a new note with it attached; added
 * again, it is not stored twice and the user is told so; exported to the team service (PREMIUM) by
 * its row's menu, the bind reminder while the account is not bound, and once bound (on the
 * stand-in) the export applied succeeds and the service keeps a copy of the material.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    @Test
    public void materialAddedStoredAndListed() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("librarian");
        drain(home);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(300);
        drain(notes);

        AppStart.closePrompt(notes);
        AppStart.tap(notes, R.id.home_header_view_material);
        LibraryActivity library = AppStart.started(notes, LibraryActivity.class);

        // A screenshot: nothing in the program detects one, so the test opens the popup that offers
        // to add it to the library, as the detection would, and taps its add.
        File shot = new File(library.getFilesDir(), "whiteboard.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent popup = new Intent(library, ScreenshotActivity.class).setData(Uri.fromFile(shot));
        ScreenshotActivity screenshot = Robolectric.buildActivity(ScreenshotActivity.class, popup).setup().get();
        screenshot.findViewById(R.id.library_add_screenshot).performClick();
        LibraryActivity added = AppStart.started(screenshot, LibraryActivity.class);

        String quota = AppStart.waitFor(() ->
                AppPreferences2.getAppPreferences(added).getString("MATERIAL_USED_QUOTA", null));
        assertEquals("the service keeps it in the account's used quota", String.valueOf(shot.length()), quota);
        RecyclerView rows = added.findViewById(R.id.recycler_view);
        TextView name = AppStart.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = rows.getChildAt(i).findViewById(R.id.material_name);
                if (t != null && "whiteboard.png".contentEquals(t.getText())) return t;
            }
            return null;
        });
        assertNotNull("the material is listed", name);
        Material stored = AppStart.waitFor(() -> {
            for (Material m : MaterialStore.INSTANCE.loadAllMaterials().blockingFirst()) {
                if ("whiteboard".equals(m.getName()) && m.getSyncState() == SyncStatus.SUCCESS.getId()) return m;
            }
            return null;
        });
        assertNotNull("stored as uploaded", stored);
        assertEquals(shot.length(), stored.getResourceSize());

        // Its row's more menu, "create note": the new note opens with the material attached.
        shadowOf(added.getApplication()).checkActivities(true);
        AppStart.tap(((View) name.getParent().getParent()).findViewById(R.id.material_more));
        ListView menu = AppStart.waitFor(() -> shadowOf(added.getApplication()).getLatestListPopupWindow() == null ? null
                : shadowOf(added.getApplication()).getLatestListPopupWindow().getListView());
        String createNote = added.getString(R.string.library_create_note_with_material);
        TextView create = AppStart.waitFor(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (createNote.contentEquals(((TextView) menu.getChildAt(i)).getText())) return (TextView) menu.getChildAt(i);
            }
            return null;
        });
        AppStart.tap(create);
        Intent newNote = AppStart.waitFor(() -> shadowOf(added).getNextStartedActivity());
        assertEquals(NewNoteActivity.class.getName(), added.getPackageManager().resolveActivity(newNote, 0).activityInfo.name);
        CeNoteFragment note = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class,
                newNote.setClassName(added, NewNoteActivity.class.getName())).setup().get().getMainFragment();
        Uri file = Uri.fromFile(new File(stored.getLocalFilePath()));
        assertNotNull("the material attached", AppStart.waitFor(() -> note.composer != null
                && note.composer.getUnsavedResources().stream().anyMatch(r -> file.equals(r.getUri())) ? true : null));

        // The same picture added again: the user is told it is already there, and no row is added.
        ScreenshotActivity again = Robolectric.buildActivity(ScreenshotActivity.class, popup).setup().get();
        again.findViewById(R.id.library_add_screenshot).performClick();
        LibraryActivity shown = AppStart.started(again, LibraryActivity.class);
        String exists = added.getString(R.string.material_tips_exists_same);
        assertNotNull("already there", AppStart.waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        int rowsOfIt = 0;
        for (Material m : MaterialStore.INSTANCE.loadAllMaterials().blockingFirst()) {
            if ("whiteboard".equals(m.getName())) rowsOfIt++;
        }
        assertEquals(1, rowsOfIt);

        // Exported to the team service (PREMIUM): not bound, the bind reminder; bound (on the
        // stand-in), confirmed and applied, the service keeps a copy of the material.
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true);
        export(shown);
        Dialog reminder = NoteExportJobTest.dialog(shown.getString(R.string.before_export_bind_et_reminder));
        assertNotNull("bind reminder", reminder);
        AppStart.tap(reminder.findViewById(android.R.id.button1));
        NoteExportJobTest.team(account, "/standin-test/team/bind", RequestBody.create(MediaType.get("application/json"), "{}"));
        export(shown);
        Dialog confirm = NoteExportJobTest.dialog(shown.getString(R.string.confirm_sure_export_material_to_et));
        assertNotNull("export confirmation", confirm);
        AppStart.tap(confirm.findViewById(android.R.id.button1));
        String success = shown.getString(R.string.export_success);
        assertNotNull("export success", AppStart.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        JSONArray exported = NoteExportJobTest.exports(account);
        assertEquals(exported.toString(), 1, exported.length());
        assertEquals(3, exported.getJSONObject(0).getInt("type"));
        assertEquals(stored.getMaterialId(), exported.getJSONObject(0).getJSONObject("material").getString("materialId"));
    }

    /** The material's row menu (its more button), "Export material to et". */
    private static void export(LibraryActivity library) {
        RecyclerView rows = library.findViewById(R.id.recycler_view);
        View more = AppStart.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = rows.getChildAt(i).findViewById(R.id.material_name);
                if (t != null && "whiteboard.png".contentEquals(t.getText())) return rows.getChildAt(i).findViewById(R.id.material_more);
            }
            return null;
        });
        AppStart.tap(more);
        String label = library.getString(R.string.export_material_to_et);
        TextView export = AppStart.waitFor(() -> {
            ListPopupWindow popup = shadowOf(library.getApplication()).getLatestListPopupWindow();
            for (int i = 0; popup != null && popup.isShowing() && i < popup.getListView().getChildCount(); i++) {
                if (label.contentEquals(((TextView) popup.getListView().getChildAt(i)).getText())) return (TextView) popup.getListView().getChildAt(i);
            }
            return null;
        });
        AppStart.tap(export);
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
