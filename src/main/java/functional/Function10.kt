/*
 * A ten-parameter function type with result R; it declares no invoke method.
 */
package functional

import marker.FunctionMarker

interface Function10<in P1 : Any?, in P2 : Any?, in P3 : Any?, in P4 : Any?, in P5 : Any?, in P6 : Any?, in P7 : Any?, in P8 : Any?, in P9 : Any?, in P10 : Any?, out R : Any?> : FunctionMarker<R> {
}
