package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import broadcast.BroadcastSender;
import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.ParticipantInfo;
import com.evernote.messaging.WorkChatTracker;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.AppServices;
import app.auth.Contact2;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import java.util.List;
import logging.Logger2;
import messagestore.Attachment2;
import messagestore.MessageClient;

import org.json.JSONArray;

/**
 * Job service that queues outbound messages into the account's provider and syncs pending
 * blocked-user changes; businessMode is not read by the methods here.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 logger;
    private static final long[] INTERVALS;
    private static final Object STATE_LOCK;

    private boolean businessMode;

    public static class PrivilegeException extends messagestore.Attachment2 {
        public int privilege = -1;
    }

    private static long queueMessage(@NonNull BaseAccount account,
                                     messagestore.Message2 message, messagestore.CreateThreadRequest2 request,
                                     long threadId) {
        final ContentValues values = new ContentValues();
        long outboundMessageId;
        try {
			Uri outboundMessageThreadUri = null;

            long destThreadId = findThreadForOutboundThread(account, threadId);
            
            // Thread lookup, thread creation, message insert and participant inserts run under
            // STATE_LOCK so two concurrent sends to the same new contact cannot each create their
            // own outbound thread.
            synchronized(STATE_LOCK) {

                // With no known thread and a one-recipient request, reuse whatever thread already
                // exists for that contact: a synced thread wins, otherwise a pending outbound
                // thread (pair.end) is reused.
                if (destThreadId == -1 && threadId == -1 && request != null
                        && !request.isSetMessageThreadId() && request.isSetRecipients()
                        && request.getRecipients().size() == 1) {
                    Contact2 contact = request.getRecipients().get(0);
                    MessageUtil.IdPair pair = account.messageStore().findThreadIdsForContact(contact);
                    destThreadId = pair.threadId;
                    if (destThreadId == -1 && pair.end != -1) {
                        threadId = pair.end;
                        outboundMessageThreadUri = EvernoteContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI
                                .buildUpon().appendPath(String.valueOf(threadId))
                                .build();
                    }
                }

                int recipientsCount = 0;
                // Once a synced thread is known, the request is replaced so the message goes to
                // that thread; any recipient list in the original request is dropped and threadId
                // is reset so no outbound thread is used.
                if (destThreadId != -1) {
                    request = new messagestore.CreateThreadRequest2();
                    request.setMessageThreadId(destThreadId);
                    threadId = -1;
                    // how many participants are in this thread?
                    List<ParticipantInfo> participants = account.messageStore().getParticipants(destThreadId);
                    if (participants != null && participants.size() > 0) {
                        recipientsCount = participants.size();
                    }
                }

                if (request != null && request.isSetMessageThreadId()) {
                    logger.debug("queuing send to " + request.getMessageThreadId(), null);
                    values.put("destination_message_thread_id",
                            request.getMessageThreadId());
                    if (message.isReshareMessage()) {
                        values.put("reshare_message", 1);
                    }
                    // This overwrites the participant count taken above with the thread's
                    // recipient list size, so the earlier value only matters if this branch is
                    // skipped.
                    recipientsCount = account.messageStore().getThreadRecipients(Evernote.getAppContext(), request.getMessageThreadId()).size();
                } else {
                    if (threadId == -1) {
                        // create a new thread
                        boolean isGroupThread = request != null && request.isSetRecipients() && request.getRecipients().size() > 1;
                        ContentValues userThreadValues = new ContentValues();
                        userThreadValues.put("group_thread", isGroupThread);
                        outboundMessageThreadUri = account.provider().insert(EvernoteContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, userThreadValues);
                        // The inserted row's id is taken from the second path segment of the
                        // returned URI; a URI with fewer segments makes this throw and the whole
                        // queue attempt returns -1.
                        threadId = Long.parseLong(outboundMessageThreadUri.getPathSegments().get(1));
                    }
                    values.put("outbound_message_thread_id", threadId);
                }
                // Falls back to the current time when the message carries no send time, so sent_at
                // is always set.
                long sentAt = message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis();
                values.put("sent_at", sentAt);
                if (message.isSetBody()) {
                    values.put("message_body", message.getBody());
                }
                // New rows start with zero attempts and no last attempt so the send action treats
                // them as fresh.
                values.put("send_attempt_count", 0);
                values.put("last_send_attempt", 0);
                Uri uri = account.provider().insert(EvernoteContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI, values);

                boolean isNewThread = false;
                // Participant rows are only written for a request that still has no destination
                // thread, which means an outbound thread is being used; by this point the message
                // row is already inserted, so the throw or -1 below leaves it in place.
                if (request != null && !request.isSetMessageThreadId()) {
                    if (!request.isSetRecipients() || request.getRecipients().size() == 0) {
                        throw new IllegalArgumentException("You" +
                                " can't have no destination message thread id and no recipients");
                    }
                    if (outboundMessageThreadUri == null) {
                        logger.error("No dest thread id and no outboundMessageThreadUri", null);
                        return -1;
                    }
                    // destThreadId is -1 here, so a send through this path is always reported as a
                    // new thread.
                    isNewThread = destThreadId < 0;
                    recipientsCount = request.getRecipients().size();
                    Uri participantsUri = outboundMessageThreadUri.buildUpon().appendPath("participants").build();
                    for (Contact2 recipient : request.getRecipients()) {
                        values.clear();
                        if (recipient.isSetName()) {
                            values.put("name",
                                    recipient.getName());
                        }
                        values.put("contact_id", recipient.getId());
                        values.put("contact_type", recipient.getType().getValue());
                        if (recipient.isSetPhotoUrl()) {
                            values.put("photo_url", recipient.getPhotoUrl());
                        }
                        account.provider().insert(participantsUri, values);
                    }
                }
                boolean isUpload = message.isSetAttachments();
                if (isUpload) {
                    Uri attachmentUri = uri.buildUpon().appendPath("attachments").build();
                    // ordering keeps attachments in their list order, for example 0, 1, 2 for
                    // three attachments.
                    int j = 0;
                    for (Attachment2 thriftAttachment : message.getAttachments()) {
                        values.clear();
                        values.put("guid", thriftAttachment.getGuid());
                        values.put("ordering", j++);
                        values.put("shard_id", thriftAttachment.getShardId());
                        values.put("type", thriftAttachment.getType().getValue());
                        if (thriftAttachment.isSetTitle()) {
                            values.put("title", thriftAttachment.getTitle());
                        }
                        if (thriftAttachment.isSetSnippet()) {
                            values.put("snippet", thriftAttachment.getSnippet());
                        }
                        // privilege is only stored for PrivilegeException instances with a value
                        // other than the -1 default.
                        if (thriftAttachment instanceof PrivilegeException) {
                            PrivilegeException exception = (PrivilegeException) thriftAttachment;
                            if (exception.privilege != -1) {
                                values.put("privilege", exception.privilege);
                            }
                        }
                        values.put("user_id", thriftAttachment.getUserId());
                        account.provider().insert(attachmentUri, values);
                    }
                }

                WorkChatTracker.trackSend(account, message, isNewThread, recipientsCount);
                Intent sendIntent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
                sendIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", isUpload);
                AppServices.accountManager().putAccountInfo(sendIntent, account);
                BroadcastSender.send(Evernote.getAppContext(), sendIntent);
                // The started broadcast and the send action are issued only after every row is
                // inserted, so the sender sees a complete message.
                startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
                outboundMessageId = Long.parseLong(uri.getPathSegments().get(1), 10);
            }
            return outboundMessageId;
        } catch (Exception e) {
            logger.error("Error queuing message", e);
        }
        return -1;
    }

    @SuppressLint("CommitPrefEdits")
    private int updateBlockedUsers(BaseAccount account, EvernoteSession session, MessageClient client) {
        if (!account.isLoggedIn()) {
            return 0;
        }

        JSONArray blockedUsers;
        try {
            // A missing or malformed stored list is logged and the stored value is left untouched.
            blockedUsers = new JSONArray(account.settings().blockedUsersToSync.get());
        } catch (Exception e) {
            logger.error("Unable to get JSONArray", e);
            return 0;
        }
        int usersUpdated = 0;
        JSONArray updatedBlockedUsers = new JSONArray();
        for (int i = 0; i < blockedUsers.length(); i++) {
            boolean finished = false;
            boolean hasUserId = false;
            int userId = 0;
            try {
                userId = blockedUsers.getInt(i);
                hasUserId = true;
                // An id of 0 is skipped without a server call but still counts as finished, so it
                // is dropped from the pending list.
                if(userId != 0) {
                    boolean block = account.userStore().isBlocked(userId);
                    client.updateBlockStatus(session.getAuthenticationToken(), userId, block);
                    logger.debug("Setting block status to " + block + " for user " + userId, null);
                    usersUpdated++;
                }
                finished = true;
            } catch (ServiceException e) {
                logger.error("", e);
                // handle below if needed
            } catch (AuthException e) {
                logger.error("", e);
                // handle below if needed
            } catch (com.evernote.thrift.ThriftException e) {
                logger.error("", e);
                // handle below if needed
            } catch (AlreadyLinkedException e) {
                logger.error("", e);
                // handle below if needed
            } catch (Exception e) {
                logger.error("Unexpected error syncing messages", e);
                // handle below if needed
            } finally {
                // failed entries are kept for the next attempt
                if (!finished) {
                    if (hasUserId) {
                        updatedBlockedUsers.put(userId);
                    } else {
                        logger.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
                    }
                }
            }
        }

        // Because skipped zero ids are not counted as updated, a list containing 0 takes this
        // branch and is rewritten without it instead of being removed.
        if (usersUpdated != blockedUsers.length()) {
            logger.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", usersUpdated, blockedUsers.length()), null);
            account.settings().blockedUsersToSync.set(updatedBlockedUsers.toString());
        } else {
            account.settings().blockedUsersToSync.remove();
        }
        return usersUpdated;
    }

}
