/*
 * Timer consumer that discards the saved pending URI and ignores the emitted value.
 */
package com.obnevio.subapp

import io.reactivex.functions.Consumer

open class PendingUriClearer : Consumer<Any> {

    override fun accept(t: Any) {
        SubAppRouter.clearPendingUri(null)
    }

}
