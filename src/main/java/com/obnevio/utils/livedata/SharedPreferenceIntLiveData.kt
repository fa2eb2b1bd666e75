/*
 * Reads the preference-backed LiveData's key as an Int with getInt, and falls back to the given
 * default when the key is absent.
 */
package com.obnevio.utils.livedata

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences, key: String, defaultValue: Int) :
    SharedPreferenceLiveData<Int>(sharedPrefs, key, defaultValue) {
    override fun readValue(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }
}
