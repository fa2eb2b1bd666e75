/*
 * Labels the dialog's tabs by position: position 0 gets to-do, 1 gets outline and 2 gets
 * inspiration.
 */
package com.obnevio.task.ai.core.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.evertask.R

internal class TabConfigurationStrategy(private val fragment: TaskAIDialogFragment) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Any other position gets no text here, so an extra page would keep the tab's default
        // label.
        when (position) {
            0 -> {
                tab.text = fragment.getString(R.string.task_ai_tab_todo)
            }
            1 -> {
                tab.text = fragment.getString(R.string.task_ai_tab_outline)
            }
            2 -> {
                tab.text = fragment.getString(R.string.task_ai_tab_inspiration)
            }
        }
    }
}
