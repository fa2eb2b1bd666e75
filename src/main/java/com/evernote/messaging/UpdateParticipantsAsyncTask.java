package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.asynctask.TaskCallback;
import com.evernote.client.BaseAccount;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.List;

import app.auth.Contact2;
import logging.Logger2;
import messages.MessageClient;

/**
 * Changes the participants of a Work Chat thread on the message store
 * ({@code MessageClient.updateParticipants}: people to add, identity ids to remove) and, when that
 * succeeds, drops the removed people from the thread's local participants. The outcome goes to the
 * callback's {@code onFailure(exception, result)}: exception null and result (the server's update
 * event id) non-null on success; a cancelled task calls {@code onStart()} (see {@link TaskCallback}).
 */
public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, Long> {

    private static final Logger2 logger = Logger2.forClass(UpdateParticipantsAsyncTask.class);

    private final BaseAccount account;
    private final long threadId;
    private final TaskCallback callback;
    private List<Long> participantsToRemove = new ArrayList<>();
    private List<Contact2> participantsToAdd = new ArrayList<>();
    private Exception exception;

    public UpdateParticipantsAsyncTask(BaseAccount account, Long threadId, TaskCallback callback) {
        this.account = account;
        this.threadId = threadId == null ? -1 : threadId;
        this.callback = callback;
    }

    public void setParticipantsToRemove(List<Long> identityIds) {
        this.participantsToRemove = identityIds == null ? new ArrayList<Long>() : new ArrayList<>(identityIds);
    }

    public void setParticipantsToAdd(List<Contact2> contacts) {
        this.participantsToAdd = contacts == null ? new ArrayList<Contact2>() : new ArrayList<>(contacts);
    }

    @Override
    protected Long doInBackground(Void... params) {
        if (threadId <= 0) {
            exception = new IllegalStateException("no server thread");
            return null;
        }
        ClientHolder<MessageClient> guard = null;
        try {
            guard = EvernoteService.forAccount(account).getMessageStoreSyncConnection();
            long eventId = guard.getClient().updateParticipants(account.getInfo().getAuthToken(), threadId,
                    participantsToAdd, participantsToRemove);
            for (Long identityId : participantsToRemove) {
                account.deleteHelper().delete(ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREADS_PARTICIPANTS_URI,
                        "message_thread_id=? AND participant_id=?",
                        new String[]{Long.toString(threadId), Long.toString(identityId)});
            }
            return eventId;
        } catch (Exception e) {
            logger.error("Failed to update the participants of thread " + threadId, e);
            exception = e;
            return null;
        } finally {
            if (guard != null) {
                guard.release();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Long result) {
        if (callback != null) {
            callback.onFailure(exception, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onStart();
        }
    }
}
