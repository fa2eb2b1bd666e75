/*
 * A delegated property with a setter taking a receiver and a value.
 */
package reflect

import functional.Function2

interface MutableProperty<T, V> : DelegatedProperty<T, V>, Property<V> {

    val setter: Setter<T, V>

    interface Setter<T, V> : Function2<T, V, Unit>, Method2<V>
}
