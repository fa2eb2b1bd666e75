/*
 * Reads and writes string values in the app's default shared preferences, where a missing key
 * reads back as an empty string.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.Evernote;

public class PreferenceHelper {
  public static String getStringPreference(Context context, String key) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    return sp.getString(key, "");
  }

  public static void putStringPreference(Context context, String value, String key) {
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(key, value);
    // commit writes synchronously, so the value is stored before this returns.
    editor.commit();
  }
  
  public static void saveUpgradeToPremiumAction(String value) {
    // Argument order is value, then key.
    PreferenceHelper.putStringPreference(Evernote.getAppContext(), value, "action.tracker.upgrade_to_premium");
  }
}
