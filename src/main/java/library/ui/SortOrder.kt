package library.ui

import app.attachments.NoteTab
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.obnevio.evertask.R

/**
 * Sort orders for material lists. The chosen order is stored in the app
 * preferences, separately for each user and tab.
 */
internal enum class SortOrder(val id: Int, val resId: Int) {
    /**
     * The id is what gets stored, so existing ids must stay stable when entries are added or
     * reordered.
     */
    TITLE(0, R.string.library_material_file_title),
    SIZE(1, R.string.library_material_file_size),
    DATE_CREATED(2, R.string.library_material_date_created);

    companion object {
        /**
         * Generate the key which is to be used to store/load the sort preference
         * for a specific list type.
         *
         * @param username of a user whose list is being sorted
         * @param tab of the list which was sorted
         */
        private fun sortPreferenceKey(username: String?, tab: NoteTab) =
            "${username}_SORT_BY_${tab.name}"

        /**
         * Clears any stored sort orders associated with the given local user.
         *
         * @param username of the local user
         */
        fun clearSortPreferences(username: String?) {
            val sharedPreferences = AppPreferences2.getAppPreferences(Evernote.getAppContext())
            // Removes every tab's key in one editor and one apply; nothing happens if the
            // preferences are null.
            sharedPreferences?.edit()?.let { editor ->
                NoteTab.values().forEach { tab ->
                    editor.remove(sortPreferenceKey(username, tab))
                }
                editor.apply()
            }
        }

        /**
         * Load previous sort order for the provided username and list type.
         *
         * @param username of a user whose list is being sorted
         * @param tab of the list which was sorted
         */
        fun loadSortOrder(username: String?, tab: NoteTab, defaultSort: SortOrder): SortOrder {
            // -1 marks a missing entry; it matches no id, so an absent or unknown stored value
            // falls back to defaultSort.
            val orderId = AppPreferences2.getAppPreferences(Evernote.getAppContext())
                .getInt(sortPreferenceKey(username, tab), -1)
            var order = defaultSort
            for (sortOrder in values()) {
                if (sortOrder.id == orderId) {
                    order = sortOrder
                    break
                }
            }
            return order
        }

        /**
         * Save the given sort order for the provided username and list type.
         *
         * @param username of a user whose list is being sorted
         * @param tab of the list which was sorted
         * @param sortOrder with which the sort was performed
         */
        /** Same as [loadSortOrder]; a null tab gives [defaultSort]. */
        fun readSortField(username: String?, tab: NoteTab?, defaultSort: SortOrder): SortOrder =
            if (tab == null) defaultSort else loadSortOrder(username, tab, defaultSort)

        fun saveSortOrder(username: String?, tab: NoteTab, sortOrder: SortOrder?) {
            val sharedPreferences =
                AppPreferences2.getAppPreferences(Evernote.getAppContext())
            // A null order removes the key, so the next load returns the caller's default.
            if (sortOrder == null) {
                sharedPreferences.edit().remove(sortPreferenceKey(username, tab)).apply()
            } else {
                sharedPreferences.edit().putInt(sortPreferenceKey(username, tab), sortOrder.id)
                    .apply()
            }
        }
    }
}
