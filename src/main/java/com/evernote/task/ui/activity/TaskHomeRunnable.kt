/*
 * Runnable that initialises EngineManager's engines with the held activity each time it runs.
 */
package com.evernote.task.ui.activity

import app.deeplink.EngineManager

internal class TaskHomeRunnable(private val activity: TaskHomeActivity) : Runnable {
    override fun run() {
        EngineManager.initEngines(activity)
    }
}
