/*
 * A three-argument callable, contravariant in its parameters and covariant in its result.
 */
package functional

import marker.FunctionMarker

interface Function3<in P1 : Any?, in P2 : Any?, in P3 : Any?, out R : Any?> : FunctionMarker<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
