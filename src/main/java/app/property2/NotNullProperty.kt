/*
 * Delegate whose value starts as null. A read before any set throws IllegalStateException naming
 * the property, and each set replaces the value without notifying anyone.
 */
package app.property2

import kotlin.reflect.KProperty

internal class NotNullProperty<T : Any> : ObservableDelegate<Any?, T> {

    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value == null) {
            throw IllegalStateException("Property ${property.name} should be initialized before get." )
        }
        return value!!
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
