package app.broadcast

import android.content.SharedPreferences

import to.e_2

import wo.i_2

/**
 * Property delegate whose key and serializer are built on first access, then reused.
 */
class DelegatedPreference<T>(
    private val preferences: SharedPreferences,
    key: () -> String,
    serializer: () -> PreferenceSerializer<T>
) : e_2<Any?, T> {

    private val keyLazy = lazy(key)
    private val serializerLazy = lazy(serializer)

    /**
     * Every read goes to the preferences; no value is cached here.
     */
    override fun a(thisRef: Any?, property: i_2<*>): T =
        serializerLazy.value.readValue(preferences, keyLazy.value)

    override fun b(thisRef: Any?, property: i_2<*>, value: T) {
        serializerLazy.value.writeValue(preferences, keyLazy.value, value)
    }
}
