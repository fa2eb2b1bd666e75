/*
 * Orders groups by key, ignoring case, but ranks a group whose key matches the label, also
 * ignoring case, above all others, so it sorts last ascending.
 */
package com.evernote.messaging.notesoverview

internal class LabelFirstComparator(private val label: String) : Comparator<MessageAttachmentGroup> {
    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        val isTarget1 = o1.key.equals(label, true)
        val isTarget2 = o2.key.equals(label, true)

        return when {
            isTarget1 && isTarget2 -> 0
            isTarget1 -> 1
            isTarget2 -> -1
            else -> o1.key.compareTo(o2.key, true)
        }
    }
}
