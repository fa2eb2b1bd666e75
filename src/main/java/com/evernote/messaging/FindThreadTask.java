package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.client.BaseAccount;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Looks up, in the background, the existing thread (received, and outbound) whose participants
 * are exactly the given recipients; -1 when there is none. Subclasses act in onPostExecute.
 */
public abstract class FindThreadTask extends AsyncTask<Void, Void, Void> {

    public static final Logger2 logger = Logger2.getLogger(FindThreadTask.class);

    /** The ids found: threadId of a received thread, linkedThreadId of an outbound one (-1: none). */
    public static class FindThreadResult {
        public final long threadId;
        public final long linkedThreadId;

        public FindThreadResult(long threadId, long linkedThreadId) {
            this.threadId = threadId;
            this.linkedThreadId = linkedThreadId;
        }
    }

    protected final BaseAccount account;
    protected final List<ThreadRecipient> participants;
    protected long threadId = -1;
    protected long linkedThreadId = -1;

    protected FindThreadTask(BaseAccount account, List<ThreadRecipient> recipients) {
        this.account = account;
        this.participants = new ArrayList<>(recipients);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            FindThreadResult result = account.getMessageUtil().createFindThreadTask(participants);
            threadId = result.threadId;
            linkedThreadId = result.linkedThreadId;
        } catch (Exception e) {
            logger.error("FindThreadTask failed: " + e, null);
        }
        return null;
    }
}
