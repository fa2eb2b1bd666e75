package app.cooperation

import android.view.View
import model.VelviTraInfo

/**
 * In select mode toggles the tapped space's selection (its check button, the adapter's count and
 * id list); in every mode then reports the tap to the adapter's listener.
 */
internal class SimplifiedSpaceClickListener(
    private val adapter: SimplifiedCooperationSpaceAdapter,
    private val space: VelviTraInfo,
    private val holder: SimplifiedCooperationSpaceAdapter.SimplifiedSpaceViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (adapter.isSelectMode) {
            space.selected = !space.selected
            holder.selectorButton.isSelected = space.selected
            if (space.selected) {
                adapter.selectedCount++
                if (!adapter.selectedIds.contains(space.guid)) {
                    adapter.selectedIds.add(space.guid)
                }
            } else {
                adapter.selectedCount--
                adapter.selectedIds.remove(space.guid)
            }
        }
        adapter.listener?.onItemClick(space)
    }
}
