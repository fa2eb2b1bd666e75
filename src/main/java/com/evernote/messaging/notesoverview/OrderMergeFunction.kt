/*
 * Merges the previous order with the new one. When the sort field changes and the new order is
 * descending, it returns a copy that passes false as the second value. Otherwise the new order is
 * returned unchanged.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.BiFunction

internal object OrderMergeFunction : BiFunction<MessageAttachmentGroupOrder, MessageAttachmentGroupOrder, MessageAttachmentGroupOrder> {
    override fun apply(oldG: MessageAttachmentGroupOrder, newG: MessageAttachmentGroupOrder): MessageAttachmentGroupOrder {
        return if (oldG.sortField != newG.sortField && newG.descending) {
            newG.copy(newG.sortField, false)
        } else {
            newG
        }
    }
}
