/*
 * Gives every thread it creates the same fixed name; FileLogTree uses it for its default writer
 * thread.
 */
package com.evernote.android.arch.log

import java.util.concurrent.ThreadFactory

internal class NamedThreadFactory(private val threadName: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable).apply {
            name = threadName
        }
}
