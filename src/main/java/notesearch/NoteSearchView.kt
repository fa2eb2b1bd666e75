package notesearch

/**
 * View of a note search: told after each search whether there are rows to show, whether the empty
 * state applies, and whether the rows are the recent notes (empty keyword) rather than matches.
 */
interface NoteSearchView {
    fun updateSearchResult(isNotEmpty: Boolean, showEmpty: Boolean, isRecent: Boolean)
}
