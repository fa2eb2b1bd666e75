/*
 * Posted task that clears and hides the p2 tab popup for the current orientation.
 */
package com.obnevio.main.activity

class OuterStartRunnable(private val outer: MainActivity.MainTabCallback):Runnable {
    override fun run() {
        outer.activity.mMainTabView.hidePopupIcons()
    }
}
