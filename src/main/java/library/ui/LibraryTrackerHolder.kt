package library.ui

/** The layout choice (grid or list) of each material list, kept per list tag and tab. */
object LibraryTrackerHolder {
    @JvmField
    val layoutPrefs = ViewTypePrefs()
}
