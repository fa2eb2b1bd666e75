/*
 * Reads the EXIF orientation tag of an image through its own stream and maps it to a clockwise
 * rotation in degrees. The raw tag stays available, so callers can tell the 90 and 270 cases apart
 * from the others.
 */
package app.imaging;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {
  private int rotation;
  private int orientation;

  public static ExifOrientation readFrom(ContentResolver resolver, Uri uri) throws IOException {
    ExifOrientation orientation = new ExifOrientation();
    ExifInterface exif;
    try (InputStream in = resolver.openInputStream(uri)) {
      exif = new ExifInterface(in);
    }
    // A missing tag counts as normal; mirrored and transposed values also fall through to 0
    // degrees.
    orientation.orientation =
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    if (orientation.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      orientation.rotation = 90;
    } else if (orientation.orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      orientation.rotation = 180;
    } else if (orientation.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      orientation.rotation = 270;
    } else {
      orientation.rotation = 0;
    }
    return orientation;
  }

  public int getOrientation() {
    return this.orientation;
  }

  public int getRotation() {
    return this.rotation;
  }
}
