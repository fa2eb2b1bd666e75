/*
 * ClipTask is a Callable that ClipScheduler runs on a new thread, and it passes its index to
 * saveAttempts.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipInfo
import java.util.concurrent.Callable

internal class ClipTask(private val clipInfo : ClipInfo,private val index : Int): Callable<Unit> {
    override fun call() {
       clipInfo.saveAttempts(index)
    }
}
