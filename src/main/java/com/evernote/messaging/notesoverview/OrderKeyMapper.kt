/*
 * RxJava mapper that reads the sort field an order uses.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object OrderKeyMapper: Function<MessageAttachmentGroupOrder, MessageAttachmentGroup.SortField> {
    override fun apply(t: MessageAttachmentGroupOrder): MessageAttachmentGroup.SortField = t.sortField
}
