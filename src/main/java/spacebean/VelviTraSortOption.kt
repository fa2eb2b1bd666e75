package spacebean

import model.SortOption

/**
 * The sort row at the top of the shared space list (a SortOption, as VelviTraSortAdapter binds it,
 * showing its sort): the sort in use (the list's load mode) and whether the list below comes from
 * the cache.
 */
class VelviTraSortOption : SortOption() {
    var sortKey: Int
        get() = sortType
        set(value) {
            sortType = value
        }
    var isCached: Boolean = false

    init {
        showSort = true
    }
}
