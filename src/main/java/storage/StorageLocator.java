package storage;

import android.content.Context;

import java.io.File;

/**
 * Picks the folder for the app's files: the app's external files folder when external storage is
 * mounted, else the private files folder.
 */
public final class StorageLocator {
    private static final StorageLocator INSTANCE = new StorageLocator();

    private StorageLocator() {
    }

    public static StorageLocator getInstance() {
        return INSTANCE;
    }

    /** The external files folder, or null when there is no usable external storage. */
    public File getPrimaryDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** The private files folder, always present. */
    public File getFallbackDir(Context context) {
        return context.getFilesDir();
    }
}
