/*
 * Zips a session string with a list of guids into a Pair, the shape SpaceListRequestMapper takes
 * as input.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.BiFunction

internal object SessionGuidsPairCombiner : BiFunction<String, List<String>, Pair<String, List<String>>> {
    override fun apply(o1: String, o2: List<String>) = Pair(o1, o2)
}
