/*
 * A callable property that reports whether it is lateinit or const.
 */
package reflect

interface Property<V> : Callable2<V> {

    val isLateinit: Boolean

    val isConst: Boolean

    interface Accessor<V> : Function<V>
}
