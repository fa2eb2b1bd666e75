/*
 * Callback contract for a list item, identified by its id, being selected or removed.
 */
package callbacks

interface ItemActionListener {
    fun onItemSelected(id: String)
    fun onItemRemoved(id: String)
}
