/*
 * Turns the thread query results into titled groups. Each subclass chooses an item's key and
 * title, and groupItems collects items under those keys in the order the query returns them. The
 * filter item narrows the query by attachment type or by sender. After grouping, every grouper
 * except DateGrouper sorts its groups with its comparator and may reverse them.
 */
package com.evernote.messaging.notesoverview

import messages.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

internal abstract class NoteGrouper(
        private val messageUtil: MessageUtil,
        private val comparator: Comparator<MessageAttachmentGroup> = GroupKeyComparator,
        private val descending: Boolean = true
) {

    fun groupItems(searchQuery: String?, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {

        val groups = linkedMapOf<String, Pair<MutableList<SharedWithMeItem>, MessageAttachmentGroup>>()

        // Other filter types pass a null type.
        val type = when (filterItem.filterType) {
            SharedWithMeFilterFragment.FilterType.NOTES -> AttachmentType.NOTE
            SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> AttachmentType.NOTEBOOK
            else -> null
        }

        // The query gets -1 unless the filter is by user and has a sender.
        val senderId = if (filterItem.filterType == SharedWithMeFilterFragment.FilterType.SHARED_BY_USER) {
            filterItem.sender?.userId ?: -1
        } else {
            -1
        }

        for (item in messageUtil.queryThreadsSorted(searchQuery, order, senderId, type)) {
            // An item is dropped when its key is null, and the default subgroupKey returns null,
            // so a grouper that skips the primary key must override it.
            val groupKey = primaryKey(item) ?: continue
            val itemKey = if (usesPrimaryKey()) {
                groupKey
            } else {
                subgroupKey(item, groupKey) ?: continue
            }

            // The first item with a given title fixes the group key, so two items sent in the same
            // month share one group, keyed by the first item's send time.
            val pair = groups.getOrPut(itemKey) { Pair(mutableListOf(), MessageAttachmentGroup(emptyList(), groupKey, itemKey)) }
            pair.first.add(item)
        }

        val result = groups.values.map { pair ->
            pair.second.copy(items = pair.first)
        }.let {
            if (this !is DateGrouper) {
                // date groups keep the query order, all others are sorted with the comparator
                it.sortedWith(comparator).let {
                        // Reversal needs both this grouper's flag and the requested order, and
                        // NoteTypeGrouper passes false, so its groups never flip.
                        if (descending && order.descending) {
                            it.asReversed()
                        } else {
                            it
                        }
                    }
            } else {
                it
            }
        }

        return result
    }

    protected open fun usesPrimaryKey(): Boolean = this !is DateGrouper

    protected open fun subgroupKey(item: SharedWithMeItem, key: String): String? = null

    protected abstract fun primaryKey(item: SharedWithMeItem): String?

    private object GroupKeyComparator : Comparator<MessageAttachmentGroup> {
        override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
            return o1.key.compareTo(o2.key)
        }
    }
}
