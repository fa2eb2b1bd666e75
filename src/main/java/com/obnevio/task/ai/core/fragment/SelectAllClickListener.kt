/*
 * Toggles all rows. If every bullet is checked, all are cleared; otherwise all are checked. The
 * list and both buttons are then redrawn.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import com.evernote.payment.CommonTypeConverters

internal class SelectAllClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val fragments = fragment.readResultFragmentList()
        // An empty list counts as not fully selected, so the click checks. SummaryItem ignores
        // setChecked.
        val isSelectedAll = if (fragments.isNotEmpty()) fragments.filterIsInstance<AIResultItem>().filter { it.isBulletItem() }.all { it.isChecked() } else false
        if (isSelectedAll) {
            // Tracked only when the click clears a fully selected list.
            CommonTypeConverters.trackEvent(fragment.readEventPrefix(), "click", "all")
        }
        for (f in fragments) {
            when (f) {
                is AIResultItem -> {
                    f.setChecked(!isSelectedAll)
                }
            }
        }
        fragment.readResultFragment().refreshItems()
        fragment.refreshApplyButton()
        fragment.refreshSelectAllButton()
    }
}
