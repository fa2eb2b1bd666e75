package com.evernote.messaging.notesoverview

internal class LabelOrderComparator(private val noteLabel: String, private val notebookLabel: String) : Comparator<MessageAttachmentGroup> {
    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        // Both keys are tested against the notebook label, so a notebook group sorts first
        // whatever the argument order.
        val isNotebook = o1.key.equals(notebookLabel, true)
        val isNotebook2 = o2.key.equals(notebookLabel, true)

        return when {
            isNotebook && isNotebook2 -> 0
            isNotebook -> -1
            // Keys that match neither tested label compare case-insensitively.
            !isNotebook2 -> o1.key.compareTo(o2.key, true)
            else -> 1
        }
    }
}
