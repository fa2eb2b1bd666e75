/*
 * Holds one message thread's details: its id, whether the current user owns it, current and
 * departed participants, and shared notebook and note items. Fields are final, but each list is
 * kept as the reference passed in, so later changes to those lists show through.
 */
package com.evernote.messaging;

import java.util.List;

public class ThreadInfo {

    public final long threadId;
    public final boolean isOwner;
    public final List<ThreadRecipient> threadUsers;
    public final List<ThreadRecipient> leftUsers;
    public final List<ThreadInfoAdapter.ThreadInfoItem> notebookItems;
    public final List<ThreadInfoAdapter.ThreadInfoItem> noteItems;

    /**
     * Stores arguments as given, with no null checks or copying.
     */
    public ThreadInfo(
            long threadId,
            boolean isOwner,
            List<ThreadRecipient> threadUsers,
            List<ThreadRecipient> leftUsers,
            List<ThreadInfoAdapter.ThreadInfoItem> notebookItems,
            List<ThreadInfoAdapter.ThreadInfoItem> noteItems
    ) {
        this.threadUsers = threadUsers;
        this.leftUsers = leftUsers;
        this.notebookItems = notebookItems;
        this.noteItems = noteItems;
        this.threadId = threadId;
        this.isOwner = isOwner;
    }
}
