/*
 * A five-parameter function type with result R; it declares no invoke method.
 */
package functional

import marker.FunctionMarker

interface Function5<in P1 : Any?, in P2 : Any?, in P3 : Any?, in P4 : Any?, in P5 : Any?, out R : Any?> : FunctionMarker<R> {
}
