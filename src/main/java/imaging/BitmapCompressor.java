package imaging;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Shrinks bitmaps for small list icons.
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
}
