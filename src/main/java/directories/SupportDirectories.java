package directories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * The app's cache folders: the primary one on shared (external) storage, which is missing while
 * that storage is not mounted, and the secondary one in internal storage, which always exists.
 */
public final class SupportDirectories {

    private static final SupportDirectories INSTANCE = new SupportDirectories();

    private SupportDirectories() {
    }

    public static SupportDirectories getInstance() {
        return INSTANCE;
    }

    /** The cache folder on shared storage, or null when that storage is not available. */
    @Nullable
    public File getPrimaryCacheDir(@NonNull Context context) {
        return context.getExternalCacheDir();
    }

    /** The cache folder in the app's internal storage. */
    @NonNull
    public File getSecondaryCacheDir(@NonNull Context context) {
        return context.getCacheDir();
    }
}
