/*
 * Declares the getValue operator that lets an object back a val property.
 */
package app.property2

import kotlin.reflect.KProperty

interface ReadOnlyProperty<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
