package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.asynctask.TaskCallback;
import com.evernote.client.BaseAccount;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Finds, in the background, the ids of the received threads whose participants are exactly the
 * given ones (used by {@link MessageThreadFragment} to see whether a changed participant list
 * duplicates another thread, in which case a topic is asked for). The ids (possibly empty, never
 * null) go to the callback's {@code onFailure(exception, ids)} / {@code onResult}; the exception is
 * null unless the lookup failed.
 */
public class MatchThreadParticipantsAsyncTask extends AsyncTask<Void, Void, List<Long>> {

    private static final Logger2 logger = Logger2.forClass(MatchThreadParticipantsAsyncTask.class);

    private final BaseAccount account;
    private final List<ThreadRecipient> participants;
    private final TaskCallback<List<Long>> callback;
    private Exception exception;

    public MatchThreadParticipantsAsyncTask(BaseAccount account, List<ThreadRecipient> participants,
                                            TaskCallback<List<Long>> callback) {
        this.account = account;
        this.participants = new ArrayList<>(participants);
        this.callback = callback;
    }

    @Override
    protected List<Long> doInBackground(Void... params) {
        try {
            return account.getMessageUtil().findThreadsWithParticipants(participants);
        } catch (Exception e) {
            logger.error("MatchThreadParticipantsAsyncTask failed", e);
            exception = e;
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Long> threadIds) {
        if (callback != null) {
            callback.onFailure(exception, threadIds == null ? new ArrayList<Long>() : threadIds);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
