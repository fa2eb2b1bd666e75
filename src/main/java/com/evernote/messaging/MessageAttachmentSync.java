/*
 * Tracks outbound messages that the account reports as pending, in public static lists shared by
 * every caller. syncPendingMessages compares the account's current pending set with the set seen
 * on the previous call. It stores the newly seen messages in pendingMessages and updates
 * hasPending. For the first new message, loadAttachmentInfo queries the outbound messages provider
 * for that thread's attachment, then fills fields on the message object from the note and thread
 * stores. Only syncPendingMessages is synchronized; the static fields themselves can be read or
 * written without that lock.
 */
package com.evernote.messaging;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.CursorRow;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import query.ProviderQuery;
import types.ThreadItemType;

/**
 * Keeps track of pending outbound messages.
 */
public class MessageAttachmentSync {

    /**
     * Full pending set from the previous sync, used as the baseline for the next one; removeAll
     * against it relies on OutboundMessage equality.
     */
    public static List<MessageUtil.OutboundMessage> knownMessages = new ArrayList<>();
    /**
     * Messages that were pending on the last non-empty sync but absent from the sync before it.
     */
    public static List<MessageUtil.OutboundMessage> pendingMessages = new ArrayList<>();
    public static boolean hasPending = false;
    public static boolean synced = false;

    protected static final Logger2 LOG = new Logger2(MessageAttachmentSync.class.getSimpleName(), null);

    /**
     * Refreshes the pending message lists from the account and loads attachment info
     * for the first newly pending message.
     */
    public static synchronized void syncPendingMessages(BaseAccount account) {

        // Set before the account is queried, so it reports that a sync was attempted, not what it
        // found.
        synced = true;

        List<MessageUtil.OutboundMessage> pendingThreads = account.getMessageUtil().getPendingThreads();

        if (pendingThreads != null && !pendingThreads.isEmpty()) {
            List<MessageUtil.OutboundMessage> currentPending = new ArrayList<>(pendingThreads);
            // Worked example: if knownMessages holds [A, B] and the account now returns [B, C],
            // currentPending becomes [C], pendingMessages becomes [C] and knownMessages becomes
            // [B, C].
            currentPending.removeAll(knownMessages);
            pendingMessages.clear();
            pendingMessages.addAll(currentPending);
            if (currentPending.size() > 0) {
                hasPending = true;
                // Attachment details are loaded only for the first new message; any others are
                // listed without them.
                loadAttachmentInfo(account, currentPending.get(0));
            } else {
                hasPending = false;
            }
            knownMessages.clear();
            knownMessages.addAll(pendingThreads);
        } else {
            // A null or empty result resets the baseline so every message on the next sync counts
            // as new; pendingMessages keeps its previous contents in this branch.
            hasPending = false;
            knownMessages.clear();
        }
    }

    /**
     * Loads attachment information for the given pending message.
     */
    @WorkerThread
    private static void loadAttachmentInfo(@NonNull final BaseAccount account, @NonNull MessageUtil.OutboundMessage message) {
        // Any exception is logged and swallowed, so fields already written to the message before
        // the failure stay set.
        try {
            final Context context = Evernote.getAppContext();

            // attachments of the message's thread, queried for type and guid
            Uri selectUri = ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon()
                    .appendPath(Long.toString(message.threadId))
                    .appendPath("attachments")
                    .build();

            // Column order matters: getInt(0) reads type and getString(1) reads guid.
            final ProviderQueries.UriQuery query = ProviderQueries.uriQuery(selectUri).select("type", "guid");

            // Only the first attachment row of the thread is used.
            CursorRow row = query.execute(account).firstOrNull(CursorRow.CONVERTER);

            if (row != null) {
                int type = row.getInt(0);

                // attemptCount receives the raw attachment type value.
                message.attemptCount = type;

                // Any type other than NOTE is handled as a notebook attachment.
                if (type == ThreadItemType.NOTE.getValue()) {
                    // Note
                    String guid = row.getString(1);

                    // This flag chooses the lookups for title, recipient and sender name below.
                    boolean isSharedNote = account.getNoteStore().isSharedNote(guid);

                    message.body = guid;
                    message.failed = isSharedNote;

                    message.contactName = account.getNoteStore().getNoteTitle(guid, isSharedNote);
                    // Shared notes resolve to a linked notebook guid, other notes to a regular
                    // notebook guid.
                    message.recipient = isSharedNote ?
                            account.getNoteStore().getLinkedNotebookGuidForNote2(guid) :
                            account.getNoteStore().getNotebookGuidForNote2(guid, false);

                    message.senderName = account.getThreadStore().getSenderName(message.recipient, isSharedNote);

                    if (isSharedNote) {
                        // archived is written only for shared notes; otherwise it keeps whatever
                        // value the message already had.
                        message.archived = account.getThreadStore().isArchived(message.recipient);
                    }

                } else {
                    // Notebook
                    String notebookGuid = row.getString(1);
                    String threadRecipient = account.getThreadStore().getThreadRecipient(notebookGuid);
                    // A non-null thread recipient for the notebook is treated as ownership.
                    boolean isNBOwner = threadRecipient != null;

                    message.failed = isNBOwner;
                    if (isNBOwner) {
                        message.recipient = threadRecipient;
                        message.archived = account.getThreadStore().isArchived(notebookGuid);
                    } else {
                        message.recipient = notebookGuid;
                    }

                    // Uses the recipient chosen above together with the failed flag just set, so
                    // both must be assigned first.
                    message.contactName = account.getThreadStore().getSenderName(message.recipient, message.failed);
                }

            }
        } catch (Exception e) {
            LOG.error("unable to get message attachment information "
                    + e.getMessage(), null);
        }
    }
}
