package s7;

import android.content.Context;

import java.io.File;

import r7.ExternalStorage;

/**
 * Gives the markup working directory: "markup" under the app's external files directory, or
 * under its internal files directory when no external storage is mounted.
 */
public class ExternalStorageFactory {

    private final Context mContext;

    public ExternalStorageFactory(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public ExternalStorage create() {
        return () -> {
            File base = mContext.getExternalFilesDir(null);
            if (base == null) {
                base = mContext.getFilesDir();
            }
            File dir = new File(base, "markup");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        };
    }
}
