package delegates

import android.os.Bundle
import kotlin.reflect.KProperty

/**
 * A Bundle extension property stored under the property's name through [getFromBundle] and
 * [putToBundle]. The property may be typed with any subtype of [T]; an absent key reads as
 * [defaultValue], and setting null removes the key.
 */
abstract class BundleProperty<T : Any>(private val defaultValue: T?) {

    abstract fun getFromBundle(bundle: Bundle, key: String): T?

    abstract fun putToBundle(bundle: Bundle, key: String, value: T)

    @Suppress("UNCHECKED_CAST")
    operator fun <V : T?> getValue(thisRef: Bundle, property: KProperty<*>): V {
        val value = if (thisRef.containsKey(property.name)) getFromBundle(thisRef, property.name) else defaultValue
        return value as V
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <V : T?> setValue(thisRef: Bundle, property: KProperty<*>, value: V) {
        if (value == null) {
            thisRef.remove(property.name)
        } else {
            putToBundle(thisRef, property.name, value as T)
        }
    }
}
