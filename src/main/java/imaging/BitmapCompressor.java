package imaging;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks bitmaps for small list icons and encodes bitmaps to bytes.
 */
public final class BitmapCompressor {

    private BitmapCompressor() {
    }

    /**
     * A size x size copy of the bitmap's centre (scaled, then cropped to a square); null stays
     * null.
     */
    public static Bitmap compress(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /**
     * @return the bitmap encoded in the format at the quality (0-100)
     */
    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
