package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.sync.SyncTask;

import logging.Logger2;

import org.json.JSONObject;

/**
 * Helper class to save/retrieve {@link SyncTask}s to SharedPreferences
 */
public class SyncTaskStore {

    protected static final Logger2 logger = new Logger2(SyncTaskStore.class.getSimpleName(), null);

    public static SharedPreferences getSyncTaskPreferences(Context context) {
        return context.getSharedPreferences("PREF_SYNC_TASKS", Context.MODE_PRIVATE);
    }

    /**
     * Increments the SharedPreferences count key for a SyncTask
     *
     * @param syncTask the SyncTask
     * @return the (pre-incremented) count for the SyncTask in SharedPreferences
     */
    public static int incrementAndGetCount(Context context, SyncTask syncTask) {
        final SharedPreferences syncTaskPref = getSyncTaskPreferences(context);
        final String prefKey = syncTask.getClass().getName() + "_count";
        final int count = syncTaskPref.getInt(prefKey, 0);
        syncTaskPref.edit().putInt(prefKey, count + 1).apply();
        logger.debug("incrementAndGetCount(): Increment SyncTask " + syncTask.getClass().getName() +
                " count to " + (count + 1), null);
        // This returns the value before the increment: the first call returns 0 and stores 1.
        return count;
    }

    /**
     * Remove the SyncTask from the SharedPreferences
     *
     * @param syncTask the SyncTask to remove
     */
    public static void removeSyncTask(Context context, SyncTask syncTask) {
        logger.debug("removeSyncTask(): Removing " + syncTask.getStringId(), null);
        getSyncTaskPreferences(context).edit().remove(syncTask.getStringId()).apply();
    }

    /**
     * Saves the SyncTask's arguments
     *
     * @param syncTask the SyncTask to save
     */
    public static void saveSyncTask(Context context, SyncTask syncTask) {
        final JSONObject args = syncTask.convertArgsToJSON();
        logger.debug("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried(), null);
        getSyncTaskPreferences(context).edit().putString(syncTask.getStringId(), args.toString()).apply();
    }
}
