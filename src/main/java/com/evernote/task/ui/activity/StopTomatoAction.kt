/*
 * Singleton no-argument action that calls clearPomodoroItems each time it is invoked.
 */
package com.evernote.task.ui.activity

import com.obnevio.task.tomato.clearPomodoroItems

internal object StopTomatoAction : () -> Unit {
    override fun invoke() {
        clearPomodoroItems()
    }
}
