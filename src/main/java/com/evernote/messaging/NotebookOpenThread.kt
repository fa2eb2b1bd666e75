package com.evernote.messaging

import app.space.LinkUtils

/**
 * Opens the notebook of a chat attachment off the main thread. The caller has put the notebook's
 * guid into the opener's openingIds; it is taken out when this thread ends, even on failure.
 */
class NotebookOpenThread(
    private val opener: MessageThreadAdapter.NoteOpener,
    private val locator: LinkUtils.NoteLocator,
    private val threadId: Long
) : Thread() {

    override fun run() {
        try {
            if (!opener.openNotebook(locator, threadId)) {
                MessageThreadAdapter.LOG.error("Couldn't view notebook", null)
            }
        } finally {
            opener.openingIds.remove(locator.noteGuid)
        }
    }
}
