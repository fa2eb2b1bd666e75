/*
 * Callback that receives a single Boolean result.
 */
package com.obnevio.clipper

interface BooleanCallback {
    fun onResult(value: Boolean)
}
