package bundleargs

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Bundle extension property stored under the property's name: [get] and [put] read and write
 * the typed value; an absent key reads as [defaultValue], and setting null removes the key.
 */
abstract class BundleArgument<T : Any>(private val defaultValue: T?) : ReadWriteProperty<Bundle, T?> {

    abstract fun get(bundle: Bundle, key: String): T?

    abstract fun put(bundle: Bundle, key: String, value: T)

    override fun getValue(thisRef: Bundle, property: KProperty<*>): T? =
        if (thisRef.containsKey(property.name)) get(thisRef, property.name) else defaultValue

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T?) {
        if (value == null) {
            thisRef.remove(property.name)
        } else {
            put(thisRef, property.name, value)
        }
    }
}
