package com.obnevio.main.activity

/**
 * Hides the discovery popup icons on the tab bar once the popup has been shown often enough.
 */
class HidePopupRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.mMainTabView.hidePopupIcons()
    }
}
