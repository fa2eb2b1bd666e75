/*
 * Posted task that rebuilds the p2 tab icon, red point and popup for the activity's account.
 */
package com.obnevio.main.activity

class OuterRefreshRunnable(private val outer: MainActivity.MainTabCallback):Runnable {
    override fun run() {
        outer.activity.mMainTabView.refreshTabIcons(outer.activity.account)
    }
}
