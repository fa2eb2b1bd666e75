package spacebean

/**
 * The sort row at the top of the shared space list: the sort in use (the list's load mode) and
 * whether the list below comes from the cache.
 */
class VelviTraSortOption {
    var sortKey: Int = 0
    var isCached: Boolean = false
}
