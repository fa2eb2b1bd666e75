package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.UserInfo2;
import logging.Logger2;
import messages.Attachment2;
import messages.CreateThreadRequest2;
import messages.Message2;
import messages.MessageChunk;
import messages.MessageThread;
import messages.MessageThreadInfo;
import messages.ThreadChange;
import messages.ThreadChangeType;
import app.syvotro.NoteSyncHelper;
import query.ProviderQuery;
import query.StringConverter;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.d_2;
import com.evernote.util.AppServiceLocator;
import com.evernote.util.AppUtils;
import lookup.ContactKind;
import lookup.ContactSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

  public static final int JOB_ID;

  private static final long[] BACKOFF_DELAYS;

  private static final long[] LONG_POLL_DELAYS;

  // Delay before the next send, indexed by the number of send attempts
  private static final long[] retryDelays;

  protected static final Logger2 logger;

  protected static long lastMessageId;

  private static final Object LOCK;
  private static final Object STATE_LOCK;

  long earliestRetry;

  private static final Handler handler;

  private static class ChangeSet {
    public final Set<Long> threadIds = new HashSet<>();
    public final Set<Long> messageIds = new HashSet<>();
    public boolean dirty = false;

    ChangeSet() {
    }

    /**
     * The dirty flag is not read here; only thread or message ids count as changes.
     */
    public boolean hasChanges() {
      return threadIds.size() > 0 || messageIds.size() > 0;
    }
  }

  protected static void syncMessages(@NonNull BaseAccount account) {
    scheduleMessagePoll(account, null, new ChangeSet(), true);
  }

  /**
   * Adds the participants of an outbound thread as recipients of the request.
   */
  private void addOutboundRecipients(@NonNull BaseAccount account, CreateThreadRequest2 request, long threadId) {
    Uri uri = ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId))
        .appendPath("participants").build();
    String[] projection = {"name", "contact_id", "contact_type", "photo_url"};
    Cursor cursor = null;
    try {
      cursor = account.queryHelper().query(uri, projection, null, null, null);
      if (cursor == null) {
        logger.error("Cannot get outbound message destination cursor", null);
        return;
      }
      while (cursor.moveToNext()) {
        Contact2 contact = new Contact2();
        // Name and photo are optional and only set when the column is not null.
        if (!cursor.isNull(0)) {
          contact.setName(cursor.getString(0));
        }
        contact.setId(cursor.getString(1));
        contact.setType(ContactType.findByValue(cursor.getInt(2)));
        if (!cursor.isNull(3)) {
          contact.setPhotoUrl(cursor.getString(3));
        }
        request.addToRecipients(contact);
      }
    }
    finally {
      if (cursor != null) {
        try {
          cursor.close();
        }
        catch (Exception e) {
        }
      }
    }
  }

  /**
   * Returns the participants of a thread, leaving out the current user; null when the thread
   * has no participant rows.
   */
  private Set<Contact2> getParticipants(@NonNull BaseAccount account, long threadId) {
    Set<Contact2> set = null;
    Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon().appendPath("" + threadId).appendPath("participants")
        .build();
    Cursor cursor = null;
    try {
      cursor = account.queryHelper().query(uri, null, null, null, null);
      // With no rows the set stays null instead of empty, so callers must check for null.
      if (cursor != null && cursor.moveToFirst()) {
        int identityIdCol = cursor.getColumnIndex("identity_id");
        int contactIdCol = cursor.getColumnIndex("contact_id");
        int nameCol = cursor.getColumnIndex("name");
        int typeCol = cursor.getColumnIndex("contact_type");
        String contactId;
        ContactType type;
        int photoCol = cursor.getColumnIndex("photo_url");
        int userIdCol = cursor.getColumnIndex("user_id");
        int userId;
        Contact2 contact;
        int deactivatedCol = cursor.getColumnIndex("deactivated");
        int sameBusinessCol = cursor.getColumnIndex("same_business");
        set = new HashSet<>();
        do {
            contactId = cursor.getString(contactIdCol);
            type = ContactType.findByValue((int) cursor.getLong(typeCol));
            userId = (int) cursor.getLong(userIdCol);
            // The current user is left out by comparing the user id with the account's.
            if (userId != account.getUserId()) {
                contact = new Contact2();
                contact.setId(contactId);
                contact.setType(type);
                contact.setName(cursor.getString(nameCol));
                contact.setPhotoUrl(cursor.getString(photoCol));
                set.add(contact);
            }
        } while (cursor.moveToNext());
      }
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return set;
  }

  /**
   * Returns the delay before the next send attempt, or -1 when nothing is pending.
   */
  private long getNextSendDelay(BaseAccount account) {
    Cursor cursor = null;
    try {
      // Outbound messages that have not failed, fewest send attempts first
      cursor = account.queryHelper().query(
        ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
        new String[]{
          "send_attempt_count",
          "id"
        },
        "send_attempt_count<? AND fail_type=0",
        new String[]{Integer.toString(retryDelays.length)},
        "send_attempt_count ASC");
      if (cursor != null && cursor.moveToFirst()) {
        // The first row has the fewest attempts, so this picks the shortest pending delay; the
        // query keeps the index below retryDelays.length.
        long ret = retryDelays[cursor.getInt(0)];
        do {
          // Every pending message gets its attempt count raised by one, so each run moves them one
          // step along retryDelays until they fall out of the query.
          markOutboundFailed(account, cursor.getInt(1), cursor.getInt(0) + 1, ContactKind.NONE);
        }
        while (cursor.moveToNext());

        return ret;
      }
    }
    catch (Exception e) {
      logger.error("Couldn't query for send attempts", e);
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // -1 means no outbound message is left to retry, or the query threw.
    return -1;
  }

  public static class SyncResult {
    boolean changed;
    boolean hadNewMessages;
    boolean hasNewIdentities;
    boolean hasNewAttachments;
  }

  private void setFailType(@NonNull BaseAccount account, final long threadId, final ContactSource type) {
    ContentValues values = new ContentValues();
    values.put("fail_type", type.getValue());
    Uri uri = ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
    int rowsUpdated = account.writeHelper().update(uri, values, null, null);
    // Exactly one row is expected for a thread id; any other count is logged but not raised.
    if (rowsUpdated != 1) {
      logger.error(
        "markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
    }
  }

  /**
   * Makes sure the attached note is uploaded before the thread is shared, updating the
   * attachment's guid where needed.
   */
  private boolean processNoteAttachment(@NonNull BaseAccount account, Attachment2 attachment) throws d_2 {
    logger.info("processNoteAttachment guid=" + attachment.getGuid(), null);
    boolean result = true;

    // A sync state of -1 means the guid must be swapped for its updated value before the state is
    // read again.
    if (account.noteHelper().getSyncState(attachment.getGuid()) == -1) {
      attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
    }

    // State 0 means the note still needs uploading; after the upload its guid may change, so it is
    // looked up again.
    if (account.noteHelper().getSyncState(attachment.getGuid()) == 0) {
      try {
        NoteSyncHelper.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
      }
      catch (Exception e) {
        logger.error("couldn't share attachment, failed to upload new note", e);
        // d_2 is passed on to the caller; any other failure is reported and returns false.
        if (e instanceof d_2) {
          throw (d_2) e;
        }
        AppUtils.reportException(new Exception(e));
        return false;
      }

      attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
    }

    return result;
  }

  private void putThreadAndMessageIds(Intent intent, @NonNull BaseAccount account, ArrayList<Pair<Long, Long>> messageAndThreadIds) {
    // Both arrays share indexes, so entry i of each describes the same message.
    final long[] threadIds = new long[messageAndThreadIds.size()];
    final long[] messageIds = new long[messageAndThreadIds.size()];
    for (int i = 0; i < messageAndThreadIds.size(); i++) {
      threadIds[i] = messageAndThreadIds.get(i).first;
      messageIds[i] = messageAndThreadIds.get(i).second;
    }

    AppServiceLocator.accountManager().putAccount(intent, account);
    intent.putExtra("EXTRA_THREAD_IDS", threadIds);
    intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
  }

  /**
   * Stores the threads, identities, messages and thread changes of a sync chunk.
   */
  private SyncResult processSyncChunk(@NonNull BaseAccount account, MessageChunk chunk, ArrayList<Pair<Long,Long>> messageAndThreadIds) throws Exception {
    SyncResult result = new SyncResult();
    boolean changed;
    result.changed = false;

    changed = false;

    List<MessageThread> threads = chunk.isSetThreads() ? chunk.getThreads() : null;
    if (threads != null && threads.size() != 0) {
      ContentValues values;
      changed = true;
      for (MessageThread userThread : threads) {
        MessageThreadInfo messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
        if (messageThread == null) {
          logger.error("No message thread on user thread", null);
        } else {
          long threadId = messageThread.getId();
          Cursor cursor = null;
          try {
            cursor =
              account.queryHelper().query(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId)).build(),
                null, null, null, null);
            if (cursor == null) {
              logger.error("Cannot get message threads cursor", null);
              // The remaining threads are skipped
              changed = false;
              break;
            }

            // Existence decides between an update keyed by message_thread_id and an insert that
            // adds that key.
            boolean exists = cursor.moveToNext();
            try {
              cursor.close();
            }
            catch (Exception e) {
            }
            cursor = null;
            values = new ContentValues();
            if (messageThread.isSetSnippet()) {
              values.put("snippet", messageThread.getSnippet());
            }
            if (messageThread.isSetThreadMaxMessageId()) {
              values.put("max_message_id", messageThread.getThreadMaxMessageId());
            }
            values.put("group_thread", messageThread.isGroupThread());
            if (messageThread.isSetName()) {
              values.put("name", messageThread.getName());
            }
            if (userThread.isSetLastReadMessageId()) {
              values.put("last_read_message_id", userThread.getLastReadMessageId());
            }
            if (userThread.isSetMaxDeletedMessageId()) {
              values.put("max_deleted_message_id", userThread.getMaxDeletedMessageId());
            }
            if (userThread.isSetEventId()) {
              values.put("event_id", userThread.getEventId());
            }
            if (exists) {
              int numRows = 0;
              Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI;
              String where = "message_thread_id=?";
              String[] selectionArgs = new String[]{Long.toString(threadId)};
              numRows = account.writeHelper().update(uri, values, where, selectionArgs);
              if (numRows != 1) {
                logger.error("Update of message thread didn't go as expected.  RowsUpdated is " + numRows, null);
              }
            }
            else {
              values.put("message_thread_id", threadId);
              Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI;
              account.writeHelper().insert(uri, values);
            }

            List<Long> participantIds = messageThread.isSetParticipantIds() ? messageThread.getParticipantIds() : null;
            if (participantIds != null && participantIds.size() != 0) {
              long thisThreadId = messageThread.getId();
              // Delete the participants that are no longer in the list
              String where = "message_thread_id=? AND participant_id NOT IN (?";
              int ii = 1;
              for (; ii < participantIds.size(); ++ii) {
                where += ",?";
              }
              where += ")";
              // Slot 0 holds the thread id; the participant ids follow in list order, matching the
              // placeholders.
              String selectByThread[] = new String[participantIds.size() + 1];
              selectByThread[0] = Long.toString(thisThreadId);
              for (int jj = 0; jj < participantIds.size(); ++jj) {
                selectByThread[jj + 1] = Long.toString(participantIds.get(jj));
              }
              SQLiteDatabase db = null;
              try {
                db = account.databaseHelper().getWritableDatabase();
                // The delete and the inserts share a transaction, so a failure leaves the old
                // participant rows in place.
                db.beginTransaction();
                account.deleteHelper().delete(
                    ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREAD_PARTICIPANTS_URI,
                    where, selectByThread);
                Set<Long> existingParticipants;
                try {
                  // Read after the delete, so only ids still stored are skipped and only new ones
                  // are inserted.
                  existingParticipants = ProviderQuery.fromTable("message_thread_participants")
                      .column("participant_id")
                      .whereEquals("message_thread_id", Long.toString(thisThreadId))
                      .query(account.databaseHelper().getReadableDatabase())
                      .toSet(StringConverter.LONG);
                }
                catch (Exception e) {
                  logger.error(e, null);
                  // Leaves this thread without setTransactionSuccessful, so endTransaction in the
                  // finally block rolls back the delete, and sync goes on with the next thread.
                  continue;
                }
                ContentValues contentValues = new ContentValues(2);
                for (Long participant : participantIds) {
                  if (!existingParticipants.contains(participant)) {
                    // add it
                    contentValues.clear();
                    contentValues.put("message_thread_id", thisThreadId);
                    contentValues.put("participant_id", participant);
                    account.writeHelper().insert(
                        ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREAD_PARTICIPANTS_URI,
                        contentValues);
                  }
                }
                db.setTransactionSuccessful();
              }
              catch (Exception e) {
                logger.error("Error adding identities to thread", e);
              }
              finally {
                if (db != null) {
                  db.endTransaction();
                }
              }
            }
          }
          finally {
            if (cursor != null) {
              try {
                cursor.close();
              }
              catch (Exception e) {
              }
            }
          }
        }
      }
    }

    result.changed |= changed;

    // Starts from the current flag so an earlier value is never cleared here.
    changed = result.hasNewIdentities;
    List<UserInfo2> identities = chunk.isSetIdentities() ? chunk.getIdentities() : null;
    if (identities != null && identities.size() != 0) {
      for (UserInfo2 identity : identities) {
        saveIdentity(account, identity);
      }
      changed = true;
    }
    result.hasNewIdentities = changed;

    result.changed |= result.hasNewIdentities;

    List<Message2> messages = chunk.isSetMessages() ? chunk.getMessages() : null;
    if (messages != null && messages.size() != 0) {
      for (Message2 message : messages) {
        SyncResult messageResult = saveMessage(account, message);
        result.hadNewMessages = result.hadNewMessages || messageResult.hadNewMessages;
        result.hasNewAttachments = result.hasNewAttachments || messageResult.hasNewAttachments;
        if (messageResult.hadNewMessages) {
          // The pair is thread id first, then message id, the order putThreadAndMessageIds reads
          // it in.
          messageAndThreadIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
        }
      }
    }
    else {
      // With no messages in the chunk both flags are cleared explicitly.
      result.hadNewMessages = result.hasNewAttachments = false;
    }

    // This overwrites the flag set by the thread and identity steps, so only new messages or
    // attachments count from here on.
    result.changed = result.hadNewMessages || result.hasNewAttachments;

    changed = false;
    List<ThreadChange> threadChanges = chunk.isSetThreadChanges() ? chunk.getThreadChanges() : null;
    if (threadChanges != null && !threadChanges.isEmpty()) {
      for (ThreadChange threadChange : threadChanges) {
        ContentValues changeValues = new ContentValues();
        if (threadChange.isSetId()) {
          changeValues.put("id", threadChange.getId());
        }
        else {
          logger.error("Received messageThreadChange with no ID ...", null);
          AppUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no ID ..."));
          // A change without its id, thread id or change type is reported and skipped, never
          // stored.
          continue;
        }

        if (threadChange.isSetMessageThreadId()) {
          changeValues.put("message_thread_id", threadChange.getMessageThreadId());
        }
        else {
          logger.error("Received messageThreadChange with no MESSAGE_THREAD_ID ...", null);
          AppUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no MESSAGE_THREAD_ID ..."));
          continue;
        }

        if (threadChange.isSetChangeType()) {
          changeValues.put("change_type", threadChange.getChangeType().getValue());
        }
        else {
          logger.error("Received messageThreadChange with no CHANGE_TYPE ...", null);
          AppUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no CHANGE_TYPE ..."));
          continue;
        }

        if (threadChange.isSetChangedByUserId()) {
          changeValues.put("changed_by_user_id", threadChange.getChangedByUserId());
        }

        if (threadChange.isSetChangedAt()) {
          changeValues.put("changed_at", threadChange.getChangedAt());
        }

        if (threadChange.isSetEventId()) {
          changeValues.put("event_id", threadChange.getEventId());
        }

        if (threadChange.isSetStringValue()) {
          changeValues.put("string_value", threadChange.getStringValue());
        }

        if (threadChange.isSetIdentityValue()) {
          changeValues.put("identity_id", threadChange.getIdentityValue().getId());
          // Any identity on a change triggers the identities-changed notification below, but only
          // added participants are saved.
          result.hasNewIdentities = true;
          if (threadChange.getChangeType() == ThreadChangeType.PARTICIPANT_ADDED) {
            saveIdentity(account, threadChange.getIdentityValue());
          }
        }

        changed = true;

        account.writeHelper().insert(
            ProviderContract.MessageThreadChangesUris.MESSAGE_THREAD_CHANGES_URI,
                changeValues);
      }
    }
    result.changed = result.changed || changed;

    // Second pass over the same threads, run after messages and changes are stored, so rows
    // received in this chunk up to the deleted id are removed too.
    changed = false;
    threads = chunk.isSetThreads() ? chunk.getThreads() : null;
    if (threads != null && threads.size() != 0) {
      for (MessageThread userThread : threads) {
        MessageThreadInfo messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
        if (messageThread == null) {
          logger.error("No message thread on user thread", null);
        } else {
          if (userThread.isSetMaxDeletedMessageId()) {
            long threadId = messageThread.getId();
            long maxDeletedMessageId = userThread.getMaxDeletedMessageId();
            int deleted = account.deleteHelper().delete(
                    ProviderContract.MessagesUris.MESSAGES_URI,
                    "message_thread_id=? and message_id<= ?",
                    new String[]{"" + threadId, "" + maxDeletedMessageId});

            // Thread changes use the same max deleted message id as their upper bound on id.
            deleted +=  account.deleteHelper().delete(
                    ProviderContract.MessageThreadChangesUris.MESSAGE_THREAD_CHANGES_URI,
                    "message_thread_id=? and id<= ?",
                    new String[]{"" + threadId, "" + maxDeletedMessageId});

            // The result only counts as changed when some row was actually removed.
            result.changed = result.changed || (deleted > 0);
          }
        }
      }
    }
    result.changed = result.changed || changed;

    if (result.hasNewIdentities) {
      account.contactsHelper().notifyIdentitiesChanged();
    }

    // The stored max event id only moves forward; a missing, zero or lower chunk value leaves it
    // as it is.
    if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
      long fixedEventId = chunk.getChunkMaxEventId();
      long maxEventId = SyncUsnStore.getMsgMaxEventId(account);
      if (fixedEventId > maxEventId) {
        SyncUsnStore.LOG.debug("Setting max message event id to " + fixedEventId, null);
        ContentValues usnValues = new ContentValues();
        usnValues.put("msg_max_event_id", fixedEventId);
        account.writeHelper().update(ProviderContract.SyncStateUris.SYNC_STATE_URI, usnValues, null, null);
        account.getInfo().setLoginTime(System.currentTimeMillis());
      }
    }
    return result;
  }

  /**
   * Deletes the outbound message with the given id and its attachments.
   */
  public static int deleteOutboundMessage(@NonNull BaseAccount account, final long messageId) {
    Uri uri = ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon().appendPath(Long.toString(messageId)).build();
    // The result counts only the message rows; removed attachment rows are not included.
    int deleteResult = account.deleteHelper().delete(uri, null, null);
    uri = ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon().appendPath(Long.toString(messageId)).appendPath("attachments").build();
    account.deleteHelper().delete(uri, null, null);

    return deleteResult;
  }

  /**
   * Removes the outbound thread and its participants.
   */
  public static void removeOutboundThread(@NonNull BaseAccount account, final long threadId) {
    Uri uri = Uri.withAppendedPath(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, "" + threadId);
    int deleteResult = account.deleteHelper().delete(uri, null, null);
    // A count other than one is only logged; participant rows are deleted either way.
    if (deleteResult != 1) {
      logger.error("Removing outbound thread found not 1 thread for " + uri + " :" + deleteResult, null);
    }
    // Appending to the thread uri builds that thread's participants uri.
    uri = Uri.withAppendedPath(uri, "participants");
    account.deleteHelper().delete(uri, null, null);
  }

}
