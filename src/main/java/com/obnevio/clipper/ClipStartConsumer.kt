/*
 * Timer-tick consumer that asks the WebViewClipper to check whether DOM changes have settled. The
 * tick value is ignored.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Timed

internal class ClipStartConsumer constructor(
    private val clipper: WebViewClipper
) : Consumer<Timed<Long>> {

    override fun accept(timed: Timed<Long>?) {
        clipper.checkDomChangeComplete()
    }
}
