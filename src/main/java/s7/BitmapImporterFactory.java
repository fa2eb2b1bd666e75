package s7;

import android.content.Context;

import app.imaging.BitmapImporter;
import app.imaging.ContentBitmapImporter;

/**
 * Makes the importer that reads images through the content resolver.
 */
public class BitmapImporterFactory {

    private final Context mContext;

    public BitmapImporterFactory(Context context) {
        mContext = context;
    }

    public BitmapImporter create() {
        return new ContentBitmapImporter(mContext);
    }
}
