package com.obnevio.velvitra.request

import io.reactivex.functions.BiFunction

/**
 * Zips the session with the list of client space guids so a single mapper receives both.
 */
internal object SessionGuidsPairCombiner : BiFunction<Any, Any, Any> {
    override fun apply(o1: Any, o2: Any) = Pair<Any, Any>(o1 as String, o2 as List<*>)
}
