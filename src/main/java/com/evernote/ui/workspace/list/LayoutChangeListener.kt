package com.evernote.ui.workspace.list

import android.view.View
import com.evernote.util.AppComponents
import com.github.florent37.viewtooltip.ViewTooltip
import com.obnevio.evertask.R

/**
 * Shows the "create space" tooltip of the spaces list once the list has been laid out (the toolbar
 * menu exists by then): the tooltip points at the toolbar's create-space button. It runs once and
 * then removes itself; the tooltip flag is cleared when the user creates a space.
 */
class LayoutChangeListener(private val fragment: WorkspacesListFragment) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        v.removeOnLayoutChangeListener(this)
        val activity = fragment.activity ?: return
        if (!fragment.isAdded || activity.isFinishing) {
            return
        }
        val anchor: View = activity.findViewById(R.id.create_space) ?: return
        if (!AppComponents.prefs().shouldShowWorkspacesTooltipFlag.value()) {
            return
        }
        ViewTooltip.on(activity, anchor)
            .position(ViewTooltip.Position.BOTTOM)
            .text(activity.getString(R.string.create_space))
            .textColor(activity.resources.getColor(R.color.yxcommon_day_ffffffff_11))
            .color(activity.resources.getColor(R.color.tooltip_blue))
            .corner(30)
            .autoHide(true, 5000L)
            .show()
    }
}
