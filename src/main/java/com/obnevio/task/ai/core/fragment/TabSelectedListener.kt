/*
 * On selection, first stores the new tab index on the dialog and then lets the dialog react to it.
 * Unselection and reselection do nothing.
 */
package com.obnevio.task.ai.core.fragment

import com.google.android.material.tabs.TabLayout

class TabSelectedListener(private val fragment: TaskAIDialogFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.setTabIndex(tab.position)
        fragment.onTabSelected(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }
}
