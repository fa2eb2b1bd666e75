/*
 * Keeps short-lived per-user bitmap files for activities under the user's directory, in
 * TempStateStorage_<scope>/TempActivityStorage_<name>. getInstance3 holds one instance per scope
 * and replaces it when a different user id is requested. Creating an instance deletes that scope's
 * whole folder, so files left by an earlier user or run are gone. A caller gets a folder name from
 * createTempFolder, writes and reads PNGs under that name, and deletes the folder when done.
 */
package com.evernote.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import logging.Logger2;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class TempStorage {

    protected static final Logger2 LOGGER = new Logger2(TempStorage.class.getSimpleName(), null);

    //Defaulf main category. For sub categories use custom StorageScope
    public enum StorageScope {
        MAIN("Main"),
        WIDGETS("Widgets");

        private final String mName;

        StorageScope(String name) {
            mName = name;
        }

        String getName() {
            return mName;
        }
    }

    /**
     * One instance per scope. A call with another userId replaces the instance bound to that
     * scope with one for the new user.
     */
    static Map<StorageScope, TempStorage> instances = null;
    int userId = 0;
    StorageScope scope = null;

    /**
     * Per-instance counter behind folder names, shared by all activities. createTempFolder cycles
     * its suffixes 1, 2, 0, so at most three suffixes per activity class are in use.
     */
    int i = 1;

    private TempStorage(int userId, StorageScope scope) {
        FileUtils2.delete(getStorageFolder2(userId, scope));
        this.userId = userId;
        this.scope = scope;
    }

    private File getTempFolder(String tempFolderName) {
        // Returns null when the user directory cannot be resolved.
        if (getStorageFolder2(userId, scope) != null) {
            return new File(getStorageFolder2(userId, scope), "TempActivityStorage_" + tempFolderName);
        }
        return null;
    }

    /**
     * Returns null for user id 0. Synchronized so that concurrent callers share one map and get
     * one instance per scope.
     */
    public synchronized static TempStorage getInstance3(int userId, StorageScope scope) {
        if (userId == 0) {
            LOGGER.error("getInstance(): userId == 0", null);
            return null;
        }
        if (instances == null)
            instances = new EnumMap<StorageScope, TempStorage>(StorageScope.class);
        TempStorage instance = instances.get(scope);

        if (instance == null || instance.userId != userId) {
            instance = new TempStorage(userId, scope);
            instances.put(scope, instance);
        }
        return instance;
    }

    private static File getStorageFolder2(int userId, StorageScope scope) {
        if (userId != 0) {
            try {
                return new File(AppComponents.file().getUserDir(userId, false), "TempStateStorage_" + scope.getName());
            } catch (FileNotFoundException e) {
                LOGGER.error("getStorageFolder(): error: ", e);
                return null;
            }
        }
        LOGGER.warn("getStorageFolder(): userId == 0", null);
        return null;
    }

    public void deleteTempFolder(String tempFolderName) {
        FileUtils2.delete(getTempFolder(tempFolderName));
    }

    public String createTempFolder(Activity activity) {
        // Example: the first call from an activity class named EditActivity gives
        // "EditActivity_1", and later calls give _2, _0 and _1 again. Any folder already under a
        // reused name is deleted first, so its old files are lost.
        String tempFolderName = activity.getClass().getSimpleName() + "_" + Integer.toString(i++ % 3);
        FileUtils2.delete(getTempFolder(tempFolderName));
        File tempFile = getTempFolder(tempFolderName);
        if (tempFile != null) {
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            return tempFolderName;
        }
        return null;
    }

    public Bitmap readBitmap(String tempFolderName, String imageName) {
        if (getTempFolder(tempFolderName) != null) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // so callers must check for null in either case.
            return BitmapFactory.decodeFile(getTempFolder(tempFolderName).getAbsolutePath() + "/" + imageName + ".png");
        }
        return null;
    }

    public boolean writeBitmap(String tempFolderName, String imageName, Bitmap image) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(getTempFolder(tempFolderName), imageName + ".png"));
            // PNG is lossless, so the quality argument of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            result = true;
        } catch (Exception e) {
            LOGGER.error("writeBitmap error:", e);
        } finally {
            // The stream is flushed and closed even when writing failed. A close error is logged
            // but does not change the result.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    LOGGER.error("writeBitmap closing error:", e);
                }
            }
        }
        return result;
    }

}
