/*
 * Handles confirmation of the log dialog by closing it and starting a background log-sending task
 * bound to the host activity.
 */
package com.obnevio.task.mine.about

import android.content.DialogInterface
import android.os.AsyncTask
import com.evernote.ui.BetterActivityInterface
import com.evernote.util.SendLogTask

internal class SendLogListener(private val fragment: ProfileAboutFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        val layout = ProfileAboutFragment.DEFAULT_VALUE

        // If the host activity does not implement the interface, the click only closes the dialog
        // and no log is sent.
        if (fragment.activity is BetterActivityInterface) {
            val task: SendLogTask = SendLogTask(fragment.activity as BetterActivityInterface).apply {
                attachActivity(fragment.activity as BetterActivityInterface)
            }
            // The thread pool executor lets this task run alongside other AsyncTasks rather than
            // queuing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
