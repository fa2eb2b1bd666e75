/*
 * Casts a string pair to a triple with the same two strings and type 0, which getNotebookSpaceInfo
 * uses to mark a space.
 */
package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.functions.Function

internal object SpaceInfoToTriple: Function<Any, Triple<String, String, Int>> {

    override fun apply(spaceInfo: Any): Triple<String, String, Int>? {
        val pair2 = spaceInfo as Pair<String, String>
        return Triple(pair2.first, pair2.second, 0)
    }
}
