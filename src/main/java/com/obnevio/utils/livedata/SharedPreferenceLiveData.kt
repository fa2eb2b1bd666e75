/*
 * Exposes one SharedPreferences key as LiveData. Becoming active reads the current value, and
 * changes are listened for only while observers are active. Only changes to this exact key are
 * forwarded, and subclasses supply the typed read.
 */
package com.obnevio.utils.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

abstract class SharedPreferenceLiveData<T>(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: T
) : LiveData<T>() {

    private val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, s: String?) {
            if (s == key) {
                dispatchValue(this@SharedPreferenceLiveData, readValue(s, defaultValue))
            }
        }
    }

    override fun onActive() {
        super.onActive()
        // Reading the value here means observers start with the stored value, even if the key
        // never changes afterwards.
        value = readValue(key, defaultValue)
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }

    abstract fun readValue(key: String, defaultValue: T): T

    companion object {
        private fun <T> dispatchValue(data: SharedPreferenceLiveData<T>, value: T) {
            // postValue delivers the value on the main thread, whatever thread the change listener
            // runs on.
            data.postValue(value)
        }
    }
}
