package com.evernote.ui.landing

/**
 * Entry point of the application component that fills the landing screen's dependencies.
 */
interface LandingCallback {
    fun inject(activity: LandingActivity)
}
