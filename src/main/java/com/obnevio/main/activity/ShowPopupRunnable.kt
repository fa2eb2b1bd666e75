package com.obnevio.main.activity

/**
 * Shows the discovery popup icons on the tab bar; posted to the UI thread by the popup timer.
 */
class ShowPopupRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.mMainTabView.showPopupIcons()
    }
}
