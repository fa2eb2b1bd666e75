package app.library.search

/**
 * Searches the material library for a keyword; results go to the searcher's listener.
 */
interface LibrarySearcher {
    fun search(keyword: String)
}
