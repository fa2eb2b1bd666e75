package sorting

import android.view.View
import android.widget.TextView

/**
 * The sort bar of a list header: the current sort order's name and the arrow of its direction,
 * shown and hidden together.
 */
class SortOrderBar(val arrowView: View, val sortOrderView: TextView) {

    fun setVisibility(visibility: Int) {
        arrowView.visibility = visibility
        sortOrderView.visibility = visibility
    }
}
