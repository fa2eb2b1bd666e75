/*
 * Runnable that re-runs the fragment's banner check; setPendingIntent posts it.
 */
package com.evernote.ui

internal class ScheduledBannerCheck(private val fragment: EvernoteFragment) : Runnable {
    override fun run() {
        fragment.updateMigrationBanner()
    }
}
