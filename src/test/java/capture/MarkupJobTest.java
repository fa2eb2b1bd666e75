package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;
import app.auth.Note;
import app.auth.Resource2;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;
import sync.NotesComeBackJobTest;

/**
 * Image markup: a camera note of two pictures, synced and opened from the list, offers Slideshow,
 * which shows its pictures; Markup on each (turned a quarter and saved on the markup screen)
 * replaces that picture in the note (a replaced picture is marked up again), and the next sync takes
 * the changed pictures up with the note.
 * Each markup session shows its own picture, not the last one's drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EditorPage.class, start.ClippedCanvas.class})
public class MarkupJobTest {

    @Test
    public void notePicturesAreMarkedUp() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("painter");
        MainActivity notes = CameraJobTest.notesHome(home);
        AppStart.defaultNotebook(account);
        String guid = cameraNote(notes, account, new int[][] {{150, 90}, {64, 200}});
        SyncService.startSync(null, "pull to refresh");
        assertNotNull("synced", AppStart.waitFor(() -> count(account, "SELECT count(*) FROM notes WHERE usn=0 OR dirty=1") == 0
                && count(account, "SELECT count(*) FROM resources WHERE usn=0 OR dirty=1") == 0 ? true : null));

        // Opened from the list, the editor's menu offers Slideshow: the gallery of the note's pictures.
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.noteListAdapter != null && list.getItemCount() == 1 ? true : null));
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewNoteActivity editor = AppStart.started(notes, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage.loaded(note);
        PopupMenu menu = new PopupMenu(editor, editor.findViewById(R.id.title));
        menu.inflate(note.getMenuResId());
        MenuItem slideshow = menu.getMenu().findItem(R.id.slideshow);
        note.updateMenuItem(menu.getMenu(), slideshow);
        assertTrue("Slideshow offered", slideshow.isVisible() && slideshow.isEnabled());
        note.onOptionsItemSelected(slideshow);
        GalleryActivity gallery = AppStart.started(editor, GalleryActivity.class);
        ViewPager pages = gallery.findViewById(R.id.gallery_view_pager);
        assertNotNull("the note's pictures", AppStart.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2 ? true : null));

        // Markup on each picture, one after the other: each session turns its own picture; the
        // first one, replaced, is marked up again (the markup opens the picture that replaced it)
        for (int step = 0; step < 3; step++) {
            int page = step % 2;
            pages.setCurrentItem(page);
            while (shadowOf(gallery).getNextStartedActivityForResult() != null) {
            }
            assertTrue("Markup offered", shadowOf(gallery).getOptionsMenu().findItem(R.id.daltetro).isVisible());
            shadowOf(gallery).clickMenuItem(R.id.daltetro);
            IntentForResult markup = AppStart.waitFor(() -> shadowOf(gallery).getNextStartedActivityForResult());
            assertEquals(ImageMarkupActivity.class.getName(), markup.intent.getComponent().getClassName());
            shadowOf(gallery).receiveResult(markup.intent, Activity.RESULT_OK, turn(markup.intent));
            // replace the picture in the note (the other choice adds the marked-up one)
            Button replace = AppStart.waitFor(() -> {
                Button b = ShadowDialog.getLatestDialog() instanceof AlertDialog
                        ? ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) : null;
                return b != null && b.isShown() && gallery.getString(R.string.replace_res_btn).contentEquals(b.getText()) ? b : null;
            });
            AppStart.tap(replace);
            Set<String> turned = List.of(Set.of("90x150", "64x200"), Set.of("90x150", "200x64"), Set.of("150x90", "200x64")).get(step);
            assertNotNull("replaced in the note", AppStart.waitFor(() -> sizes(account).equals(turned) ? true : null));
        }

        // The next sync takes the changed pictures up with the note.
        SyncService.startSync(null, "pull to refresh");
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        Set<String> held = AppStart.waitFor(() -> {
            Set<String> s = new TreeSet<>();
            try {
                Note n = session.getNote(session.getSyncConnection(), guid, false, true, false, false);
                for (Resource2 r : n.getResources()) {
                    s.add(size(BitmapFactory.decodeByteArray(r.getData().getBody(), 0, r.getData().getBody().length)));
                }
            } catch (Exception e) {
                return null;
            }
            return s.equals(Set.of("150x90", "200x64")) ? s : null;
        });
        assertNotNull("the service holds the changed pictures", held);
    }

    /** Turns the picture a quarter on the markup screen and saves it: the result it hands back. */
    private static Intent turn(Intent intent) {
        ImageMarkupActivity markup = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        AppStart.waitFor(() -> markup.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE ? true : null);

        shadowOf(markup).clickMenuItem(R.id.rotate_right);
        AppStart.tap(markup, R.id.save); // the action bar's Save
        assertNotNull("markup is saved and closed", AppStart.waitFor(() -> markup.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(markup).getResultCode());
        return shadowOf(markup).getResultIntent();
    }

    /** A camera note (text recognition confirmed) of red pictures of these sizes: its guid once stored. */
    private static String cameraNote(MainActivity notes, BaseAccount account, int[][] sizes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the camera's shots: a picture file each (the camera's result type is made as its own test data is)
        Constructor<MagicImageResult> shot = MagicImageResult.class.getDeclaredConstructor(long.class, String.class);
        shot.setAccessible(true);
        ArrayList<MagicImageResult> shots = new ArrayList<>();
        for (int[] size : sizes) {
            File picture = new File(app.getCacheDir(), "shot" + shots.size() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shots.add(shot.newInstance(shots.size(), picture.getPath()));
        }
        NotesComeBackJobTest.shoot(notes, shots);
        return AppStart.waitFor(() -> sizes(account).size() == sizes.length ? query(account, "SELECT note_guid FROM resources") : null);
    }

    /** The pictures the device holds (the one note's): width x height, sorted. */
    private static Set<String> sizes(BaseAccount account) {
        Set<String> s = new TreeSet<>();
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM resources WHERE mime LIKE 'image/%'", null)) {
            while (c.moveToNext()) {
                s.add(size(BitmapFactory.decodeFile(account.fileHelper().getResourcePathForGuid(c.getString(0), false, false))));
            }
        } catch (Exception e) {
            return s;
        }
        return s;
    }

    private static String size(Bitmap b) {
        return b == null ? "none" : b.getWidth() + "x" + b.getHeight();
    }

    private static String query(BaseAccount account, String sql) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static long count(BaseAccount account, String sql) {
        return Long.parseLong(query(account, sql));
    }
}
