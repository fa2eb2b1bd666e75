/*
 * A callable that takes no arguments and returns an R.
 */
package functional

import marker.FunctionMarker

interface Function0<R : Any?> : FunctionMarker<R>{
    operator fun invoke(): R
}
