package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.TaskCallback;
import com.evernote.client.BaseAccount;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * The AsyncTask child class responsible for generating a ThreadInfo object based
 * on passed in requirements in the constructor.
 *
 */
public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, ThreadInfo>
{

    protected static final Logger2 LOG = Logger2.forClass(MessageThreadInfoAsyncTask.class);

    private final BaseAccount account;
    private Context context;

    // The id of the thread for which we will be generating the information
    private long threadId;

    private List<ThreadRecipient> participants = new ArrayList<>();
    private List<ThreadRecipient> restrictedParticipants = new ArrayList<>();
    private List<ThreadInfoAdapter.ThreadInfoItem> linkedItems = new ArrayList<>();
    private List<ThreadInfoAdapter.ThreadInfoItem> attachments = new ArrayList<>();

    // Callback for thread info generation results
    private TaskCallback<ThreadInfo> callback;

    private boolean includeContent;

    // Initialize the necessary class variables
    public MessageThreadInfoAsyncTask(Context context, BaseAccount account, long threadId, boolean includeContent, TaskCallback<ThreadInfo> resultCallback)
    {
        this.context = context;
        this.account = account;
        this.threadId = threadId;
        this.includeContent = includeContent;
        callback = resultCallback;
    }

    /**
     * This builds out the notebooks and notes attached to the thread info object
     */
    private void populateAttachments()
    {
        // Notebooks go to the attachments list and notes go to the linked items list; a null
        // result from the store adds nothing.
        List<MessageThreadNotebook> notebooks = account.getMessageStore().getThreadNotebooks(threadId);
        if (notebooks != null)
        {
            for (MessageThreadNotebook notebook: notebooks)
            {
                ThreadInfoAdapter.ThreadInfoItem item = new ThreadInfoAdapter.ThreadInfoItem(account, notebook);
                item.subtitle = notebook.getSubtitle();
                item.description = notebook.getDescription();
                attachments.add(item);
            }
        }
        List<MessageThreadNote> notes = account.getMessageStore().getThreadNotes(threadId, true);
        if (notes != null)
        {
            for (MessageThreadNote note: notes)
            {
                ThreadInfoAdapter.ThreadInfoItem item = new ThreadInfoAdapter.ThreadInfoItem(note);
                item.subtitle = note.getSubtitle();
                item.description = note.getDescription();
                linkedItems.add(item);
            }
        }
    }

    /**
     * This builds out and retrieves all the participants attached to the thread info object
     */
    private void populateParticipants()
    {
        List<ParticipantInfo> participantInfos = account.getMessageStore().getThreadParticipants(context, threadId);
        if (participantInfos != null)
        {
            // Only business accounts split out restricted participants; for any other account
            // every participant goes to the main list.
            final boolean isBusinessUser = account.getInfo().isBusinessAccount();
            for (ParticipantInfo participantInfo : participantInfos)
            {
                // for business users, restricted participants go to a separate list
                if (isBusinessUser && participantInfo.restricted)
                {
                    restrictedParticipants.add(participantInfo.toRecipientEntry());
                }
                else
                {
                    participants.add(participantInfo.toRecipientEntry());
                }
            }
            // Names are prefetched for both lists right after they are filled, and only when the
            // store returned participants.
            account.getContactNameUtil().startSync();
            account.getContactNameUtil().prefetchNames(restrictedParticipants, true, true, ContactNameUtil.NameType.FULL);
            account.getContactNameUtil().prefetchNames(participants, true, true, ContactNameUtil.NameType.FULL);
        }
    }

    @Override
    protected void onCancelled()
    {
        LOG.debug("onCancelled - called", null);
        super.onCancelled();
        // On cancellation the callback gets onStart and never receives a result.
        if (null != callback)
        {
            callback.onStart();
        }
    }

    // Implement main entry. Will be executed in background.
    @Override
    protected ThreadInfo doInBackground(Void... arg0)
    {
        // Participants come first, then attachments; both lists feed the single ThreadInfo built
        // below.
        populateParticipants();
        populateAttachments();
        ThreadInfo result = new ThreadInfo(threadId, includeContent, restrictedParticipants, participants, attachments, linkedItems);
        return result;
    }

    // Execute callback when done generating thread information
    @Override
    protected void onPostExecute(ThreadInfo result)
    {
        super.onPostExecute(result);
        if (null != callback)
        {
            // The result is always delivered through onFailure with a null exception, which is the
            // path the caller in MessageThreadFragment reads.
            callback.onFailure(null, result);
        }
    }
}
