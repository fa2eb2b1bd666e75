package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.TestDataFactory;
import com.evernote.client.BaseAccount;
import com.evernote.clipper.ClipActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.MultiShotCameraService;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Camera: the notes home's text-recognition button opens the camera; the picture it hands back
 * (one the test makes) goes, once the service reports recognitions left, to the list to confirm,
 * which sends it for recognition, and becomes an image note with the recognised text. A web address
 * shared to the clipper becomes a web-clip note, and an HTML selection shared with its page's
 * title a note of that title.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    @Test
    public void pictureAndClippedAddressBecomeNotes() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("photographer");
        MainActivity notes = notesHome(home);
        AppStart.defaultNotebook(account);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        shadowOf(app).checkActivities(true);
        AppStart.closePrompt(notes);
        AppStart.tap(notes, R.id.icon_home_header_ocr);
        IntentForResult camera = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivityForResult());
        assertNotNull("the camera opens", camera);
        assertEquals(MagicCameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The camera binds the app's camera service (the manifest routes its action there) for its
        // settings.
        Intent bind = new Intent(MagicCameraAppService.class.getName()).setPackage(app.getPackageName());
        MultiShotCameraService service = Robolectric.buildService(MultiShotCameraService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MultiShotCameraService.class), service.onBind(bind));
        MagicCameraActivity shooting = Robolectric.buildActivity(MagicCameraActivity.class, camera.intent).setup().get();
        assertNotNull("the camera has the service's settings",
                AppStart.waitFor(() -> shooting.getEvernoteAppHelper().isInitialized() ? true : null));

        // The camera hands back the picture it took.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ArrayList<MagicImageResult> shots = new ArrayList<>();
        shots.add(TestDataFactory.createMagicBusinessCardIntent(app, bitmap).getParcelableExtra("MAGIC_IMAGE_RESULT"));
        Intent result = new MagicResultIntent(true, shots, ResultType.values()[0], null).createIntent();
        shadowOf(notes).receiveResult(camera.intent, Activity.RESULT_OK, result);

        // The service has recognitions left for the account: the pictures go to the list to confirm.
        Intent list = AppStart.waitFor(() -> {
            for (Intent i; (i = shadowOf(notes).getNextStartedActivity()) != null; ) {
                if (OcrIdentifyListActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull("the recognition list opens", list);
        OcrIdentifyListActivity identify = Robolectric.buildActivity(OcrIdentifyListActivity.class, list).setup().get();
        // the list sends the picture for recognition; the service's text (the stand-in's: the size it
        // was sent) shows in its row and goes into the note
        String picture = list.getStringArrayListExtra("EXTRA_OCR_IMGS").get(0);
        String text = "picture of " + new File(picture).length() + " bytes";
        ListView rows = identify.findViewById(R.id.ocr_identify_list);
        assertNotNull("recognised", AppStart.waitFor(() -> String.valueOf(rows.getAdapter().getItem(0)).startsWith(text) ? text : null));
        identify.findViewById(R.id.ocr_identify_confirm).performClick();

        Long notesWithImage = AppStart.waitFor(() -> {
            long n = count("SELECT count(*) FROM notes JOIN resources ON notes.guid=resources.note_guid"
                    + " WHERE resources.mime LIKE 'image/%'");
            return n > 0 ? n : null;
        });
        assertEquals("the picture is stored as a note's image; notes: " + count("SELECT count(*) FROM notes")
                + ", resources: " + count("SELECT count(*) FROM resources"), Long.valueOf(1), notesWithImage);
        // in the chosen notebook (the account's default), the picture with its own width and height
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT notes.notebook_guid,"
                + " resources.width, resources.height FROM notes JOIN resources ON notes.guid=resources.note_guid", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(account.info().getDefaultNotebook(), c.getString(0));
            assertEquals(bitmap.getWidth() + "x" + bitmap.getHeight(), c.getInt(1) + "x" + c.getInt(2));
        }
        String guid = query("SELECT note_guid FROM resources", null);
        assertNotNull("the recognised text is in the note", AppStart.waitFor(() -> enml(account, guid).contains("<div>" + text) ? guid : null));

        // A web address shared to the clipper: its button opens the panel's options (full article
        // ticked, the default notebook named); tapped again it closes them, and the panel clips the
        // full page after a moment, into a web-clip note of that address in the default notebook.
        String url = "https://example.com/recipes/bread";
        Intent clip = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        ClipActivity clipper = Robolectric.buildActivity(ClipActivity.class, clip.setClass(home, ClipActivity.class)).setup().get();
        View button = AppStart.waitFor(() -> clipper.findViewById(R.id.clip_elephant));
        AppStart.tap(button);
        TextView notebook = clipper.findViewById(R.id.clip_notebook_text);
        assertNotNull("options with the notebook", AppStart.waitFor(() -> notebook.isShown() && notebook.length() > 0 ? true : null));
        assertTrue(((CheckBox) clipper.findViewById(R.id.clip_checkbox)).isChecked());
        AppStart.tap(button);
        String clipped = AppStart.waitFor(() -> query("SELECT notebook_guid FROM notes WHERE source='web.clip' AND source_url=?", url));
        assertEquals("the clip is stored in the default notebook", account.info().getDefaultNotebook(), clipped);

        // A selection shared as HTML with its page's title becomes a note of that title.
        Intent html = new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TITLE, "Bread at home")
                .putExtra(Intent.EXTRA_TEXT, "<b>Knead for ten minutes</b>");
        Robolectric.buildActivity(NewNoteActivity.class, html.setClass(home, NewNoteActivity.class)).setup();
        assertNotNull("a note titled as the shared page", AppStart.waitFor(() -> query("SELECT guid FROM notes WHERE title=?", "Bread at home")));
    }

    private static String enml(BaseAccount account, String guid) {
        try {
            return new String(Files.readAllBytes(new File(account.fileHelper().getContentPath(guid, false, false, false)).toPath()),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static MainActivity notesHome(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClass(from, URIBrokerActivity.class);
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        AppStart.waitFor(() -> shadowOf(from).getNextStartedActivity());
        MainActivity notes = AppStart.started(from, MainActivity.class);
        AppStart.idle(500);
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
        return notes;
    }

    /** The dialog in front once it shows this message. */
    static Dialog dialogSaying(String message) {
        Dialog shown = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(android.R.id.message);
            return text != null && message.contentEquals(text.getText()) ? d : null;
        });
        assertNotNull("dialog saying " + message + "; shown: " + ShadowDialog.getShownDialogs(), shown);
        return shown;
    }

    private static String query(String sql, String arg) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, arg == null ? null : new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static long count(String sql) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
