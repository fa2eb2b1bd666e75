/*
 * Property delegate that keeps a typed value in SharedPreferences. The key and serializer
 * factories each run once, on first access. Every get and set then reads or writes storage through
 * the serializer, without caching the value.
 */
package app.broadcast

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class DelegatedPreference<T>(
    private val preferences: SharedPreferences,
    key: () -> String,
    serializer: () -> PreferenceSerializer<T>
) : ReadWriteProperty<Any?, T> {

    private val keyLazy = lazy(key)
    private val serializerLazy = lazy(serializer)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        serializerLazy.value.readValue(preferences, keyLazy.value)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        serializerLazy.value.writeValue(preferences, keyLazy.value, value)
    }
}
