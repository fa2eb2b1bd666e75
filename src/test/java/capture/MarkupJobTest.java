package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Image markup: a note's picture opened for markup (as the editor's gallery opens it), turned a
 * quarter and saved, is written to the output the caller named and handed back; the next picture
 * marked up is its own, not the first one's drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = start.ClippedCanvas.class)
public class MarkupJobTest {

    @Test
    public void markedUpImageIsWritten() throws Exception {
        AppStart.taskHome();
        AppStart.signIn("painter");
        // one picture after the other: each session opens and saves its own picture
        assertTurned(150, 90);
        assertTurned(64, 200);
    }

    private static void assertTurned(int width, int height) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + width + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Uri output = DisplayUtils.createTempImageUri(true);
        Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
                .setClass(RuntimeEnvironment.getApplication(), ImageMarkupActivity.class)
                .setDataAndType(Uri.fromFile(picture), "image/*")
                .putExtra("com.evernote.daltetro.EXTRA_OUTPUT", output);
        AppComponents.accountManager().addAccountToIntent(intent, AppComponents.accountManager().getAccount());
        ImageMarkupActivity markup = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        AppStart.waitFor(() -> markup.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE ? true : null);

        shadowOf(markup).clickMenuItem(R.id.rotate_right);
        AppStart.tap(markup, R.id.save); // the action bar's Save
        assertNotNull("markup is saved and closed", AppStart.waitFor(() -> markup.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(markup).getResultCode());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(output.getPath())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("the turned picture is written to the output", height, bounds.outWidth);
        assertEquals(width, bounds.outHeight);
    }
}
