/*
 * Runnable posted by scheduleAutoOpenSkittle; it makes the first skittle-opening attempt and
 * allows one retry.
 */
package com.evernote.ui

internal class SkittleOpenRetry(private val fragment: EvernoteFragment, private val provider: EvernoteFragment.SkittleProvider) : Runnable {
    override fun run() {
        fragment.openSkittleWithRetry(true, provider)
    }
}
