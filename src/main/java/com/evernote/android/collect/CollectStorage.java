/*
 * Keeps Collect's persistent state in two places: a private SharedPreferences file for flags,
 * counters, job ids and the blocked date, and a collect_storage directory under the app's files
 * dir. Every setter writes through apply(), so writes reach the in-memory preferences at once but
 * reach disk in the background. Counters are read and then written back, one key at a time.
 * clearStorage resets both places together.
 */
package com.evernote.android.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

import logging.Logger2;
public class CollectStorage {

    private static final String PREFERENCE_NAME = "collect_prefs";
    private static final String PREF_STORAGE_PERMISSION_TRACKED = "PREF_STORAGE_PERMISSION_TRACKED";
    private static final String PREF_LAST_ATTEMPTED_JOB_ID = "PREF_LAST_ATTEMPTED_JOB_ID";
    private static final String PREF_COLLECT_JOB_RUN_COUNT = "PREF_COLLECT_JOB_RUN_COUNT";
    private static final String PREF_COLLECT_SCREEN_OPENED = "PREF_COLLECT_SCREEN_OPENED";
    private static final String PREF_NOTIFICATION_FLE_COUNT = "PREF_NOTIFICATION_FLE_COUNT";
    private static final String PREF_RECENT_IMAGES_SCAN_REQUIRED = "PREF_RECENT_IMAGES_SCAN_REQUIRED";
    private static final String PREF_NEW_IMAGES_TO_REVIEW_COUNT = "PREF_NEW_IMAGES_TO_REVIEW_COUNT";
    private static final String PREF_SHOW_FLE = "PREF_SHOW_FLE";
    private static final String PREF_COLLECT_BLOCKED_DATE = "PREF_COLLECT_BLOCKED_DATE";
    private static final String PREF_SHOW_NOTIFICATION_FLE = "PREF_SHOW_NOTIFICATION_FLE";

    /**
     * Backing store for every getter and setter below. Missing keys fall back to each getter's own
     * default.
     */
    private final SharedPreferences prefs;
    /**
     * Fixed to files/collect_storage. The directory is not created here; ensureStorageDir or
     * clearStorage creates it.
     */
    private final File storageDir;

    /**
     * Adjusts stored state once per instance. The notification FLE count is set to 2 only when the
     * show flag was explicitly stored as false and the count is still 0. A missing flag defaults
     * to true, so a fresh install never takes this branch.
     */
    CollectStorage(Context context) {
        storageDir = new File(context.getFilesDir(), "collect_storage");
        prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (!prefs.getBoolean(PREF_SHOW_NOTIFICATION_FLE, true)
                && getNotificationFleCount() == 0) {
            setNotificationFleCount(2);
        }
    }

    /**
     * Deletes the directory tree and recreates it empty. A failed mkdirs or an IOException is only
     * logged, and in both cases the preferences are still wiped.
     */
    public void clearStorage() {
        try {
            FileUtils.delete(storageDir);
            if (!storageDir.mkdirs()) {
                Logger2.log("Failed to create new empty storage directory: " + storageDir);
            }
        } catch (IOException error) {
            Logger2.INSTANCE.log(6, null, error, null);
        }
        // Clearing removes every key, so afterwards each getter returns its default, for example
        // -1 from getBlockedDate.
        prefs.edit()
                .clear()
                .apply();
    }

