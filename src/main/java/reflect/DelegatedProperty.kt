/*
 * A property that can be called as a function from receiver T to V.
 */
package reflect

import kotlin.jvm.functions.Function1 as ValuesInitializer
interface DelegatedProperty<T, V> : Property<V>, ValuesInitializer<T, V> {

    val getter: Getter<T, V>

    fun getDelegate(receiver: T): Any?

    interface Getter<T, V> : Property.Accessor<V>, ValuesInitializer<T, V>
}
