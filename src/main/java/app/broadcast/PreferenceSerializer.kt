/*
 * Contract for reading and writing one typed value under a SharedPreferences key.
 */
package app.broadcast

import android.content.SharedPreferences

interface PreferenceSerializer<T> {

    fun readValue(preferences: SharedPreferences, key: String): T

    fun writeValue(preferences: SharedPreferences, key: String, value: T)
}
