package app.imaging;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads the image at a URI into a bitmap.
 */
public interface BitmapImporter {
    Bitmap importBitmap(Uri uri) throws IOException;
}
