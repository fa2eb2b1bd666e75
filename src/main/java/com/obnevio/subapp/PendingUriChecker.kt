/*
 * Timer consumer that routes a URI saved by an intercepted routeUri call, then clears it at once,
 * ignoring the emitted value.
 */
package com.obnevio.subapp

import io.reactivex.functions.Consumer

open class PendingUriChecker : Consumer<Any> {

    override fun accept(t: Any) {
        if (SubAppRouter.hasPendingUri()) {
            val uri = SubAppRouter.getPendingUri()

            SubAppRouter.routeUri(uri!!)
            SubAppRouter.clearPendingUriAfter(0)
        }
    }
}
