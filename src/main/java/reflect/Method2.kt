/*
 * A function returning Unit, with its own value type parameter V.
 */
package reflect

interface Method2<V> : Function<Unit>
