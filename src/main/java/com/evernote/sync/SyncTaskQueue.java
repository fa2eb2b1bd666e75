package com.evernote.sync;

import android.content.SharedPreferences;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.SyncTaskStore;
import com.evernote.util.CrashReporter;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the queue for {@link com.evernote.sync.SyncTask SyncTasks}.
 */
public class SyncTaskQueue {

    protected static final Logger2 LOGGER = new Logger2(SyncTaskQueue.class.getSimpleName(), null);
    /**
     * Contains the queue of SyncTasks to complete.
     */
    private static Set<SyncTask> syncTasks = null;

    /**
     * Add the SyncTask to the SyncTaskQueue queue, so that it is synced and completed. This should be only
     * one of two methods needed within this class to be called to deal with SyncTasks.
     *
     * @param task The SyncTask to send.
     */
    public static void enqueueTask(SyncTask task) {
        // Loads stored tasks first so the new one is not overwritten by a later lazy load.
        loadTasksIfNeeded();
        syncTasks.remove(task);
        syncTasks.add(task);
        SyncTaskStore.saveSyncTask(Evernote.getAppContext(), task);
    }

    private static void loadTasksIfNeeded() {

        if (syncTasks != null) {
            return;
        }

        // Concurrent set, so adding and removing during iteration in runTasks does not throw.
        syncTasks = Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());

        final SharedPreferences preferences = SyncTaskStore.getSyncTaskPreferences(Evernote.getAppContext());

        Map<String, ?> entries = preferences.getAll();
        Iterator<String> keys = entries.keySet().iterator();

        LOGGER.info("initSyncTasks(): Starting... ", null);

        while (keys.hasNext()) {
            String id = keys.next();
            Object syncTaskJSON = entries.get(id);
            if (syncTaskJSON instanceof String) {
                final String stringJson = (String) syncTaskJSON;

                // The stored id is the class name followed by '_' and a counter
                final int index = id.lastIndexOf('_');
                final String className;
                if (index == -1) {
                    className = id;
                } else {
                    className = id.substring(0, index);
                }
                try {
                    final Class<?> taskClass = Class.forName(className);
                    // Stored tasks need a public (JSONObject, String) constructor; without it the
                    // entry is deleted.
                    final Constructor<?> con = taskClass.getConstructor(JSONObject.class, String.class);
                    final Object task = con.newInstance(new JSONObject(stringJson), id);
                    syncTasks.add((SyncTask) task);
                    LOGGER.info("initSyncTasks(): Initialized SyncTask " + ((SyncTask) task).getStringId(), null);
                } catch (final ClassNotFoundException notFound) {
                    LOGGER.error("initSyncTasks(): Class likely removed - Failed to find class: " + className, notFound);
                    // Entries that cannot be restored are deleted so they do not fail on every
                    // start.
                    preferences.edit().remove(id).apply();
                } catch (final NoSuchMethodException noMethod) {
                    LOGGER.error("initSyncTasks(): Failed to find the constructor for class: " + className, noMethod);
                    preferences.edit().remove(id).apply();
                } catch (final JSONException jsonEx) {
                    LOGGER.error("initSyncTasks(): Failed to parse the JSON for class: " + className, jsonEx);
                    preferences.edit().remove(id).apply();
                } catch (Exception e) {
                    LOGGER.error("initSyncTasks(): Other exception for class: " + className, e);
                    preferences.edit().remove(id).apply();
                }
            }
        }
    }

    /**
     * Run the active SyncTasks.
     */
    public static void runTasks() {
        loadTasksIfNeeded();

        // Tasks run one after another on the caller's thread; a throw counts as failure.
        for (final SyncTask task : syncTasks) {

            boolean success = false;

            //Run SyncTask.
            try {
                success = task.runTask();
            } catch (Throwable t) {
                LOGGER.error("runSyncTaskInternal(): SyncTask has failed. " + task.getStringId(), t);
            }

            if (success) {
                // If success is true, that means the SyncTask succeeded!
                LOGGER.info("runSyncTasks(): SyncTask " + task.getStringId() + " has succeeded.", null);
                loadTasksIfNeeded();
                syncTasks.remove(task);
                SyncTaskStore.removeSyncTask(Evernote.getAppContext(), task);
            } else {
                // Otherwise, we need to clean up.
                if (task.getTimesTried() >= 24) {
                    // If we have exceeded the max number of tries for the SyncTask, remove from the queue
                    final String message = "runSyncTasks(): SyncTask " + task.getStringId() + " has exceeded max tries. Destroying...";
                    LOGGER.info(message, null);
                    CrashReporter.reportException(new Exception(message));
                    loadTasksIfNeeded();
                    syncTasks.remove(task);
                    SyncTaskStore.removeSyncTask(Evernote.getAppContext(), task);
                } else {
                    //We try again next time
                    LOGGER.info("runSyncTasks(): SyncTask " + task.getStringId() + " has failed. Scheduling retry.", null);
                    loadTasksIfNeeded();
                    // Re-adding is a no-op for the set; saving persists the new try count.
                    syncTasks.add(task);
                    SyncTaskStore.saveSyncTask(Evernote.getAppContext(), task);
                }
            }
        }
    }
}
