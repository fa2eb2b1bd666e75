package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.util.Collections;
import ocr.OcrManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import start.AppStart;

/**
 * Capture rules of the text-recognition button: a device without a camera picks from the album;
 * without the camera permission the program asks for it and opens no camera; backing out of the
 * camera recognises nothing; a basic account whose recognitions are used up (the service's 11429)
 * is offered the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {

    @Test
    public void cameraPermissionAndRecognitionLimit() {
        MainActivity notes = CameraJobTest.notesHome(signedIn());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        tapOcr(notes);
        assertEquals(AlbumActivity.class.getName(), next(notes).intent.getComponent().getClassName());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        tapOcr(notes);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(notes).intent.getAction());
        for (IntentForResult i; (i = shadowOf(notes).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no camera without its permission", MagicCameraActivity.class.getName(),
                    i.intent.getComponent() == null ? null : i.intent.getComponent().getClassName());
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(notes).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapOcr(notes);
        IntentForResult camera = next(notes);
        assertEquals(MagicCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // backing out of the camera returns no data: nothing is recognised and nothing fails
        shadowOf(notes).receiveResult(camera.intent, android.app.Activity.RESULT_CANCELED, null);

        OcrManager.getInstance().handleOcrResultCode(11429, Collections.singletonList("shot.jpg"), false);
        CameraJobTest.dialogSaying(notes.getString(R.string.ocr_dialog_basic_reached_message));
    }

    private static android.app.Activity signedIn() {
        android.app.Activity home = AppStart.taskHome();
        AppStart.signIn("reader");
        return home;
    }

    /** Taps the text-recognition button (taps closer than 300 ms apart are dropped). */
    private static void tapOcr(MainActivity notes) {
        AppStart.idle(400);
        notes.findViewById(R.id.icon_home_header_ocr).performClick();
    }

    private static IntentForResult next(MainActivity notes) {
        IntentForResult next = AppStart.waitFor(() -> shadowOf(notes).getNextStartedActivityForResult());
        assertNotNull("a screen opens", next);
        return next;
    }
}
