/*
 * Contract for loading a whole bitmap from a URI.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {

    Bitmap loadBitmap(Context context, Uri bitmapUri) throws Exception;
}
