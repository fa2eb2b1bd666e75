package com.evernote.android.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Checks whether reading a uri handed to the app needs a runtime permission it does not hold.
 */
public final class PermissionHelper {

    /** The uri lies on shared storage: READ_EXTERNAL_STORAGE ({@link Permission#STORAGE}) is needed. */
    public static final int TYPE_STORAGE = 1;

    private PermissionHelper() {
    }

    /**
     * @param type which permission group to check, {@link #TYPE_STORAGE}
     * @return true when reading {@code uri} needs that permission and it is not granted
     */
    public static boolean needsPermission(Context context, @Nullable Uri uri, int type) {
        if (uri == null || type != TYPE_STORAGE) {
            return false;
        }
        if (!isOnSharedStorage(context, uri)) {
            return false;
        }
        return !PermissionManager.init(context).hasPermission(Permission.STORAGE);
    }

    /** A file:// uri (or a plain path) outside the app's private folders. */
    static boolean isOnSharedStorage(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        String canonical = canonical(new File(path));
        // The app's own folders, internal and external, can be read without a permission.
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.getParentFile() != null
                && canonical.startsWith(canonical(filesDir.getParentFile()))) {
            return false;
        }
        File[] externalDirs = context.getExternalFilesDirs(null);
        if (externalDirs != null) {
            for (File dir : externalDirs) {
                File appDir = dir == null ? null : dir.getParentFile();
                if (appDir != null && canonical.startsWith(canonical(appDir))) {
                    return false;
                }
            }
        }
        File external = Environment.getExternalStorageDirectory();
        return external == null || canonical.startsWith(canonical(external)) || canonical.startsWith("/sdcard")
                || canonical.startsWith("/storage") || canonical.startsWith("/mnt");
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }
}
