/*
 * Logs that the user is not logged in and loads the task's URL unchanged into the web view.
 */
package com.evernote.ui

class LoginRequiredRunnable(private val task: UpgradeUrlTask) : Runnable {

    override fun run() {
        WebActivity.LOGGER.warn("User not logged in, login before upgrade", null)
        task.activity.webView.loadUrl(task.url)
    }
}
