/*
 * Posted task that reloads the activity's p2 tab icon from its resource ids.
 */
package com.obnevio.main.activity

class ActivityRefreshRunnable(private val activity: MainActivity):Runnable {
    override fun run() {
        activity.mMainTabView.refreshSelectedTabIcon()
    }
}
