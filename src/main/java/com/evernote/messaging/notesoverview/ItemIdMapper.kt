/*
 * RxJava mapper that pulls the order type out of a change action.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object ItemIdMapper : Function<SharedWithMeAction.ChangeOrderTypeAction, Any> {

    override fun apply(item: SharedWithMeAction.ChangeOrderTypeAction): Any = item.orderType
}
