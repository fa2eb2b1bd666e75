/*
 * Decodes an image from a content URI into a bitmap whose longer side is at most 2048 pixels,
 * turned upright according to its EXIF orientation. importBitmap first reads only the dimensions.
 * It then decodes the full-resolution image in horizontal strips of about 1 MB with a region
 * decoder. Each strip is drawn scaled, rotated and shifted onto one preallocated canvas, so the
 * whole original is never held in memory at once. Subclasses supply only the Context whose
 * resolver opens every stream.
 */
package app.imaging;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import app.core.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseBitmapImporter implements BitmapImporter {

  /**
   * Opens each of the three separate streams used per import (bounds, orientation, pixels); set
   * once in the constructor.
   */
  protected ContentResolver mResolver = null;

  public BaseBitmapImporter(Context context) {
    this.mResolver = context.getContentResolver();
  }

  public Bitmap importBitmap(Uri uri) throws IOException {
    // First decode with inJustDecodeBounds=true to check dimensions

    Options options = new Options();
    options.inPreferredConfig = Config.ARGB_8888;
    options.inJustDecodeBounds = true;
    decodeImageBounds(uri, options);
    options.inScaled = false;
    options.inJustDecodeBounds = false;

    // Scale factor that fits the longer side into 2048 pixels without ever enlarging; e.g. a
    // 4000x3000 image gives 2048 / 4000 = 0.512.
    float ratio = 2048f / ((float) Math.max(options.outWidth, options.outHeight));
    if (ratio > 1) {
      ratio = 1;
    }
    // A fresh stream is needed because the bounds decode consumed and closed its own.
    InputStream stream = this.mResolver.openInputStream(uri);
    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);

    // inPreferredConfig was set to ARGB_8888 above, so the 4-bytes-per-pixel branch is the one
    // taken here.
    Config config = options.inPreferredConfig;
    int bytesPerPixel = 0;
    if (config == Config.ARGB_8888) {
      bytesPerPixel = 4;
    } else if (config == Config.RGB_565) {
      bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.RGB_565) / 8;
    } else {
      throw new IllegalArgumentException("Can't calculate size for format");
    }
    // Rows decoded per strip, so that one strip takes about 1 MB
    int maxLines = 1024 * 1024 / (options.outWidth * bytesPerPixel);
    Rect rect = null;

    try {
      ExifOrientation orientation = ExifOrientation.readFrom(this.mResolver, uri);
      int rotation = orientation.getRotation();
      // Target size swaps source width and height for 90 and 270 degree rotations and rounds to
      // the nearest pixel; 4000x3000 at 0.512 gives 2048x1536 unrotated and 1536x2048 when rotated
      // by 90.
      int targetHeight =
          (int) (((orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
              || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
              ? options.outWidth
              : options.outHeight) * ratio + 0.5f);
      int targetWidth =
          (int) (((orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
              || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
              ? options.outHeight
              : options.outWidth) * ratio + 0.5f);
      // Strip height in source rows; for a 4000-pixel-wide image, 1048576 / 16000 = 65 rows.
      int widthIterator = maxLines;
      int imageHeight = options.outHeight;
      int imageWidth = options.outWidth;
      // Rotating about the origin moves the drawing into negative coordinates, and these offsets
      // shift it back: 90 maps (x, y) to (-y, x) and needs +targetWidth, 270 maps it to (y, -x)
      // and needs +targetHeight, and 180 needs both.
      int xOffset = (orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
          || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180)
              ? targetWidth
              : 0;
      int yOffset = (orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180
          || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
              ? targetHeight
              : 0;
      // Height of one strip after scaling, e.g. 65 * 0.512 = 33.28; it advances the vertical
      // drawing position from strip to strip.
      float scale = widthIterator * ratio;
      Paint paint = new Paint();
      float top = 0F;

      rect = new Rect();
      Matrix matrix = new Matrix();
      Bitmap bitmap = BitmapLoader
          .allocateBitmap("OverGingerbreadBitmapImporter", targetWidth, targetHeight,
              options.inPreferredConfig);
      Canvas canvas = new Canvas(bitmap);
      // This bound lets bitmapTop run one strip past imageHeight, so the final partial strip is
      // still decoded.
      int minHeight = imageHeight + widthIterator;

      // Decode the image in horizontal strips and draw each one scaled and rotated
      for (int bitmapTop = widthIterator; bitmapTop < minHeight; bitmapTop += widthIterator) {
        // The last strip is clipped to the image bottom; for a height of 3000 with 65-row strips
        // it covers rows 2990 to 3000.
        if (bitmapTop > imageHeight) {
          rect.set(0, bitmapTop - widthIterator, imageWidth, imageHeight);
        } else {
          rect.set(0, bitmapTop - widthIterator, imageWidth, bitmapTop);
        }

        Bitmap bitmapx = decoder.decodeRegion(rect, options);

        if (bitmapx != null) {
          // Order matters: scale the strip, move it down to its scaled position in the unrotated
          // image, rotate the whole image about the origin, then shift it back into the visible
          // area.
          matrix.reset();
          matrix.setScale(ratio, ratio);
          matrix.postTranslate(0, top);
          matrix.postRotate(rotation);
          matrix.postTranslate(xOffset, yOffset);
          canvas.drawBitmap(bitmapx, matrix, paint);
          // Each strip is freed right after drawing, so only one strip's pixels are held besides
          // the output bitmap.
          bitmapx.recycle();
          bitmapx = null;
        }

        // top advances even when a strip decodes to null, so later strips keep their positions.
        top += scale;
      }
      return bitmap;
    } finally {
      decoder.recycle();
      stream.close();
    }
  }

  /**
   * Fills options.outWidth and outHeight without allocating pixels, because the caller set
   * inJustDecodeBounds; it uses its own stream and closes it afterwards.
   */
  private void decodeImageBounds(Uri uri, Options options) throws IOException {
    InputStream nis = this.mResolver.openInputStream(uri);
    BitmapFactory.decodeStream(nis, new Rect(0, 0, 0, 0), options);
    nis.close();
  }

}
