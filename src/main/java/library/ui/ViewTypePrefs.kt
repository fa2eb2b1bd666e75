package library.ui

import app.attachments.NoteTab
import com.evernote.AppPreferences2
import com.evernote.Evernote
import activation.ActivationResult

/**
 * Stores the list view type in the app preferences, separately for each tag and tab.
 */
class ViewTypePrefs {

    /**
     * Generate the key which is to be used to store/load the viewType preference
     * for a specific list
     *
     * @param username of a user whose list is displaying
     * @param tab of the list which was shown
     */
    private fun viewTypePreferenceKey(username: String?, tab: NoteTab) =
        "${username}_VIEW_TYPE_${tab.name}"

    /**
     * Clears any stored view types associated with the given local user.
     *
     * @param username of the local user
     */
    fun clearViewTypePrefs(username: String?) {
        val sharedPreferences =
            AppPreferences2.getAppPreferences(Evernote.getAppContext())
        sharedPreferences?.edit()?.let { editor ->
            NoteTab.values().forEach { tab ->
                editor.remove(viewTypePreferenceKey(username, tab))
            }
            editor.apply()
        }
    }

    /**
     * Save the given view type for the provided tag and list type.
     *
     * @param tag of the list which is displaying
     * @param tab of the list which was shown
     * @param viewType with which the list was shown
     */
    fun saveViewType(tag: String, tab: NoteTab, viewType: Int) {
        val sharedPreferences =
            AppPreferences2.getAppPreferences(Evernote.getAppContext())
        // Zero removes the entry; any other value is stored shifted down by one, 2 stored as 1.
        if (viewType == 0) {
            sharedPreferences.edit().remove(viewTypePreferenceKey(tag, tab))
                .apply()
        } else {
            sharedPreferences.edit()
                .putInt(viewTypePreferenceKey(tag, tab), viewType - 1).apply()
        }
    }

    /**
     * Load previous view type for the provided tag and list type.
     *
     * @param tag of the list which is displaying
     * @param tab of the list which was shown
     */
    fun loadViewType(tag: String, tab: NoteTab, defaultViewType: Int): Int {
        // -1 stands for no stored value; when no view type maps to the stored number,
        // defaultViewType is returned.
        val orderId =
            AppPreferences2.getAppPreferences(Evernote.getAppContext())
                .getInt(viewTypePreferenceKey(tag, tab), -1)
        var order = defaultViewType
        // The layout types are kept as ints 1..2 (grid, list; see MaterialUtils).
        for (viewType in ActivationResult.values(2)) {
            // The stored number is compared through toViewType, so that mapping must agree with
            // the minus-one shift used when saving.
            if (ActivationResult.toViewType(viewType) == orderId) {
                order = viewType
                break
            }
        }
        return order
    }

}
