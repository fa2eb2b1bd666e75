/*
 * Static helpers store booleans and strings in a SharedPreferences file named
 * "ObneVioSharedWithoutAccountPrefs". Writes use apply(), which updates the in-memory map at once
 * and saves to disk in the background, so a read right after a put sees the new value. getPrefs
 * opens the file once and caches it, using whichever Context reaches it first.
 */
package com.obnevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 与账号无关的 SharedPreferences 存储（ObneVioSharedWithoutAccountPrefs）。
 */
public class NoAccountPrefs
{

    public static void putBoolean(Context c, String key, boolean value)
    {
        SharedPreferences.Editor ed = getPrefs(c).edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    public static boolean getBoolean4(Context c, String key, boolean defVal)
    {
        return getPrefs(c).getBoolean(key, defVal);
    }

    public static void putString(Context c, String key, String value)
    {
        SharedPreferences.Editor ed = getPrefs(c).edit();
        ed.putString(key, value);
        ed.apply();
    }

    public static String getString4(Context c, String key)
    {
        // A missing key reads as "", not null; getStringWithDefault lets a caller pass its own
        // fallback instead.
        return getPrefs(c).getString(key, "");
    }


    private static SharedPreferences prefs;

    /**
     * The file name "ObneVioSharedWithoutAccountPrefs" is kept apart from the account-scoped
     * store, so ObneVioPrefs.clear() leaves these values untouched.
     */
    private static SharedPreferences getPrefs(Context c)
    {
        if (prefs == null) {
            synchronized (NoAccountPrefs.class) {
                if (prefs == null) {
                    prefs = c.getSharedPreferences("ObneVioSharedWithoutAccountPrefs",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static String getStringWithDefault(Context c, String key, String defVal)
    {
        return getPrefs(c).getString(key, defVal);
    }

}
