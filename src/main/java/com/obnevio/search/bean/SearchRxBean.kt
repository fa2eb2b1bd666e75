/*
 * Pairs an optional int code, such as SEARCH_SORT, with an untyped payload.
 */
package com.obnevio.search.bean

data class SearchRxBean(
        var code: Int? = null,
        var data: Any? = null
){
    companion object {
        const val SEARCH_SORT = 1
    }
}
