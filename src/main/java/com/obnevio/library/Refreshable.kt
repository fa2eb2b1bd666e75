/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.obnevio.library

interface Refreshable {

    fun refresh()
}
