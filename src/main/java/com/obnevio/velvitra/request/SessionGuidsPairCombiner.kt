package com.obnevio.velvitra.request

import xn.c_2

/**
 * Zips the session with the list of client space guids so a single mapper receives both.
 */
internal object SessionGuidsPairCombiner : c_2<Any, Any, Any> {
    override fun apply(o1: Any, o2: Any) = Pair<Any, Any>(o1 as String, o2 as List<*>)
}
