package com.evernote.android.multishotcamera.magic.task;

import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Puts camera results into the device's shared picture album.
 */
public final class AddToGalleryTask {

    /** Folder of the album inside the shared pictures directory. */
    private static final String ALBUM_NAME = "MultiShotCamera";

    private AddToGalleryTask() {
    }

    /** The album folder, created if missing. */
    @NonNull
    public static File getAlbumStorageDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }
}
