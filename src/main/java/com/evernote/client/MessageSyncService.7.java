package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import app.broadcast.ContextDeviceKt;
import com.evernote.AppPreferences;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppServiceLocator;
import com.evernote.util.AppUtils;
import app.auth.Contact2;
import app.auth.ContactType;
import edam.ErrorCode;
import edam.InvalidContactsException;
import edam.SystemException;
import edam.UserException;
import logging.Logger2;
import messaging.CreateThreadRequest2;
import messaging.Message2;
import messaging.MessageClient;
import lookup.ContactKind;
import lookup.ContactSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService
{
    private static final Object LOCK;

    public static final int JOB_ID;

    public static class MessageException extends Exception {
        public MessageException(String message) {
            super(message);
        }
    }

    protected static final Logger2 logger;

    /* Age after which a message that still fails to send is reported as failed. */
    public static final long intervalMillis;

    /* Retry delays, indexed by the number of send attempts made so far. */
    private static final long[] retryDelays;

    private static final long[] BACKOFF_DELAYS;

    private static final long[] LONG_POLL_DELAYS;

    private boolean businessMode;
    long earliestRetry;

    protected static long lastMessageId = 0L;

    /**
     * Sends queued outbound messages one row at a time in id order, either for every thread-less
     * row or for one outbound thread when currentThreadId is not -1. Each failure is counted on
     * its row, and messages that are too old or have used their attempts are broadcast together at
     * the end.
     */
    private void sendOutboundMessages(@NonNull BaseAccount account, EvernoteSession session, MessageClient client, long currentThreadId, ChangeSet changes) throws Exception {
        Cursor cursor = null;
        // The default selection covers rows with no outbound thread; only rows with fewer than 20
        // attempts and no recorded failure type are retried.
        String selection = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
        String[] selectionArgs = new String[] {Long.toString(20L)};
        if (currentThreadId != -1L) {
            selection = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[] {currentThreadId + "", Long.toString(20L)};
        }
        List<Pair<Long, Long>> failedMessages = new ArrayList<>();

        try {
            String[] projections = new String[]{
                    "id",
                    "destination_message_thread_id",
                    "sent_at",
                    "message_body",
                    "send_attempt_count",
                    "fail_type",
                    "reshare_message"
            };
            cursor = account.getProvider().query(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI, projections, selection,
                    selectionArgs, "id");

            if (cursor != null) {
                long currThreadId = -1;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    final Message2 message = new Message2();
                    final CreateThreadRequest2 request = new CreateThreadRequest2();

                    // Rows without a destination thread reuse the thread id learned from an
                    // earlier row in this cursor, so only the first such row resolves a
                    // destination through fillDestination; later rows go to the same thread once
                    // it is known.
                    if (cursor.isNull(1)) {
                        if(currThreadId == -1) {
                            fillDestination(account, request, currentThreadId);
                        } else {
                            request.setMessageThreadId(currThreadId);
                        }
                    } else {
                        currThreadId = cursor.getLong(1);
                        request.setMessageThreadId(currThreadId);
                    }
                    message.setBody(cursor.getString(3));
                    int sendAttemptCount = cursor.getInt(4);
                    ContactKind contactsKindUsed = ContactKind.NONE;
                    Context context = getApplicationContext();

                    if (currThreadId != -1) {
                        changes.threadIds.add(currThreadId);
                    }
                    if (currentThreadId != -1) {
                        // The outbound thread id goes into messageIds, not threadIds, so listeners
                        // are told which outbound thread changed.
                        changes.messageIds.add(currentThreadId);
                    }
                    boolean sendSuccess = false;
                    try {
                        prepareMessage(account, message, id, request);
                        if(AppServiceLocator.features().isTestingEnabled()) {
                            if(AppPreferences.TestPreferences.testFailAllMessageSends.value()) {
                                throw new UserException(ErrorCode.BAD_DATA_FORMAT);
                            }
                        }

                        //check message recipients
                        if(request.isSetRecipients()) {
                            boolean sendValidated = true;
                            boolean hasContact = false;
                            ListIterator<Contact2> contactIter = request.getRecipients().listIterator();
                            while (contactIter.hasNext()) {
                                final Contact2 contact = contactIter.next();
                                final ContactType contactType = contact.getType();
                                final String contactId = contact.getId();

                                // Removes the current user from the recipient list; a request left
                                // with only the user, or with more than 49 others, is rejected as
                                // BAD_DATA_FORMAT before any send.
                                if (!account.getIdentities().isSelf(contactId, contactType)) {
                                    hasContact = true;
                                } else {
                                    contactIter.remove();
                                }
                            }

                            if (!hasContact) {
                                sendValidated = false;
                                logger.warn("You can't start a thread with yourself");
                            } else if (request.getRecipients().size() > 49) {
                                sendValidated = false;
                                logger.error("Had " + request.getRecipients().size() + " recipients which is too many");
                            }
                            if(!sendValidated) {
                                // Thrown with parameter "destination.recipients" so the
                                // UserException handler below takes its recipient-reporting path
                                // for this row.
                                UserException validationEx = new UserException(ErrorCode.BAD_DATA_FORMAT);
                                validationEx.setParameter("destination.recipients");
                                AppUtils.reportException(validationEx);
                                throw validationEx;
                            }
                        }

                        message.setReshareMessage(cursor.getInt(6) == 1);
                        // Reshares send no body; attachments and destination identities come from
                        // the stored thread, and finishReshare runs only after sendMessage returns
                        // without throwing.
                        if (message.isReshareMessage() && currThreadId != -1) {
                            message.setBody(null);
                            account.getMessageThreads().prepareReshare(context, currThreadId);
                            message.setAttachments(account.getMessageThreads().getAttachments(currThreadId));
                            message.setDestinationIdentityIds(account.getMessageThreads().getIdentityIds(currThreadId));
                        }

                        Message2 serverMessage = sendMessage(account, session, client, message, request);

                        if (message.isReshareMessage() && currThreadId != -1) {
                            account.getMessageThreads().finishReshare(currThreadId);
                        }

                        // a new thread was created for this outbound thread
                        if (currentThreadId != -1 && currThreadId == -1) {
                            // Setting currThreadId here makes later rows of the same outbound
                            // thread send to the newly created server thread instead of creating
                            // another.
                            currThreadId = serverMessage.getMessageThreadId();
                            if (request.isSetRecipients() && request.getRecipients().size() > 1)
                                linkOutboundThread(account, currThreadId, currentThreadId, true);
                            else
                                linkOutboundThread(account, currThreadId, currentThreadId, false);
                        }

                        if (saveSentMessage(account, serverMessage).changed) {
                            changes.dirty = true;
                        }
                        // Set before the outbound row is deleted, so a failure in
                        // deleteOutboundMessage is logged but does not count as a send failure or
                        // bump the attempt count.
                        sendSuccess = true;

                        account.getSettings().messagingFlag.value().booleanValue();
                        deleteOutboundMessage(account, id);
                    } catch (InvalidContactsException ex) {
                        logger.exception("Error sending message to new thread because of invalid contacts: " + ex.getParameter(), ex);
                        try {
                            // Invalid contacts fail the whole outbound thread, and the row is
                            // still counted as a failed attempt in the finally block.
                            markThreadFailed(account, currentThreadId, ContactSource.CONTACTS);
                        } catch (Exception e) {
                            logger.exception("Error updating thread as failed", e);
                        }
                        contactsKindUsed = ContactKind.CONTACT;
                    } catch (SystemException ex) {
                        logger.error("EDAMSystemException: " + (ex.getErrorCode() == null ? null : ex.getErrorCode().name()));
                    } catch (UserException ex) {
                        String parameter = ex.getParameter();
                        ErrorCode errorCode = ex.getErrorCode();
                        if (errorCode == ErrorCode.BAD_DATA_FORMAT) {

                            logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                            if ("destination.recipients".equalsIgnoreCase(parameter)) {

                                if (request.isSetMessageThreadId()) {
                                    AppUtils.reportException(new MessageException("Destination thread id: " + request.getMessageThreadId()));
                                } else {
                                    final List<Contact2> recipients = request.getRecipients();
                                    String errorText = null;
                                    if (recipients == null) {
                                        errorText = "Recipients is null";
                                    } else if (recipients.size() == 0) {
                                        errorText = "Has no recipients";
                                    } else if (recipients.size() > 49) {
                                        errorText = "Too many recipients: " + recipients.size();
                                    }

                                    AppUtils.reportException(new MessageException(errorText));
                                    markThreadFailed(account, currentThreadId, ContactSource.CONTACTS);
                                }
                            } else {
                                logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                            }
                        }
                        // A TOO_MANY error for an already existing private thread is recorded with
                        // no contact kind; every other user error is recorded as UNKNOWN.
                        contactsKindUsed = errorCode == ErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(parameter) ? ContactKind.NONE : ContactKind.UNKNOWN;
                    } catch (Exception ex) {
                        logger.exception("Error sending message: ", ex);
                    } finally {
                        if (!sendSuccess) {
                            // The stored count is incremented on every failure, including
                            // validation errors, so repeated failures eventually push the row out
                            // of the query's send_attempt_count<20 filter.
                            int nextSendAttemptCount = sendAttemptCount + 1;
                            updateSendAttempt(account, id, nextSendAttemptCount, contactsKindUsed);
                            // Only records the delay for the attempt just made when it is shorter
                            // than the current earliest retry; attempt counts at or beyond the
                            // table length leave earliestRetry unchanged instead of indexing past
                            // the array.
                            if (sendAttemptCount < retryDelays.length && retryDelays[sendAttemptCount] < earliestRetry) {
                                earliestRetry = retryDelays[sendAttemptCount];
                            }
                            // A message is reported as failed once it is older than intervalMillis
                            // or has used its attempts; with the query limit of 20, the twentieth
                            // failure (count 19 before increment) is not yet reported here, since
                            // the next run will no longer select it.
                            if ((System.currentTimeMillis() - message.getSentAt() >= intervalMillis) ||
                                    sendAttemptCount >= 20) {
                                // Pairs the thread id with the message id for the broadcast; a
                                // message with no thread id is sent as -1.
                                Long existingThreadIdNonNull = message.isSetMessageThreadId() ? message.getMessageThreadId() : -1L;
                                failedMessages.add(new Pair<>(existingThreadIdNonNull, message.getId()));
                            }
                        }
                    }
                }
            } else {
                logger.error("Cannot get outbound messages cursor");
            }
        } finally {
            // The cursor is closed before broadcasting, and the broadcast runs even when an
            // exception escapes the loop, so failures gathered so far are still reported.
            if (cursor != null) {
                try {cursor.close();} catch (Exception ignore) {}
            }
            if (!failedMessages.isEmpty()) {
                long[] threadIds = new long[failedMessages.size()];
                long[] messageIds = new long[failedMessages.size()];

                int counter = 0;
                for (final Pair<Long, Long> mt : failedMessages) {
                    threadIds[counter] = mt.first;
                    messageIds[counter] = mt.second;
                    ++counter;
                }

                // Both arrays keep the same order, so index i in the thread ids array belongs to
                // index i in the message ids array.
                final Intent intent = new Intent("com.obnevio.action.MESSAGE_SENDING_FAILED");
                intent.putExtra("EXTRA_THREAD_IDS", threadIds);
                intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
                AppServiceLocator.accountManager().putAccountInIntent(intent, account);
                ContextDeviceKt.sendEvernoteBroadcast(this, intent);
            }
        }
    }

    /**
     * Collects which threads and outbound threads this sync touched; dirty is set only when saving
     * a sent message changed stored data.
     */
    private static class ChangeSet {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> messageIds = new HashSet<>();
        public boolean dirty = false;

        /* package */ ChangeSet() {}

        /**
         * Only the id sets are checked here; the dirty flag is not part of this result.
         */
        public boolean hasChanges() {
            return (threadIds.size() > 0 || messageIds.size() > 0);
        }
    }

}
