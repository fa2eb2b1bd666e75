/*
 * Receives the MainTab chosen when a bottom bar tab is clicked.
 */
package com.obnevio.task.main.view.tab

import com.obnevio.task.main.MainTab

interface OnTabItemClickListener {
    fun onTabSelected(tab: MainTab)
}
