/*
 * Maps a list of string pairs to a new list of their first elements, in order, with duplicates
 * kept; an empty input gives an empty list.
 */
package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.functions.Function

internal object PairListToFirsts : Function<List<Pair<String, String>>, MutableList<String>> {
    override fun apply(dbListWithSpceId: List<Pair<String, String>>): MutableList<String> {
        val velviTraList = mutableListOf<String>()
        dbListWithSpceId.forEach {
            velviTraList.add(it.first)
        }
        return velviTraList
    }
}
