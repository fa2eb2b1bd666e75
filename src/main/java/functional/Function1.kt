/*
 * A one-argument callable, contravariant in its parameter and covariant in its result.
 */
package functional

import marker.FunctionMarker

interface Function1<in P1 : Any?, out R : Any?> : FunctionMarker<R> {
    operator fun invoke(p1: P1): R
}