    /**
     * Floors the count at zero. With 0 stored, nothing is written, so the value never goes
     * negative.
     */
    public void decrementNewImagesToReviewCount() {
        int imagesToReviewCount = getNewImagesToReviewCount();
        if (imagesToReviewCount > 0) {
            prefs.edit()
                    .putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, --imagesToReviewCount)
                    .apply();
        }
    }

    /**
     * Returns -1 when no date was ever stored or after clearBlockedDate.
     */
    public long getBlockedDate() {
        return prefs.getLong(PREF_COLLECT_BLOCKED_DATE, -1L);
    }

    /**
     * Return how many times the Collect job has run.
     */
    public int getJobRunCount() {
        return prefs.getInt(PREF_COLLECT_JOB_RUN_COUNT, 0);
    }

    public int getLastAttemptedJobId() {
        // Returns -1 until a job id has been recorded.
        return prefs.getInt(PREF_LAST_ATTEMPTED_JOB_ID, -1);
    }

    public int getNewImagesToReviewCount() {
        return prefs.getInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, 0);
    }

    public int getNotificationFleCount() {
        return prefs.getInt(PREF_NOTIFICATION_FLE_COUNT, 0);
    }

    public File getStorageDir() {
        return storageDir;
    }

    /**
     * Reads the current value and stores it plus one. For example, a stored 3 becomes 4, and a
     * missing key becomes 1.
     */
    public void incrementJobRunCount() {
        int jobRunCount = getJobRunCount();
        prefs.edit()
                .putInt(PREF_COLLECT_JOB_RUN_COUNT, ++jobRunCount)
                .apply();
    }

    public void incrementNewImagesToReviewCount() {
        int imagesToReviewCount = getNewImagesToReviewCount();
        prefs.edit()
                .putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, ++imagesToReviewCount)
                .apply();
    }

    /**
     * Check if Collect is blocked from running.
     */
    public boolean isBlocked() {
        // Depends on the -1 default: an absent date and a stored 0 both count as not blocked. Only
        // a positive value blocks.
        return getBlockedDate() > 0;
    }

    public boolean isScreenOpened() {
        return prefs.getBoolean(PREF_COLLECT_SCREEN_OPENED, false);
    }

    boolean isRecentImagesScanRequired() {
        // Defaults to true, so a scan is requested until something stores false.
        return prefs.getBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, true);
    }

    /**
     * Ensure the storage dir exists
     *
     * @return whether the storage directory exists
     */
    public boolean ensureStorageDir() {
        // Calls mkdirs only when the directory is missing, and returns false when it is absent and
        // cannot be created.
        return storageDir.exists() || storageDir.mkdirs();
    }

    boolean isStoragePermissionTracked() {
        return prefs.getBoolean(PREF_STORAGE_PERMISSION_TRACKED, false);
    }

    /**
     * Removing the key, rather than writing a value, makes getBlockedDate fall back to -1 and
     * isBlocked return false.
     */
    public void clearBlockedDate() {
        prefs.edit()
                .remove(PREF_COLLECT_BLOCKED_DATE)
                .apply();
    }

    public void setBlockedDate(long millis) {
        prefs.edit()
                .putLong(PREF_COLLECT_BLOCKED_DATE, millis)
                .apply();
    }

    public void setScreenOpened(boolean opened) {
        prefs.edit()
                .putBoolean(PREF_COLLECT_SCREEN_OPENED, opened)
                .apply();
    }

    public void setLastAttemptedJobId(int jobId) {
        prefs.edit()
                .putInt(PREF_LAST_ATTEMPTED_JOB_ID, jobId)
                .apply();
    }

    public void setNewImagesToReviewCount(int count) {
        prefs.edit()
                .putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count)
                .apply();
    }

    /**
     * Also used by the constructor to seed the count.
     */
    public void setNotificationFleCount(int count) {
        prefs.edit()
                .putInt(PREF_NOTIFICATION_FLE_COUNT, count)
                .apply();
    }

    void setRecentImagesScanRequired(boolean scanRecent) {
        prefs.edit()
                .putBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, scanRecent)
                .apply();
    }

    public void setShowFle(boolean showFle) {
        prefs.edit()
                .putBoolean(PREF_SHOW_FLE, showFle)
                .apply();
    }

    void setStoragePermissionTracked(boolean tracked) {
        prefs.edit()
                .putBoolean(PREF_STORAGE_PERMISSION_TRACKED, tracked)
                .apply();
    }

    public boolean isShowFle() {
        // Defaults to true when the flag was never stored.
        return prefs.getBoolean(PREF_SHOW_FLE, true);
    }
}
