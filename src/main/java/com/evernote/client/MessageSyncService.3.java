package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.thrift.TException;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.ProviderContract.MessageThreadsUris;
import com.evernote.publicinterface.ProviderContract.OutboundMessagesUris;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.AppServiceLocator;
import com.evernote.util.AppUtils;

import app.broadcast.ContextDeviceKt;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ContactsException;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import lookup.ContactKind;
import messages.Attachment2;
import messages.AttachmentType;
import messages.CreateThreadRequest;
import messages.CreateThreadRequest2;
import messages.CreateThreadResult;
import messages.Message2;
import messages.MessageClient;
import sharing.BitmapTransformer2;
import app.auth.Contact2;
import app.auth.NotePrivilege;
import types.NoteShareResult;
import types.NotebookPrivilege;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOGGER;

    private static final Object threadLock;

    private static final Object syncLock;
    private static final long retryDelays[];
    private static final Handler handler;
    private boolean stopped;

    public static void setMessageFailedState(@NonNull BaseAccount account,
                                             long outboundMessageId,
                                             int numAttempts,
                                             @NonNull ContactKind failType) {
        setMessageFailedState(account, outboundMessageId, numAttempts, failType, false);
    }

    public static void setMessageFailedState(@NonNull BaseAccount account,
                                             long outboundMessageId,
                                             int numAttempts,
                                             @NonNull ContactKind failType,
                                             boolean resetSendTime) {
        final ContentValues values = new ContentValues();
        // Only when asked is sent_at moved to now; the attempt time is always updated.
        if (resetSendTime) {
            values.put("sent_at", System.currentTimeMillis());
        }
        values.put("send_attempt_count", numAttempts);
        values.put("last_send_attempt", System.currentTimeMillis());
        values.put("fail_type", failType.getValue());

        final Uri contentUri = Uri.withAppendedPath(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
                                                    Long.toString(outboundMessageId));
        int rows = account.writer().update(contentUri, values, null, null);
        // Updates by the row's id, so anything other than exactly one row is logged as an error
        // but not thrown.
        if (rows != 1) {
            LOGGER.error("updateOutboundMessageFailedState updated unexpected number of rows: " + rows, null);
        }
    }

    private void moveOutboundThread(@NonNull BaseAccount account,
                                    long originalOutbountThreadId,
                                    long newMessageThreadId) {
        final ContentValues values = new ContentValues();
        values.put("destination_message_thread_id", newMessageThreadId);
        // Rows leave the outbound thread and point at the destination thread instead, so this
        // update runs only once per original id.
        values.putNull("outbound_message_thread_id");

        final Uri uri = OutboundMessagesUris.OUTBOUND_MESSAGES_URI;
        final String where = "outbound_message_thread_id=?";
        final String[] args = {"" + originalOutbountThreadId};
        account.writer().update(uri, values, where, args);
    }

    public static void updateReadStatus(@NonNull BaseAccount account, long threadId, long messageId, int type) {
        boolean fired = false;

        try {
            final ContentValues values = new ContentValues();
            // Matches the thread only when the new id moves the read marker forward and does not
            // pass max_message_id, so a stale or out-of-range id updates no row and fires no
            // broadcast.
            final String where = "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR "
                                 + "(last_read_message_id<?)) AND (?<=max_message_id)";
            // The message id is bound twice, once for each placeholder that compares against it.
            final String[] whereValues = {
                Long.toString(threadId), Long.toString(messageId), Long.toString(messageId)};
            values.put("local_last_read_message_id", messageId);
            int count =
                    account.writer().update(MessageThreadsUris.MESSAGE_THREADS_URI, values, where, whereValues);
            if (count > 0) {
                int[] ordinals = UpdateTypeMap.ordinals;
                if (type == 0) {
                    // A type of 0 never reaches the switch: it throws a NullPointerException,
                    // which the catch below logs, so no broadcast is sent.
                    throw null;
                }
                // The type is shifted to a zero-based index into UpdateTypeMap.ordinals; mapped
                // value 2 posts message 1 at once, 3 posts it after 20000 ms (20 seconds), and any
                // other value posts nothing.
                switch (ordinals[type - 1]) {
                    case 2: {
                        handler.sendMessage(handler.obtainMessage(1, account));
                        break;
                    }
                    case 3: {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(1, account),
                                20000L);
                        break;
                    }
                    default:
                        break;
                }
                // A thread id should match one row; more than one is logged but still counts as
                // fired.
                if (count > 1) {
                    LOGGER.error("updateReadStatus updated more than one row ... "
                             + count
                             + " for "
                             + where
                             + " "
                             + messageId, null);
                }
                fired = true;
            }
        } catch (Exception e) {
            LOGGER.error("Error queuing message for updateReadStatus", e);
        }

        // The broadcast is sent outside the try, and only when at least one row actually changed.
        if (fired) {
            final Intent intent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            intent.putExtra("EXTRA_THREAD_ID", threadId);
            AppServiceLocator.accountManager().putAccountInIntent(intent, account);
            ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
        }
    }

    private void setOriginalOutboundThread(@NonNull BaseAccount account,
                                           long destinationMessageThreadId,
                                           long originalOutboundThreadId) {
        final ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        final String where = "message_thread_id=?";
        final String[] args = {"" + destinationMessageThreadId};
        int count =
                account.writer().update(MessageThreadsUris.MESSAGE_THREADS_URI, values, where, args);
        if (count != 1) {
            LOGGER.error("Wrong update count when updating message thread "
                     + destinationMessageThreadId
                     + " to use original "
                     + originalOutboundThreadId, null);
        }
    }

    private static long findThreadForOutboundThread(@NonNull BaseAccount account, long outboundThreadId) {
        // -1 is the "no thread" value used for both input and result.
        if (outboundThreadId == -1) {
            return -1;
        }

        // Lookups are serialized on threadLock across all callers.
        synchronized (MessageSyncService.threadLock) {
            Cursor cursor = null;
            String[] whereArgs = {"" + outboundThreadId};
            try {
                cursor = account.reader().query(
                        MessageThreadsUris.MESSAGE_THREADS_URI, new String[]{
                                "message_thread_id"}, "original_outbound_thread_id=?",
                        whereArgs, null);
                if (cursor == null) {
                    LOGGER.error("Can't get cursor for checkForThreadForOutboundThread", null);
                    return -1;
                }
                long rtn = -1;
                // Only the first matching row is used; if several threads share the outbound id,
                // the rest are ignored.
                if (cursor.moveToNext()) {
                    rtn = cursor.getLong(0);
                }
                return rtn;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    private Message2 sendMessageToThread(@NonNull BaseAccount account,
                                         EvernoteSession session,
                                         MessageClient client,
                                         Message2 msg,
                                         CreateThreadRequest2 destination)
            throws ServiceException,
                   AuthException,
                   AlreadyLinkedException,
                   TException,
                   ContactsException {
        // A destination needs either an existing thread id or at least one recipient; a recipients
        // list that is set but empty is rejected even if a thread id is also set.
        if (session == null || client == null ||
            ((!destination.isSetMessageThreadId()) && (!destination.isSetRecipients()))
            || (destination.isSetRecipients() && (destination.getRecipients().size() < 1))) {
            throw new IllegalArgumentException(
                    "invalid parameters : session = " + session + ", client = " + client + ", destination = "
                    + destination);
        }
        // Notebook attachments are prepared for sharing before the message goes out, whichever
        // path is taken below.
        if (msg.isSetAttachments()) {
            // Need to share any notebook attachments
            for (Attachment2 next : msg.getAttachments()) {
                if (next.getType() == AttachmentType.NOTEBOOK) {
                    account.notebooks().prepareNotebookShare(next.getGuid());
                }
            }
        }
        // An existing thread id wins over recipients and the server returns the stored message.
        if (destination.isSetMessageThreadId()) {
            msg.setMessageThreadId(destination.getMessageThreadId());
            return client.sendMessage(session.getAuthenticationToken(), msg);
        }
        CreateThreadRequest req = new CreateThreadRequest();
        req.setMessage(msg);
        req.setParticipants(destination.getRecipients());
        // More than one recipient makes the new thread a group thread.
        req.setGroupThread(destination.getRecipients().size() > 1);
        CreateThreadResult res = client.createMessageThread(session.getAuthenticationToken(), req);

        // The server result carries only ids, so the remaining fields are filled locally to build
        // the returned message.
        msg.setMessageThreadId(res.getMessageThreadId());
        msg.setId(res.getMessageId());
        msg.setReshareMessage(false);
        msg.setSenderId(account.getUserId());
        msg.setSentAt(System.currentTimeMillis());
        return msg;
    }

    private boolean doesThreadExist(@NonNull BaseAccount account,
                                    long originalOutboundThreadId,
                                    long destinationMessageThreadId) {
        Cursor cursor = null;
        try {
            final String where = null;
            final String[] args = null;
            // The row is looked up by appending originalOutboundThreadId to the threads URI, while
            // the selected column is compared to destinationMessageThreadId.
            Uri uri = Uri.withAppendedPath(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                                           originalOutboundThreadId + "");
            cursor = account.reader().query(
                    uri, new String[]{
                            "original_outbound_thread_id"}, where, args, null);
            if (cursor == null) {
                LOGGER.error("Can't get cursor for doesThreadExist", null);
                return false;
            }
            if (cursor.moveToNext()) {
                // A mismatch is only logged; the row still counts as existing.
                if (!cursor.isNull(0) && cursor.getLong(0) != destinationMessageThreadId) {
                    LOGGER.error("doesThreadExist found thread "
                             + originalOutboundThreadId
                             + " but with the an existing  outbound thread id "
                             + cursor.getLong(0)
                             + " and we have "
                             + destinationMessageThreadId, null);
                }
                return true;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
        return false;
    }

    private void shareAttachments(@NonNull BaseAccount account, Message2 msg, long outboundThreadId,
                                  CreateThreadRequest2 to) throws Exception {
        Cursor cursor = null;
        try {
            Uri.Builder uriBuilder = OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon();
            uriBuilder.appendPath(Long.toString(outboundThreadId));
            uriBuilder.appendPath("attachments");

            String[] projection = {
                    "guid", "shard_id",
                    "type", "title",
                    "snippet", "privilege",
                    "id", "user_id"};
            cursor = account.reader().query(
                    uriBuilder.build(), projection, null, null, null);
            if (cursor != null) {
                boolean foundDeleted;
                while (cursor.moveToNext()) {
                    foundDeleted = false;
                    // whether the stored privilege should be cleared after this attempt
                    boolean clearPrivilege = false;
                    Attachment2 att = new Attachment2();
                    att.setGuid(cursor.getString(0));
                    att.setShardId(cursor.getString(1));
                    // Column indexes follow the projection order above: guid 0, shard_id 1, type
                    // 2, title 3, snippet 4, privilege 5, id 6, user_id 7.
                    att.setType(AttachmentType.findByValue(cursor.getInt(2)));
                    att.setUserId(cursor.getInt(7));
                    if (!cursor.isNull(3)) {
                        att.setTitle(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        att.setSnippet(cursor.getString(4));
                    }
                    if (!cursor.isNull(5)) {
                        try {
                            Set<Contact2> participants;
                            // Explicit recipients take precedence; otherwise the participants of
                            // the existing thread are used.
                            if (to.getRecipients() != null && !to.getRecipients().isEmpty()) {
                                participants = new HashSet<>(to.getRecipients());
                            } else {
                                participants = getParticipants(account, to.getMessageThreadId());
                            }
                            // With no participants nothing is shared, but the privilege is still
                            // cleared so this is not retried.
                            if (participants == null) {
                                LOGGER.warn(
                                        "Couldn't share attachment, recipients were null");
                                clearPrivilege = true;
                            } else if (att.getType() == AttachmentType.NOTE) {
                                boolean processed = processNoteAttachment(account, att);
                                if (!processed) {
                                    // Look up an updated guid and retry
                                    String newGuid =
                                            EvernoteService.getUpdatedGuid(account, att.getGuid(), 0);
                                    if (newGuid != null && !newGuid.equals(att.getGuid())) {
                                        // We have a new guid, reset the attachment
                                        att.setGuid(newGuid);
                                    }
                                    // Called a second time even when no newer guid was found, in
                                    // which case it retries the same guid.
                                    processed = processNoteAttachment(account, att);
                                }
                                // A note that still cannot be processed is dropped from the
                                // outgoing message rather than failing the send.
                                if (!processed) {
                                    LOGGER.info("Removing attachment because of error");
                                    foundDeleted = true;
                                    AppUtils.reportException(
                                            new Exception("Had to strip attachment"));
                                } else {
                                    NoteSharer sharer = account.noteSharer();
                                    List<NoteShareResult> shares;
                                    if (to.isSetMessageThreadId()) {
                                        LOGGER.debug("Sharing note to thread id: " + to.getMessageThreadId());
                                        shares = sharer.shareToThread(att.getGuid(), participants,
                                                NotePrivilege.findByValue(cursor.getInt(5)),
                                                to.getMessageThreadId());
                                    } else {
                                        LOGGER.debug("Sharing note to recipients");
                                        shares = sharer.shareToRecipients(att.getGuid(), participants,
                                                NotePrivilege.findByValue(cursor.getInt(5)));
                                    }
                                    LOGGER.debug("Successfully shared note: "
                                            + (shares != null && !shares.isEmpty()));
                                    try {
                                        // Storing the share results is best effort; any failure
                                        // here does not undo the share already made.
                                        account.notes().storeNoteShares(att.getGuid(), shares);
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                                // Set for both a stripped and a shared note, so a note share is
                                // attempted at most once per stored privilege.
                                clearPrivilege = true;
                            } else if (att.getType() == AttachmentType.NOTEBOOK) {
                                boolean useName = false;
                                String nbName = account.notebooks().getNotebookName(att.getGuid());
                                // Falls back to the guid when the notebook has no name, and the
                                // flag tells the session which one it got.
                                if (!TextUtils.isEmpty(nbName)) {
                                    useName = true;
                                }
                                NotebookShareSession session =
                                        new NotebookShareSession(
                                                getApplicationContext(), account, (useName ? nbName : att.getGuid()), useName);
                                try {
                                    BitmapTransformer2 request =
                                            new BitmapTransformer2();
                                    request.setNotebookGuid(att.getGuid());
                                    request.setPrivilege(
                                            NotebookPrivilege.findByValue(cursor.getInt(5)));
                                    if (to.isSetMessageThreadId()) {
                                        LOGGER.debug(
                                                "Sharing notebook to thread id: " + to.getMessageThreadId());
                                        request.setRecipientThreadId(to.getMessageThreadId());
                                    } else {
                                        LOGGER.debug("Sharing notebook to recipients");
                                        request.setRecipientContacts(
                                                new ArrayList<>(participants));
                                    }
                                    session.share(request);
                                    // fire a background sync after the share
                                    SyncService.SyncType syncType = SyncService.SyncType.MANUAL;
                                    SyncService.startSync(this,
                                                                        new SyncService.SyncOptions(
                                                                                false, syncType),
                                                                        "auto sync after share invite,"
                                                                        + getClass().getName());
                                } finally {
                                    // Released in finally so the session is freed even when the
                                    // share throws.
                                    session.release();
                                }
                                clearPrivilege = true;
                            }
                        } catch (ServiceException e) {
                            LOGGER.error("Error setting share permissions on attachment code="
                                     + e.getErrorCode()
                                     + " param="
                                     + e.getParameter()
                                     + ".  Will not try again.", e);
                            // Only PERMISSION_DENIED clears the stored privilege; other service
                            // errors leave it set, so the share is attempted again on a later
                            // pass.
                            clearPrivilege = (e.getErrorCode() == ErrorCode.PERMISSION_DENIED);
                        } catch (TException e) {
                            LOGGER.error("Error setting share permissions on attachment, will try again", e);
                            // Transport and unknown errors are rethrown so the whole send fails
                            // and the privilege stays in place for a retry.
                            throw e;
                        } catch (AuthException e) {
                            LOGGER.error("Error setting share permissions on attachment "
                                     + "EDAMSystemException ErrorCode: "
                                     + e.getErrorCode()
                                     + "  message: "
                                     + e.getMessage(), e);
                            throw e;
                        } catch (Exception e) {
                            LOGGER.error("Error setting share permissions on attachment, will try again", e);
                            throw e;
                        }
                        // Runs only when the attachment row has a privilege; nulling it means the
                        // check above skips sharing for this attachment next time.
                        if (clearPrivilege) {
                            try {
                                // Null out the privilege value so in the future
                                // we won't try this
                                Uri.Builder uri = OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon();
                                uri.appendPath(Long.toString(outboundThreadId));
                                uri.appendPath("attachments");
                                ContentValues values = new ContentValues();
                                values.putNull("privilege");
                                // Row id from column 6 of the same cursor, so this must run before
                                // the cursor advances.
                                account.writer().update(uri.build(), values, "id=?",
                                                           new String[]{Long.toString(cursor.getLong(6))});
                            } catch (Exception e) {
                                LOGGER.error("Error wiping the value from the db", e);
                            }
                        }
                    }
                    // Attachments without a privilege, and those whose share did not strip them,
                    // are always added to the message.
                    if (!foundDeleted) {
                        msg.addToAttachments(att);
                    }
                }
            } else {
                LOGGER.warn("Cannot get attachments cursor");
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
    }
}
