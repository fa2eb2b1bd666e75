/*
 * Base delegate that starts from the constructor value. Each set stores the new value first and
 * then calls afterChange with the property, the old value and the new one. Subclasses therefore
 * see the updated state, and the callback runs even when the value is unchanged.
 */
package app.property2

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(
    initialValue: V,
) : ObservableDelegate<Any?, V> {

    private var value: V = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        this.value = value
        afterChange(property, oldValue, value)
    }

    protected abstract fun afterChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V
    )
}
