/*
 * Adds a setValue operator to the read-only delegate contract, so implementations can back var
 * properties as well.
 */
package app.property2

import kotlin.reflect.KProperty

interface ObservableDelegate<T, V> : ReadOnlyProperty<T, V> {

    override operator fun getValue(thisRef: T, property: KProperty<*>): V

    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
