package sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;
import app.auth.Note;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.TestDataFactory;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.MultiShotCameraService;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Supplier;
import note.editing.EditSessionManager;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import signin.SignInJobTest;
import start.AppStart;

/**
 * Notes go up and come down: signed in, a picture note (the camera's) and a text note are written
 * and a third note is deleted; the sync takes them up (the service holds the picture's bytes and
 * the deleted note inactive). Signed out (the account's data wiped) and in again, the sign-in's
 * sync brings the notes back, the picture note with its picture (the same bytes, once opened) and
 * the deleted note in the trash; a quick note saved right after is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class NotesComeBackJobTest {

    @Test
    public void notesGoUpAndComeBackAfterSigningInAgain() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("roundtrip");
        AppStart.defaultNotebook(account); // brought by the sign-in's sync
        String picture = pictureNote(notesHome(home), account);
        byte[] bytes = Files.readAllBytes(resourceFile(account, picture).toPath());
        String plain = write(home, account, "Call the plumber");
        String deleted = write(home, account, "Old list");
        NewNoteActivity opened = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(home, NewNoteActivity.class).putExtra("NOTE_GUID", deleted)).setup().get();
        CeNoteFragment note = (CeNoteFragment) opened.getMainFragment();
        EditorPage.loaded(note);
        AppStart.menuItem(opened.findViewById(R.id.toolbar), "Delete"); // the editor's toolbar menu
        assertNotNull("deleted", AppStart.waitFor(() -> "0".equals(value(account, "SELECT is_active FROM notes WHERE guid=?", deleted)) ? true : null));

        // The sync takes all up: the picture with its bytes, the deleted note inactive.
        SyncService.startSync(null, "pull to refresh");
        assertNotNull("all uploaded", AppStart.waitFor(() -> "0".equals(value(account,
                "SELECT count(*) FROM notes WHERE dirty=1 OR usn=0", null))
                && "0".equals(value(account, "SELECT count(*) FROM resources WHERE dirty=1 OR usn=0", null)) ? true : null));
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        Note held = session.getNote(session.getSyncConnection(), picture, false, true, false, false);
        assertArrayEquals("the service holds the picture", bytes, held.getResources().get(0).getData().getBody());
        assertFalse("the service holds the deleted note in its trash",
                session.getNote(session.getSyncConnection(), deleted, false, false, false, false).isActive());

        // Signed out (the account's data wiped) and in again: the sign-in's sync brings the notes back.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        SignInJobTest.signOut(home);
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, new Intent("com.obnevio.action.LOG_IN")
                .putExtra("username", "roundtrip@example.com").putExtra("password", AppStart.PASSWORD));
        BaseAccount again = AppStart.waitFor(() -> AppComponents.accountManager().hasActiveAccount()
                ? AppComponents.accountManager().getActiveAccount() : null);
        assertNotNull("signed in again", again);
        assertNotNull("the notes come back", AppStart.waitFor(() -> "3".equals(value(again, "SELECT count(*) FROM notes", null)) ? true : null));
        assertEquals("1", value(again, "SELECT is_active FROM notes WHERE guid=?", plain));
        assertEquals("in the trash", "0", value(again, "SELECT is_active FROM notes WHERE guid=?", deleted));
        NewNoteActivity reopened = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(home, NewNoteActivity.class).putExtra("NOTE_GUID", picture)).setup().get();
        EditorPage.loaded((CeNoteFragment) reopened.getMainFragment());
        // the page shows the picture: the provider's file of the resource's data (fetched when the device lacks it)
        String resource = value(again, "SELECT guid FROM resources WHERE note_guid=?", picture);
        String file = again.fileHelper().getFilePath(Uri.withAppendedPath(ProviderContract.ResourcesUris.RESOURCES_URI, resource + "/data"), "r");
        assertArrayEquals("the picture comes back", bytes, Files.readAllBytes(new File(file).toPath()));
        reopened.finish();

        // A quick note from the quick-note notification (turned on as its setting does) right after the sign-in is stored.
        NotificationUtil.updateQuickNoteNotification(home, true);
        Intent quick = shadowOf(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2).contentIntent).getSavedIntent();
        QuickNoteDialogActivity dialog = Robolectric.buildActivity(QuickNoteDialogActivity.class, quick).setup().get();
        AppStart.tap(dialog, R.id.title);
        ((TextView) dialog.findViewById(R.id.title)).setText("Right after");
        AppStart.tap(dialog, R.id.message);
        ((TextView) dialog.findViewById(R.id.message)).setText("signing in");
        AppStart.tap(dialog, R.id.positiveButton);
        assertNotNull("quick note stored", AppStart.waitFor(() -> value(again, "SELECT guid FROM notes WHERE title=?", "Right after")));
    }

    /** Signed in, the notes link opens the notes home. */
    static MainActivity notesHome(TaskHomeActivity home) {
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClass(home, URIBrokerActivity.class);
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity());
        return AppStart.started(home, MainActivity.class);
    }

    /** A picture from the notes home's camera (text recognition), confirmed: the note's guid once stored. */
    static String pictureNote(MainActivity notes, BaseAccount account) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ArrayList<MagicImageResult> shots = new ArrayList<>();
        shots.add(TestDataFactory.createMagicBusinessCardIntent(RuntimeEnvironment.getApplication(), bitmap)
                .getParcelableExtra("MAGIC_IMAGE_RESULT"));
        shoot(notes, shots);
        String guid = AppStart.waitFor(() -> value(account, "SELECT note_guid FROM resources WHERE mime LIKE 'image/%'", null));
        assertNotNull("picture note stored", guid);
        return guid;
    }

    /** Takes these shots with the notes home's camera (text recognition) and confirms them. */
    public static void shoot(MainActivity notes, ArrayList<MagicImageResult> shots) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        notes.findViewById(R.id.icon_home_header_ocr).performClick();
        IntentForResult camera = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivityForResult());
        Intent bind = new Intent(MagicCameraAppService.class.getName()).setPackage(app.getPackageName());
        MultiShotCameraService service = Robolectric.buildService(MultiShotCameraService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MultiShotCameraService.class), service.onBind(bind));
        MagicCameraActivity shooting = Robolectric.buildActivity(MagicCameraActivity.class, camera.intent).setup().get();
        AppStart.waitFor(() -> shooting.getEvernoteAppHelper().isInitialized() ? true : null);
        shadowOf(notes).receiveResult(camera.intent, Activity.RESULT_OK,
                new MagicResultIntent(true, shots, ResultType.values()[0], null).createIntent());
        Intent list = AppStart.waitFor(() -> {
            for (Intent i; (i = shadowOf(notes).getNextStartedActivity()) != null; ) {
                if (OcrIdentifyListActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        Robolectric.buildActivity(OcrIdentifyListActivity.class, list).setup().get().findViewById(R.id.ocr_identify_confirm).performClick();
    }

    /** A note written in the editor (text shared from another app); its guid once stored. */
    static String write(Activity home, BaseAccount account, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        send.setClassName(home, NewNoteActivity.class.getName());
        ActivityController<NewNoteActivity> editor = Robolectric.buildActivity(NewNoteActivity.class, send).setup();
        CeNoteFragment note = (CeNoteFragment) editor.get().getMainFragment();
        return leave(editor, EditorPage.loaded(note), () -> value(account, "SELECT guid FROM notes WHERE guid=?", note.noteGuid) != null);
    }

    /**
     * Back leaves the editor, which the platform then destroys: waits until its note is stored
     * (the check holds) and its editing session ended (the draft's final save is through).
     */
    static String leave(ActivityController<NewNoteActivity> editor, EditorPage page, Supplier<Boolean> stored) {
        String guid = ((CeNoteFragment) editor.get().getMainFragment()).noteGuid;
        editor.get().onBackPressed();
        editor.get().finish();
        editor.pause().stop().destroy();
        assertNotNull("stored", AppStart.waitFor(() -> page.answer() != null && stored.get()
                && !EditSessionManager.getInstance().hasDraft(guid) ? guid : null));
        return guid;
    }

    /** The file of the note's first resource. */
    private static File resourceFile(BaseAccount account, String noteGuid) throws Exception {
        String resource = value(account, "SELECT guid FROM resources WHERE note_guid=?", noteGuid);
        return new File(account.fileHelper().getResourcePathForGuid(resource, false, false));
    }

    static String value(BaseAccount account, String sql, String arg) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, arg == null ? null : new String[] {arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
