/*
 * RxJava mapper that reads the descending flag of an order.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object OrderFlagMapper: Function<MessageAttachmentGroupOrder, Boolean> {

    override fun apply(t: MessageAttachmentGroupOrder): Boolean = t.descending
}
