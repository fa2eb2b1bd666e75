/*
 * Wraps one SharedPreferences file, "ObneVioSharedGlobalPrefs", behind static boolean helpers and
 * a clear operation. Every method goes through getPrefs, which opens the file once and caches it.
 * The Context from the first call decides how it is opened, and later contexts are ignored.
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

/**
 * 全局共享的 SharedPreferences 存储（ObneVioSharedGlobalPrefs）。
 */
@SuppressLint("ApplySharedPref")
public class GlobalPreferences
{
    public static void putBoolean(Context c, String key, boolean value)
    {
        SharedPreferences.Editor ed = getPrefs(c).edit();
        ed.putBoolean(key, value);
        // commit() writes to disk synchronously before returning, and its success flag is dropped.
        ed.commit();
    }

    public static boolean getBoolean2(Context c, String key, boolean defVal)
    {
        return getPrefs(c).getBoolean(key, defVal);
    }

    /**
     * 清除掉所有的YinXiangSharedGlobalPrefs中值
     */
    public static void clear()
    {
        try{
            // Evernote.getAppContext() only matters if no earlier call has already opened and
            // cached the file.
            SharedPreferences.Editor ed = getPrefs(Evernote.getAppContext()).edit();
            ed.clear();
            ed.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context c)
    {
        if (prefs == null) {
            synchronized (GlobalPreferences.class) {
                if (prefs == null) {
                    prefs = c.getSharedPreferences("ObneVioSharedGlobalPrefs",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

}
