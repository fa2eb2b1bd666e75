/*
 * Contract for decoding rectangular parts of an image at a sample size, with an availability
 * check, a size query and release.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {

    boolean isAvailable();

    Point getSize(Context context, Uri bitmapUri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    void recycle();
}
