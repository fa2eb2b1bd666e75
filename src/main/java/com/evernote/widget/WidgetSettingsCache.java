/*
 * Keeps each widget's settings in one static map keyed by widget id, filled lazily from the
 * per-widget shared preference files and written through on save. Every public method is
 * synchronized on the class, and each read first runs ensureLoaded, which also swaps an invalid
 * account in any cached entry for the active account. The map stays null until loaded, and an
 * empty load leaves it null so the next call reads the disk again.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.AccountUtils;
import com.evernote.util.AppComponents;

import logging.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WidgetSettingsCache {
    protected static final Logger2 log = Logger2.forClass(WidgetSettingsCache.class);

    /**
     * Null means not loaded yet; refreshAll and putSettings load it even when the disk has no
     * widget files.
     */
    private static HashMap<Integer, WidgetSettingsValues> cachedSettings;

    private static boolean ensureLoaded(Context context) {
        if (cachedSettings == null) {
            cachedSettings = new HashMap<Integer, WidgetSettingsValues>();
            loadSettingsFromDisk(context, cachedSettings);
            // No widget files were found, so the map is dropped and later calls retry the disk
            // instead of keeping an empty cache.
            if (cachedSettings.size() == 0) {
                cachedSettings = null;
                return false;
            }
        }

        // Runs on every call, not only after the first load, so an account that became active
        // after loading is picked up.
        for (WidgetSettingsValues values : cachedSettings.values()) {
            refreshAccount(context, values);
        }
        return true;
    }

    public static synchronized Map<Integer, WidgetSettingsValues> getAllSettings(Context context) {
        if (!ensureLoaded(context)) {
            return new HashMap<Integer, WidgetSettingsValues>();
        }
        // The cache map itself is returned, not a copy.
        return cachedSettings;
    }

    public static synchronized WidgetSettingsValues getSettings(Context context, int widgetId) {
        if (!ensureLoaded(context)) {
            return null;
        }

        // Null when no widget has this id.
        WidgetSettingsValues values = cachedSettings.get(widgetId);
        refreshAccount(context, values);
        return values;
    }

    public static synchronized void putSettings(Context context, WidgetSettingsValues values) {
        try {
            // Saved to disk first; if saving throws, the cache is left unchanged and the error is
            // only logged.
            values.save(context);
            if (cachedSettings == null) {
                cachedSettings = new HashMap<Integer, WidgetSettingsValues>();
                loadSettingsFromDisk(context, cachedSettings);
            }
            cachedSettings.put(values.widgetId, values);
        } catch (Exception e) {
            log.error("error while querying for widget settings for widget id=" + values.widgetId, e);
        }
    }

    public static synchronized boolean deleteSettings(Context context, int widgetId) {
        try {
            if (cachedSettings != null) {
                cachedSettings.remove(widgetId);
            }

            // The widget's shared preference file, the same name refreshAccount opens with
            // getSharedPreferences; true is returned only when that file existed and was deleted.
            File f = new File(context.getFilesDir() + "/../shared_prefs/pref_widget_file_" + widgetId + ".xml");
            if (f.exists()) {
                return f.delete();
            }
        } catch (Exception e) {
            log.error("error while deleting settings for widget id=" + widgetId, e);
        }

        return false;
    }

    private static void loadSettingsFromDisk(Context context, HashMap<Integer, WidgetSettingsValues> inputHashMap) {
        try {
            String dirPath = context.getFilesDir() + "/../shared_prefs";
            File dir = new File(dirPath);

            if (dir.exists() && dir.isDirectory()) {
                File[] array = dir.listFiles();
                for (File f : array) {
                    if (f.isFile()) {
                        try {
                            String name = f.getName();
                            if (name.contains("pref_widget_file_")) {
                                // The id sits between the last underscore and ".xml":
                                // "pref_widget_file_901.xml" gives "901.xml", then 901. A piece
                                // that is not a number throws in parseInt, and the catch below
                                // skips that file.
                                int index0 = name.lastIndexOf("_"); // "abc/pref_widget_file_901.xml"
                                if (index0 != -1) {
                                    String temp = name.substring(index0 + 1); // "901.xml"
                                    int index1 = temp.indexOf(".xml");
                                    if (index1 != -1) {
                                        Integer widgetId = Integer.parseInt(temp.substring(0, index1));
                                        WidgetSettingsValues settings = null;
                                        try {
                                            // Settings that fail to load are logged and left out
                                            // of the map.
                                            settings = new WidgetSettingsValues(context, widgetId, 0, 0);
                                        } catch (Exception e) {
                                            log.error("error while querying for widget settings for widget id=" + widgetId, e);
                                        }
                                        if (settings != null) {
                                            inputHashMap.put(widgetId, settings);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            log.error("exception while processing file:" + f.getAbsolutePath(), null);
                        }
                    }
                }
                log.debug("total widget converted = " + inputHashMap.size(), null);
            }
        } catch (Exception e) {
            log.error("error while querying for widget settings for all widgets", e);
        }
    }

    /**
     * Function to refresh the account, if it is a NoOpAccount and now user is logged in
     *
     * @param context - application context
     * @param values  - settings value
     */
    private static void refreshAccount(Context context, WidgetSettingsValues values) {
        if (values != null) {
            // Only an invalid account is replaced, and only while an account is active; the new
            // effective user id is also written under WIDGET_USER_ID in the widget's own
            // preference file.
            if (!values.account.isValid() && AppComponents.accountManager().hasActiveAccount()) {
                log.info("ensureWidgetSettingValues()::id:" +
                        values.widgetId + ", updating from NoOpAccount to current active account", null);
                values.account = AppComponents.accountManager().getActiveAccount();
                SharedPreferences prefs = context.getSharedPreferences(
                        "pref_widget_file_" + values.widgetId, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("WIDGET_USER_ID", AccountUtils.getEffectiveUserId(values.account));
                editor.apply();
            }
        }
    }

    /**
     * Forces every widget whose list type is neither LAST_UPDATED nor LAST_VIEWED to LAST_UPDATED,
     * then saves each entry through putSettings, which can run while this lock is held because
     * Java monitors are reentrant.
     */
    public static synchronized void refreshAll(Context context) {
        if (cachedSettings == null) {
            cachedSettings = new HashMap<Integer, WidgetSettingsValues>();
            loadSettingsFromDisk(context, cachedSettings);
        }

        for (WidgetSettingsValues settings : cachedSettings.values()) {
            if (settings.noteListType != NoteListType.LAST_UPDATED.getId() &&
                    settings.noteListType != NoteListType.LAST_VIEWED.getId()) {
                settings.noteListType = NoteListType.LAST_UPDATED.getId();
            }
            putSettings(context, settings);
        }
    }
}
