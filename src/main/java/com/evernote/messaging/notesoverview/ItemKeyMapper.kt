/*
 * RxJava mapper that pulls the reverse flag out of a change action.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object ItemKeyMapper : Function<SharedWithMeAction.ChangeSortOrderAction, Any> {

    override fun apply(item: SharedWithMeAction.ChangeSortOrderAction): Any = item.reverse
}
