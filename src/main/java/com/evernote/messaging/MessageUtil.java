/*
 * Runs the account's SQL over its message tables for the chat screens, thread lists, notifications
 * and sharing checks. Reads go through db(), with values bound as strings by args and IN lists
 * built by placeholders. deleteThread is the only writer on the database handle and works in one
 * transaction; addThreadParticipants inserts through the account's write helper. getInstance
 * caches one object per account in a weak map. Apart from that cache, the set of threads being
 * reshared is the only state that changes, and prepareReshare and finishReshare bracket it. Most
 * queries return empty lists when nothing matches, getThread and getThreadsByType return null, and
 * several methods only forward to another one.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.evernote.android.room.entity.MessageAttachment;
import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroup;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AppComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.auth.Contact2;
import app.space.LinkUtils;
import app.auth.ContactType;
import app.auth.UserInfo2;
import io.reactivex.Observable;
import io.reactivex.Single;
import lookup.ContactKind;
import messages.Attachment2;
import messages.AttachmentType;
import messages.Message2;
import messages.MessageThread;
import messages.MessageThreadInfo;
import messages.ThreadChange;
import messages.ThreadChangeType;
import navigation.ActivityIntents;

/**
 * Reads and writes the account's message tables (message_threads, messages, message_attachments,
 * message_thread_participants, identities, message_thread_changes and the outbound_* tables).
 * One instance per account ({@link #getInstance(BaseAccount)}).
 */
public class MessageUtil {

    /**
     * A WeakHashMap drops the cached MessageUtil once its account is no longer referenced
     * elsewhere. Lookups go by the account's equals and hashCode.
     */
    private static final Map<BaseAccount, MessageUtil> INSTANCES = new WeakHashMap<>();

    private final BaseAccount account;

    public MessageUtil(BaseAccount account) {
        this.account = account;
    }

    /**
     * The method is synchronized, so two threads asking for the same account at once still get a
     * single instance.
     */
    public static synchronized MessageUtil getInstance(BaseAccount account) {
        MessageUtil util = INSTANCES.get(account);
        if (util == null) {
            util = new MessageUtil(account);
            INSTANCES.put(account, util);
        }
        return util;
    }

    /** The same object: callers reach the thread/message store functions through it. */
    public MessageUtil messageStore() {
        return this;
    }

    /**
     * Every query reads through this handle; only deleteThread opens the writable one.
     */
    private SQLiteDatabase db() {
        return account.databaseHelper().getReadableDatabase();
    }

    private SQLiteDatabase writableDb() {
        return account.databaseHelper().getWritableDatabase();
    }

    /**
     * Turns each value into its String.valueOf form for SQLite bind arguments and keeps null as
     * null. For example, args(5L, "x") gives {"5", "x"}.
     */
    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return out;
    }

    /**
     * Builds the comma-separated markers for an IN list: placeholders(3) is "?,?,?" and
     * placeholders(0) is "".
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- nested types

    /** Counts something (e.g. unread threads) for a Rx filter. */
    public interface CountProvider {
        int getCount();
    }

    /**
     * A message of an outbound (not yet delivered) thread. threadId is the outbound message id;
     * MessageAttachmentSync fills the attachment fields: attemptCount the attachment type, body
     * its guid, failed whether it is linked (shared note / notebook owner), recipient the notebook
     * guid, contactName the attachment title, senderName the notebook title, archived business.
     */
    public static class OutboundMessage extends MessageGroup {
        /**
         * -1 marks a message that starts a new outbound thread; isThread needs a positive id.
         */
        public long destinationThreadId = -1;
        public int attemptCount;
        public String body;
        public boolean failed;
        public String contactName;
        public String recipient;
        public String senderName;
        public boolean archived;

        @Override
        public boolean isThread() {
            return destinationThreadId > 0;
        }

        @Override
        public int getAttachmentType() {
            return attemptCount;
        }

        @Override
        public String getAttachmentGuid() {
            return body;
        }

        @Override
        public String getNotebookGuid() {
            return recipient;
        }

        @Override
        public String getNotebookTitle() {
            return senderName;
        }

        @Override
        public String getAttachmentTitle() {
            return contactName;
        }

        @Override
        public boolean isLinked() {
            return failed;
        }

        @Override
        public boolean isBusiness() {
            return archived;
        }

        /**
         * Equality and hashCode use only threadId, the outbound message id, so two objects read
         * for the same row match in sets and maps whatever their other fields hold.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof OutboundMessage)) return false;
            return threadId == ((OutboundMessage) o).threadId;
        }

        @Override
        public int hashCode() {
            // The high and low 32 bits are XORed, the same folding Long.hashCode uses, so ids
            // beyond the int range still spread over hash buckets.
            return (int) (threadId ^ (threadId >>> 32));
        }
    }

    /** A received message row for notifications. */
    public static class ThreadRow {
        public long threadId;
        /** The message id (attachments of the message are looked up by it). */
        public long threadId2;
        /** The sender's user id. */
        public long updatedAt;
        public String subject;
        public long createdAt;
        /** The thread name. */
        public String snippet;
        /** The sender's name. */
        public String contactId;
        public String avatarUrl;
    }

    /** A failed outbound message with its attachment, for the failure notification. */
    public abstract static class MessageGroup {
        /** The outbound message id. */
        public long threadId;
        public long sentAt;

        /** True when the message goes to an existing (received) thread. */
        public abstract boolean isThread();

        public abstract int getAttachmentType();

        public abstract String getAttachmentGuid();

        public abstract String getNotebookGuid();

        public abstract String getNotebookTitle();

        public abstract String getAttachmentTitle();

        public abstract boolean isLinked();

        public abstract boolean isBusiness();
    }

    /** Thread ids found for a contact: the received thread and the outbound thread (-1: none). */
    public static class IdPair {
        /**
         * -1 in either field means no such thread was found.
         */
        public long threadId = -1;
        public long end = -1;
    }

    /** Result of a permission check: changed=false means the action is refused, text says by whom. */
    public static class ActionResult {
        public boolean changed;
        public String text;

        public ActionResult(boolean changed, String text) {
            this.changed = changed;
            this.text = text;
        }
    }

    /** Deletes a thread (received or outbound) in the background and closes the screen. */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity activity;
        private final BaseAccount account;
        private final long threadId;
        private final boolean isOutbound;

        public DeleteThreadTask(Activity activity, BaseAccount account, long threadId, boolean isOutbound) {
            this.activity = activity;
            this.account = account;
            this.threadId = threadId;
            this.isOutbound = isOutbound;
        }

        /**
         * getInstance returns the account's shared MessageUtil, so the delete runs against the
         * same object the screens use.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                getInstance(account).deleteThread(threadId, isOutbound);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The screen closes once the task ends, and the activity is finished only when it is
            // not already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Child rows are deleted before their parents, all in one transaction, so either the whole
     * thread goes or nothing does. If a delete throws, setTransactionSuccessful is never reached
     * and endTransaction rolls the work back.
     */
    public void deleteThread(long threadId, boolean isOutbound) {
        SQLiteDatabase db = writableDb();
        db.beginTransaction();
        try {
            if (isOutbound) {
                // Outbound attachments carry only their message id, so they are found through the
                // thread's outbound_messages. That makes them the first delete, before those
                // messages are removed.
                db.delete("outbound_message_attachments", "outbound_message_id IN (SELECT id FROM outbound_messages WHERE outbound_message_thread_id=?)", args(threadId));
                db.delete("outbound_messages", "outbound_message_thread_id=?", args(threadId));
                db.delete("outbound_thread_contacts", "outbound_thread_id=?", args(threadId));
                db.delete("outbound_message_threads", "id=?", args(threadId));
            } else {
                db.delete("message_attachments", "message_thread_id=?", args(threadId));
                db.delete("messages", "message_thread_id=?", args(threadId));
                db.delete("message_thread_changes", "message_thread_id=?", args(threadId));
                db.delete("message_thread_participants", "message_thread_id=?", args(threadId));
                db.delete("message_threads", "message_thread_id=?", args(threadId));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- participants

    private static final String IDENTITY_COLUMNS = "i.user_id, i.contact_id, i.contact_type, i.blocked, i.name, i.identity_id";

    /**
     * Reads the six IDENTITY_COLUMNS from offset on, in that order, so any query using it must
     * select them in that order. blocked=1 becomes isMuted, and any other value leaves it false.
     */
    private ParticipantInfo readParticipant(Cursor c, int offset) {
        ParticipantInfo p = new ParticipantInfo(account);
        p.userId = c.getInt(offset);
        p.contactId = c.getString(offset + 1);
        p.typeValue = c.getInt(offset + 2);
        p.isMuted = c.getInt(offset + 3) == 1;
        p.name = c.getString(offset + 4);
        p.identityId = c.getLong(offset + 5);
        return p;
    }

    /** Participants of a received thread (other than the user). */
    public List<ParticipantInfo> getParticipants(long threadId) {
        List<ParticipantInfo> out = new ArrayList<>();
        // IS NOT, unlike !=, is true for a NULL user_id, so identities with no user id are kept
        // and only the user's own identity is left out.
        try (Cursor c = db().rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_thread_participants p"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND i.user_id IS NOT ?", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                out.add(readParticipant(c, 0));
            }
        }
        return out;
    }

    /** Participants of a received thread (other than the user), with {@link ParticipantInfo#restricted} set. */
    public List<ParticipantInfo> getThreadParticipants(Context context, long threadId) {
        List<ParticipantInfo> out = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT " + IDENTITY_COLUMNS + ", i.same_business FROM message_thread_participants p"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND i.user_id IS NOT ?", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                ParticipantInfo participant = readParticipant(c, 0);
                // A NULL same_business leaves restricted false; only an explicit 0 sets it.
                participant.restricted = !c.isNull(6) && c.getInt(6) == 0;
                out.add(participant);
            }
        }
        return out;
    }

    public List<ParticipantInfo> getThreadMessages(Context context, long threadId) {
        // Returns the same list as getParticipants for the thread.
        return getParticipants(threadId);
    }

    /** Participants of the received thread an outbound message (by id) goes to. */
    public List<ParticipantInfo> loadMessages(Context context, long outboundMessageId) {
        // A message queued for an existing thread names it in destination_message_thread_id. When
        // that is NULL, as for a message that starts a new thread, or the message row is missing,
        // the list is empty.
        try (Cursor c = db().rawQuery("SELECT destination_message_thread_id FROM outbound_messages WHERE id=?", args(outboundMessageId))) {
            if (c.moveToFirst() && !c.isNull(0)) {
                return getParticipants(c.getLong(0));
            }
        }
        return new ArrayList<>();
    }

    /** Contacts of an outbound thread. */
    public List<ParticipantInfo> getOutboundMessages(long outboundThreadId) {
        List<ParticipantInfo> out = new ArrayList<>();
        // Sorting by row id returns the contacts in the order they were stored.
        try (Cursor c = db().query("outbound_thread_contacts", new String[]{"contact_id", "contact_type", "name"},
                "outbound_thread_id=?", args(outboundThreadId), null, null, "id")) {
            while (c.moveToNext()) {
                ParticipantInfo p = new ParticipantInfo(account);
                p.contactId = c.getString(0);
                p.typeValue = c.getInt(1);
                p.name = c.getString(2);
                out.add(p);
            }
        }
        return out;
    }

    /** Contacts of the new (outbound) thread an outbound message (by id) starts. */
    public List<ParticipantInfo> getMessagesByThread(long outboundMessageId) {
        // The counterpart of loadMessages for a message that starts a new thread: it follows
        // outbound_message_thread_id instead of the destination id.
        try (Cursor c = db().rawQuery("SELECT outbound_message_thread_id FROM outbound_messages WHERE id=?", args(outboundMessageId))) {
            if (c.moveToFirst() && !c.isNull(0)) {
                return getOutboundMessages(c.getLong(0));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Runs one getParticipants query per id. Null ids are skipped, a repeated id just overwrites
     * its entry, and a null list gives an empty map.
     */
    public HashMap<Long, List<ParticipantInfo>> getMessagesByThreadIds(List<Long> threadIds) {
        HashMap<Long, List<ParticipantInfo>> out = new HashMap<>();
        if (threadIds == null) {
            return out;
        }
        for (Long id : threadIds) {
            if (id != null) {
                out.put(id, getParticipants(id));
            }
        }
        return out;
    }

    public HashMap<Long, List<ParticipantInfo>> getParticipants(List<Long> threadIds) {
        return getMessagesByThreadIds(threadIds);
    }

    /** The participants of every message thread, by thread id. */
    public HashMap<Long, List<ParticipantInfo>> loadParticipants() {
        List<Long> threadIds = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT message_thread_id FROM message_threads", null)) {
            while (c.moveToNext()) {
                threadIds.add(c.getLong(0));
            }
        }
        return getMessagesByThreadIds(threadIds);
    }

    public List<ThreadRecipient> getRecipients(List<ParticipantInfo> messages) {
        List<ThreadRecipient> out = new ArrayList<>();
        if (messages != null) {
            for (ParticipantInfo p : messages) {
                out.add(p.toRecipientEntry());
            }
        }
        return out;
    }

    /** The recipients shown for a thread: all but the user. */
    public List<ThreadRecipient> getDisplayRecipients(List<ParticipantInfo> messages) {
        List<ThreadRecipient> out = new ArrayList<>();
        if (messages != null) {
            for (ParticipantInfo p : messages) {
                // A participant with user id 0 (no known user) is always kept. Anyone else is kept
                // only when their id differs from the account's.
                if (p.userId != account.getUserId() || p.userId == 0) {
                    out.add(p.toRecipientEntry());
                }
            }
        }
        return out;
    }

    /** The picked recipients as thread recipients (contact, user id and identity id as known). */
    public List<ThreadRecipient> toThreadRecipients(List<com.evernote.messaging.recipient.RecipientItem> items) {
        List<ThreadRecipient> out = new ArrayList<>();
        if (items == null) {
            return out;
        }
        for (com.evernote.messaging.recipient.RecipientItem item : items) {
            if (item == null) {
                continue;
            }
            Contact2 user = new Contact2();
            user.setId(item.mContactId);
            user.setName(item.mName);
            user.setType(item.mContactType);
            if (item.mPhotoUrl != null) {
                user.setPhotoUrl(item.mPhotoUrl);
            }
            ThreadRecipient recipient = new ThreadRecipient(user);
            recipient.userId = item.mUserId;
            // A missing identity id becomes 0, which addThreadParticipants treats as unknown and
            // resolves by contact id and type.
            recipient.identityId = item.mIdentityId == null ? 0 : item.mIdentityId;
            out.add(recipient);
        }
        return out;
    }

    /**
     * Adds the recipients to the local participants of the thread (message_thread_participants,
     * keyed by identity). A recipient without a known identity is looked up by contact id and type;
     * one that has no identity row yet is left for the next message sync to add.
     */
    public void addThreadParticipants(long threadId, List<ThreadRecipient> recipients) {
        // A non-positive id (no received thread yet) or a null list adds nothing.
        if (threadId <= 0 || recipients == null) {
            return;
        }
        // The thread's current participant ids are read once, and each insert adds its id to the
        // set, so a recipient listed twice is inserted only once.
        Set<Long> existing = new HashSet<>();
        try (Cursor c = db().rawQuery("SELECT participant_id FROM message_thread_participants WHERE message_thread_id=?", args(threadId))) {
            while (c.moveToNext()) {
                existing.add(c.getLong(0));
            }
        }
        for (ThreadRecipient recipient : recipients) {
            long identityId = recipient.identityId;
            if (identityId <= 0 && recipient.user != null && recipient.user.getId() != null) {
                // The contact type is compared by its numeric value. Without a type, the lookup
                // matches the contact id alone and takes the first identity LIMIT 1 returns.
                String type = recipient.user.getType() == null ? null : String.valueOf(recipient.user.getType().getValue());
                String sql = "SELECT identity_id FROM identities WHERE contact_id=?" + (type == null ? "" : " AND contact_type=?") + " LIMIT 1";
                String[] sqlArgs = type == null ? new String[]{recipient.user.getId()} : new String[]{recipient.user.getId(), type};
                try (Cursor c = db().rawQuery(sql, sqlArgs)) {
                    if (c.moveToFirst()) {
                        identityId = c.getLong(0);
                    }
                }
            }
            // Recipients whose identity is still unknown after the lookup are skipped, as are
            // those already in the thread.
            if (identityId <= 0 || existing.contains(identityId)) {
                continue;
            }
            android.content.ContentValues values = new android.content.ContentValues(2);
            values.put("message_thread_id", threadId);
            values.put("participant_id", identityId);
            // The row is written through the account's write helper at the participants URI, not
            // through writableDb().
            account.writeHelper().insert(
                    com.evernote.publicinterface.ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREADS_PARTICIPANTS_URI, values);
            existing.add(identityId);
        }
    }

    public List<ThreadRecipient> getThreadRecipients(Context context, long threadId) {
        return getRecipients(getParticipants(threadId));
    }

    public ArrayList<ThreadRecipient> getOutboundParticipants(long outboundThreadId) {
        return new ArrayList<>(getRecipients(getOutboundMessages(outboundThreadId)));
    }

    /** Fills the list with the thread's recipients; false when the user may not send (a participant is blocked). */
    public boolean loadParticipants(long threadId, List<ThreadRecipient> participants) {
        // The recipients are added even when the thread is blocked; only the return value tells
        // whether sending is allowed.
        participants.addAll(getThreadRecipients(null, threadId));
        return !isThreadBlocked(threadId);
    }

    public String getRecipientName(Context context, ThreadRecipient recipient) {
        if (recipient == null || recipient.user == null) {
            return null;
        }
        // Falls back to the contact id when the name is null or empty. It returns null when the
        // recipient or its user is null.
        if (!TextUtils.isEmpty(recipient.user.getName())) {
            return recipient.user.getName();
        }
        return recipient.user.getId();
    }

    /** True when every other participant of the thread is blocked. */
    public boolean isThreadBlocked(long threadId) {
        // COUNT gives the other participants and SUM the blocked ones among them. For example, 2
        // of 2 blocked returns true and 1 of 2 returns false. A thread with no other participants
        // returns false, because total is checked before the SUM is read.
        try (Cursor c = db().rawQuery("SELECT COUNT(1), SUM(CASE WHEN i.blocked=1 THEN 1 ELSE 0 END)"
                + " FROM message_thread_participants p INNER JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND i.user_id IS NOT ?", args(threadId, account.getUserId()))) {
            if (c.moveToFirst()) {
                int total = c.getInt(0);
                return total > 0 && c.getInt(1) == total;
            }
        }
        return false;
    }

    /** Group threads (more than one other participant) can be renamed; an outbound thread always. */
    public boolean isRenamable(long threadId, long outboundThreadId) {
        // A thread not yet received depends only on its outbound id: (-1, 7) is renamable and (-1,
        // -1) is not. A received thread with 2 others is renamable, and one with a single other is
        // not.
        if (threadId <= 0) {
            return outboundThreadId > 0;
        }
        return getParticipants(threadId).size() > 1;
    }

    public IdPair findThreadIdsForContact(Contact2 contact) {
        IdPair pair = new IdPair();
        if (contact == null || contact.getId() == null) {
            return pair;
        }
        // A received thread with at most two participant rows, the user and this contact, counts
        // as one-to-one. LIMIT 1 without ORDER BY takes whichever match SQLite returns first.
        try (Cursor c = db().rawQuery("SELECT p.message_thread_id FROM message_thread_participants p"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id WHERE i.contact_id=?"
                + " AND p.message_thread_id IN (SELECT message_thread_id FROM message_thread_participants"
                + " GROUP BY message_thread_id HAVING COUNT(1)<=2) LIMIT 1", args(contact.getId()))) {
            if (c.moveToFirst()) {
                pair.threadId = c.getLong(0);
            }
        }
        // Outbound threads store no row for the user, so a one-to-one outbound thread has exactly
        // one contact row.
        try (Cursor c = db().rawQuery("SELECT outbound_thread_id FROM outbound_thread_contacts WHERE contact_id=?"
                + " AND outbound_thread_id IN (SELECT outbound_thread_id FROM outbound_thread_contacts"
                + " GROUP BY outbound_thread_id HAVING COUNT(1)=1) LIMIT 1", args(contact.getId()))) {
            if (c.moveToFirst()) {
                pair.end = c.getLong(0);
            }
        }
        return pair;
    }

    /**
     * The received thread and the outbound thread whose other participants are exactly the
     * recipients (by contact id); -1 where none.
     */
    public FindThreadTask.FindThreadResult createFindThreadTask(List<ThreadRecipient> recipients) {
        // Contact ids are deduplicated with contains, so the same person listed twice counts once
        // toward the required participant count.
        List<String> ids = new ArrayList<>();
        if (recipients != null) {
            for (ThreadRecipient r : recipients) {
                if (r != null && r.user != null && r.user.getId() != null && !ids.contains(r.user.getId())) {
                    ids.add(r.user.getId());
                }
            }
        }
        // With no usable contact id, no query runs and both ids are -1.
        if (ids.isEmpty()) {
            return new FindThreadTask.FindThreadResult(-1, -1);
        }
        String in = placeholders(ids.size());
        List<String> values = new ArrayList<>(ids);
        // The values are built as the ids, then the user id, then the count. reorder moves the
        // user id to the front, because "IS NOT ?" comes before the IN list in the SQL.
        values.add(String.valueOf(account.getUserId()));
        values.add(String.valueOf(ids.size()));
        long threadId = -1;
        // A thread matches when every participant row other than the user is one of the ids and
        // the number of those rows equals the number of ids. For ids {a, b}, a thread with a and b
        // matches, a thread with a, b and c fails the count, and a thread with a alone fails it
        // too. The highest thread id wins.
        try (Cursor c = db().rawQuery("SELECT p.message_thread_id FROM message_thread_participants p"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id WHERE i.user_id IS NOT ?"
                + " GROUP BY p.message_thread_id"
                + " HAVING SUM(CASE WHEN i.contact_id IN (" + in + ") THEN 1 ELSE 0 END)=COUNT(1) AND COUNT(1)=?"
                + " ORDER BY p.message_thread_id DESC LIMIT 1",
                reorder(values, ids.size()))) {
            if (c.moveToFirst()) {
                threadId = c.getLong(0);
            }
        }
        // The outbound query has no user-id parameter, so its values stay in order: the ids, then
        // the count.
        List<String> outValues = new ArrayList<>(ids);
        outValues.add(String.valueOf(ids.size()));
        long linkedThreadId = -1;
        // Outbound threads use the same exact-set match over outbound_thread_contacts, again
        // preferring the highest id.
        try (Cursor c = db().rawQuery("SELECT outbound_thread_id FROM outbound_thread_contacts GROUP BY outbound_thread_id"
                + " HAVING SUM(CASE WHEN contact_id IN (" + in + ") THEN 1 ELSE 0 END)=COUNT(1) AND COUNT(1)=?"
                + " ORDER BY outbound_thread_id DESC LIMIT 1", outValues.toArray(new String[0]))) {
            if (c.moveToFirst()) {
                linkedThreadId = c.getLong(0);
            }
        }
        return new FindThreadTask.FindThreadResult(threadId, linkedThreadId);
    }

    /**
     * Ids of every received thread whose participants (other than the user) are exactly the given
     * recipients, newest first.
     */
    public List<Long> findThreadsWithParticipants(List<ThreadRecipient> recipients) {
        List<Long> out = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        if (recipients != null) {
            for (ThreadRecipient r : recipients) {
                if (r != null && r.user != null && r.user.getId() != null && !ids.contains(r.user.getId())) {
                    ids.add(r.user.getId());
                }
            }
        }
        if (ids.isEmpty()) {
            return out;
        }
        String in = placeholders(ids.size());
        List<String> values = new ArrayList<>(ids);
        values.add(String.valueOf(account.getUserId()));
        values.add(String.valueOf(ids.size()));
        // Uses the same exact-set match as createFindThreadTask but returns every matching thread
        // instead of only the newest.
        try (Cursor c = db().rawQuery("SELECT p.message_thread_id FROM message_thread_participants p"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id WHERE i.user_id IS NOT ?"
                + " GROUP BY p.message_thread_id"
                + " HAVING SUM(CASE WHEN i.contact_id IN (" + in + ") THEN 1 ELSE 0 END)=COUNT(1) AND COUNT(1)=?"
                + " ORDER BY p.message_thread_id DESC",
                reorder(values, ids.size()))) {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        }
        return out;
    }

    /** Puts the user id (placed after the contact ids) first, matching the query's parameter order. */
    private static String[] reorder(List<String> values, int idCount) {
        // Expects exactly idCount + 2 values. For example, [a, b, 42, 2] with idCount 2 becomes
        // [42, a, b, 2].
        List<String> ordered = new ArrayList<>();
        ordered.add(values.get(idCount));
        ordered.addAll(values.subList(0, idCount));
        ordered.add(values.get(idCount + 1));
        return ordered.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- outbound messages

    /** Outbound messages still waiting to be sent (not failed). */
    public List<OutboundMessage> getPendingThreads() {
        // A NULL or 0 fail_type counts as pending and any other value as failed, so this query and
        // getThreadSummaries split every outbound message between them.
        return queryOutbound("fail_type IS NULL OR fail_type=0");
    }

    /** Outbound messages whose sending failed. */
    public List<OutboundMessage> getThreadSummaries() {
        return queryOutbound("fail_type IS NOT NULL AND fail_type!=0");
    }

    private List<OutboundMessage> queryOutbound(String where) {
        List<OutboundMessage> out = new ArrayList<>();
        // Rows come oldest first by sent_at.
        try (Cursor c = db().query("outbound_messages", new String[]{"id", "destination_message_thread_id", "message_body",
                "send_attempt_count", "fail_type", "sent_at"}, where, null, null, null, "sent_at")) {
            while (c.moveToNext()) {
                OutboundMessage m = new OutboundMessage();
                m.threadId = c.getLong(0);
                // A NULL destination becomes -1, so isThread is false for messages that start a
                // new thread.
                m.destinationThreadId = c.isNull(1) ? -1 : c.getLong(1);
                m.attemptCount = c.getInt(3);
                m.failed = !c.isNull(4) && c.getInt(4) != 0;
                m.sentAt = c.getLong(5);
                out.add(m);
            }
        }
        return out;
    }

    /** Attachment types of a message (received, or outbound when local). */
    public List<Integer> getAttachmentTypes(long messageId, boolean local) {
        List<Integer> out = new ArrayList<>();
        // local reads the outbound attachments keyed by outbound_message_id, and otherwise the
        // received ones keyed by message_id; both keep their stored ordering.
        String sql = local
                ? "SELECT type FROM outbound_message_attachments WHERE outbound_message_id=? ORDER BY ordering"
                : "SELECT type FROM message_attachments WHERE message_id=? ORDER BY ordering";
        try (Cursor c = db().rawQuery(sql, args(messageId))) {
            while (c.moveToNext()) {
                out.add(c.getInt(0));
            }
        }
        return out;
    }

    /** Attachment types of each message id given. */
    public Map<Long, List<Integer>> getMessageCountsByThread(List<Long> messageIds) {
        // Runs one query per message id; null ids are skipped.
        Map<Long, List<Integer>> out = new HashMap<>();
        if (messageIds != null) {
            for (Long id : messageIds) {
                if (id != null) {
                    out.put(id, getAttachmentTypes(id, false));
                }
            }
        }
        return out;
    }

    public String getAttachmentSummary(Context context, List<Integer> attachmentTypes) {
        // Gives the same text as buildStatusLabel.
        return buildStatusLabel(context, attachmentTypes);
    }

    /** "Shared 2 notes and 1 notebook" style label of attachment types. */
    public String buildStatusLabel(Context context, List<Integer> attachmentTypes) {
        // Only note and notebook types are counted. [note, note, notebook] gives "Shared 2 notes
        // and 1 notebook" and [notebook] gives "Shared 1 notebook". A null or empty list returns
        // "" without counting.
        if (attachmentTypes == null || attachmentTypes.isEmpty()) {
            return "";
        }
        int notes = 0;
        int notebooks = 0;
        for (Integer type : attachmentTypes) {
            if (type == null) continue;
            if (type == AttachmentType.NOTE.getValue()) notes++;
            else if (type == AttachmentType.NOTEBOOK.getValue()) notebooks++;
        }
        StringBuilder sb = new StringBuilder("Shared ");
        if (notes > 0) {
            sb.append(notes).append(notes == 1 ? " note" : " notes");
        }
        if (notebooks > 0) {
            if (notes > 0) sb.append(" and ");
            sb.append(notebooks).append(notebooks == 1 ? " notebook" : " notebooks");
        }
        // When no entry was a note or notebook, "" is returned instead of a bare "Shared ".
        return notes + notebooks == 0 ? "" : sb.toString();
    }

    // ---------------------------------------------------------------- thread screen

    /** Same as {@link #getThread(long)} (the name the sync service reads it by). */
    public MessageThread getMessageThread(long threadId) {
        return getThread(threadId);
    }

    /** The received thread's state (name, last read and deleted message ids); null when unknown. */
    public MessageThread getThread(long threadId) {
        // An id with no message_threads row returns null; callers such as getMessages then treat
        // the deleted mark as 0.
        try (Cursor c = db().query("message_threads", new String[]{"name", "last_read_message_id", "max_deleted_message_id",
                "local_last_read_message_id", "local_max_deleted_message_id"}, "message_thread_id=?", args(threadId), null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            MessageThreadInfo info = new MessageThreadInfo();
            info.setId(threadId);
            info.setName(c.getString(0));
            MessageThread thread = new MessageThread();
            thread.setMessageThread(info);
            // The synced and local marks are kept apart, and the larger of each pair wins, so a
            // mark set locally before a sync still counts. For example, last_read 10 and local 12
            // give 12.
            thread.setLastReadMessageId(Math.max(c.getLong(1), c.getLong(3)));
            thread.setMaxDeletedMessageId(Math.max(c.getLong(2), c.getLong(4)));
            return thread;
        }
    }

    /** The attachment type of a stored value (a note for an unknown value). */
    private static AttachmentType attachmentType(int value) {
        // An unknown stored value falls back to NOTE rather than leaving the type null.
        AttachmentType type = AttachmentType.findByValue(value);
        return type == null ? AttachmentType.NOTE : type;
    }

    /**
     * Reads the first six columns as guid, type, title, snippet, shard_id and user_id, so every
     * caller's query selects them first in that order.
     */
    private Attachment2 readAttachment(Cursor c) {
        Attachment2 a = new Attachment2();
        a.setGuid(c.getString(0));
        a.setType(attachmentType(c.getInt(1)));
        a.setTitle(c.getString(2));
        a.setSnippet(c.getString(3));
        a.setShardId(c.getString(4));
        a.setUserId(c.getInt(5));
        return a;
    }

    /**
     * Messages (not reshares) and changes of a received thread after its deleted mark, oldest first.
     * The thread's attachments are added to the set.
     */
    public List<MessageEntry> getMessages(long threadId, Set<MessageAttachment> attachments, Set<ThreadRecipient> viewers) {
        List<MessageEntry> out = new ArrayList<>();
        // A non-positive id (no received thread) returns an empty list without querying.
        if (threadId <= 0) {
            return out;
        }
        MessageThread thread = getThread(threadId);
        // Messages with ids at or below the deleted mark are skipped. An unknown thread uses 0, so
        // all its messages show.
        long deleted = thread == null ? 0L : thread.getMaxDeletedMessageId();
        // The LinkedHashMap keeps the query's id order and lets the attachment rows below find
        // their message by id.
        Map<Long, Message2> byId = new LinkedHashMap<>();
        try (Cursor c = db().rawQuery("SELECT message_id, sender_id, sent_at, message_body, reshare_message FROM messages"
                + " WHERE message_thread_id=? AND message_id>? ORDER BY message_id", args(threadId, deleted))) {
            while (c.moveToNext()) {
                Message2 m = new Message2();
                m.setId(c.getLong(0));
                m.setMessageThreadId(threadId);
                m.setSenderId(c.getLong(1));
                m.setSentAt(c.getLong(2));
                m.setBody(c.getString(3));
                m.setReshareMessage(c.getInt(4) == 1);
                m.setAttachments(new ArrayList<>());
                byId.put(m.getId(), m);
            }
        }
        try (Cursor c = db().rawQuery("SELECT guid, type, title, snippet, shard_id, user_id, id, message_id, ordering,"
                + " note_store_url, web_prefix_url FROM message_attachments WHERE message_thread_id=? ORDER BY message_id, ordering",
                args(threadId))) {
            while (c.moveToNext()) {
                // Attachment rows whose message was skipped by the deleted mark attach to no
                // message but still go into the attachments set.
                Message2 m = byId.get(c.getLong(7));
                if (m != null) {
                    m.getAttachments().add(readAttachment(c));
                }
                if (attachments != null) {
                    // Column 6 is the attachment row id and column 7 its message id; both ids and
                    // threadId are narrowed to int. The URL columns become a Uri only when
                    // present.
                    attachments.add(new MessageAttachment(c.getInt(6), c.getString(0), c.getInt(7), (int) threadId, c.getInt(8),
                            c.getString(4), attachmentType(c.getInt(1)), c.getString(2), c.getInt(5),
                            c.isNull(9) ? null : Uri.parse(c.getString(9)), c.isNull(10) ? null : Uri.parse(c.getString(10)),
                            c.getString(3)));
                }
            }
        }
        for (Message2 m : byId.values()) {
            out.add(new MessageEntry(m));
        }
        try (Cursor c = db().rawQuery("SELECT ch.id, ch.change_type, ch.changed_by_user_id, ch.changed_at, ch.string_value,"
                + " ch.identity_id, i.user_id FROM message_thread_changes ch LEFT JOIN identities i ON i.identity_id=ch.identity_id"
                + " WHERE ch.message_thread_id=? AND ch.id>? ORDER BY ch.id", args(threadId, deleted))) {
            while (c.moveToNext()) {
                ThreadChange change = new ThreadChange();
                change.setId(c.getLong(0));
                change.setMessageThreadId(threadId);
                // A change type value with no ThreadChangeType gives a null type.
                change.setChangeType(ThreadChangeType.findByValue(c.getInt(1)));
                change.setChangedByUserId(c.getInt(2));
                change.setChangedAt(c.getLong(3));
                change.setStringValue(c.getString(4));
                if (!c.isNull(5)) {
                    UserInfo2 identity = new UserInfo2();
                    identity.setId(c.getLong(5));
                    // The LEFT JOIN gives NULL user ids for identities missing from the identities
                    // table; they become 0.
                    identity.setUserId(c.isNull(6) ? 0 : c.getInt(6));
                    change.setIdentityValue(identity);
                }
                out.add(new MessageEntry(change));
            }
        }
        // Messages and changes are merged by timestamp. Collections.sort is stable, so entries
        // with equal timestamps keep messages before changes.
        java.util.Collections.sort(out, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        return out;
    }

    /**
     * Unsent messages of the outbound thread, or those queued for the received thread, oldest
     * first, with their attachments (also added to the set as guids already in the thread).
     */
    public ArrayList<PendingMessage> getPendingMessages(long outboundThreadId, long threadId, Set<MessageAttachment> attachments) {
        ArrayList<PendingMessage> out = new ArrayList<>();
        // Each "?>0" term switches one side off when its id is not positive. (5, -1) reads only
        // the messages of outbound thread 5, and (-1, 9) only those queued for thread 9. Each id
        // is bound twice, which is why there are four arguments.
        try (Cursor c = db().rawQuery("SELECT id, sent_at, message_body, send_attempt_count, fail_type, reshare_message"
                + " FROM outbound_messages WHERE (outbound_message_thread_id=? AND ?>0) OR (destination_message_thread_id=? AND ?>0)"
                + " ORDER BY id", args(outboundThreadId, outboundThreadId, threadId, threadId))) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                Message2 m = new Message2();
                m.setId(id);
                m.setMessageThreadId(threadId);
                // Queued messages are the user's own, so the sender is set to the account's user
                // id.
                m.setSenderId(account.getUserId());
                m.setSentAt(c.getLong(1));
                m.setBody(c.getString(2));
                m.setReshareMessage(c.getInt(5) == 1);
                List<Attachment2> list = new ArrayList<>();
                // Runs one attachment query per pending message, keeping the stored ordering.
                try (Cursor a = db().rawQuery("SELECT guid, type, title, snippet, shard_id, user_id FROM outbound_message_attachments"
                        + " WHERE outbound_message_id=? ORDER BY ordering", args(id))) {
                    while (a.moveToNext()) {
                        list.add(readAttachment(a));
                    }
                }
                m.setAttachments(list);
                // A NULL fail_type, or a value with no matching ContactKind, becomes
                // ContactKind.NONE.
                ContactKind failType = c.isNull(4) ? null : ContactKind.findByValue(c.getInt(4));
                out.add(new PendingMessage(m, id, c.getInt(3), failType == null ? ContactKind.NONE : failType));
            }
        }
        return out;
    }

    /** The entries grouped by day (a group per calendar day, in order). */
    public List<com.evernote.messaging.MessageGroup> getMessageItems(List<MessageEntry> entries) {
        List<com.evernote.messaging.MessageGroup> groups = new ArrayList<>();
        com.evernote.messaging.MessageGroup current = null;
        MessageEntry last = null;
        if (entries != null) {
            for (MessageEntry entry : entries) {
                // The first entry opens a group, and each later entry opens a new one when
                // isSameMessage reports a different calendar day from the entry before it. Entries
                // at Mon 10:00, Mon 18:00 and Tue 09:00 give two groups. Only neighbours are
                // compared, so entries out of time order can split one day into several groups.
                if (current == null || isSameMessage(last, entry)) {
                    // A group is stamped with the timestamp of its first entry.
                    current = new com.evernote.messaging.MessageGroup(entry.getTimestamp());
                    groups.add(current);
                }
                current.items.add(entry);
                last = entry;
            }
        }
        return groups;
    }

    // ---------------------------------------------------------------- thread lists

    /**
     * Received and outbound threads whose name or a participant's name/contact id contains the
     * query (all threads for an empty query), most recent first.
     */
    public List<ThreadInfo2> getThreadsByName(String query) {
        // A null or empty query gives "%%", which matches every row; IFNULL turns NULL names into
        // "" so they match too. Characters such as % or _ in the query act as LIKE wildcards.
        String like = "%" + (query == null ? "" : query) + "%";
        List<ThreadInfo2> out = new ArrayList<>();
        // Received threads come first, ordered by max_message_id, and outbound threads follow,
        // ordered by id; the two parts are not merged by date.
        try (Cursor c = db().rawQuery(RECEIVED_THREAD_SELECT
                + " WHERE IFNULL(t.name,'') LIKE ? OR t.message_thread_id IN (SELECT p.message_thread_id"
                + " FROM message_thread_participants p INNER JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE IFNULL(i.name,'') LIKE ? OR IFNULL(i.contact_id,'') LIKE ?)"
                + " ORDER BY t.max_message_id DESC", args(like, like, like))) {
            while (c.moveToNext()) {
                out.add(readReceivedThread(c));
            }
        }
        // The LEFT JOIN takes each outbound thread's newest message by highest id. A thread
        // without messages still appears, and its NULL columns become 0 or false. Outbound threads
        // are matched only by contact name or contact id.
        try (Cursor c = db().rawQuery("SELECT o.id, m.id, m.message_body, m.destination_message_thread_id,"
                + " m.sent_at, m.send_attempt_count, m.fail_type"
                + " FROM outbound_message_threads o"
                + " LEFT JOIN outbound_messages m ON m.id=(SELECT MAX(id) FROM outbound_messages WHERE outbound_message_thread_id=o.id)"
                + " WHERE o.id IN (SELECT outbound_thread_id FROM outbound_thread_contacts"
                + " WHERE IFNULL(name,'') LIKE ? OR IFNULL(contact_id,'') LIKE ?) ORDER BY o.id DESC", args(like, like))) {
            while (c.moveToNext()) {
                // true marks the entry as an outbound thread, and the name is left null.
                ThreadInfo2 t = new ThreadInfo2(c.getLong(0), null, true);
                t.lastMessageId = c.isNull(1) ? 0L : c.getLong(1);
                t.snippet = c.getString(2);
                t.senderId = account.getUserId();
                // An outbound thread counts as synced and converted once its newest message has a
                // positive destination thread id.
                t.synced = !c.isNull(3) && c.getLong(3) > 0;
                t.isConverted = t.synced;
                t.timestamp = c.isNull(4) ? 0L : c.getLong(4);
                t.sendAttempts = c.isNull(5) ? 0 : c.getInt(5);
                t.sendFailed = !c.isNull(6) && c.getInt(6) != 0;
                out.add(t);
            }
        }
        return out;
    }

    /** Received thread with its newest message and newest change (the later of the two is shown). */
    private static final String RECEIVED_THREAD_SELECT = "SELECT t.message_thread_id, t.name, t.max_message_id,"
            + " m.sender_id, m.message_body, m.sent_at, ch.change_type, ch.identity_id, ch.string_value, ch.changed_at, ch.changed_by_user_id,"
            + " t.last_read_message_id, t.local_last_read_message_id"
            + " FROM message_threads t"
            + " LEFT JOIN messages m ON m.message_id=(SELECT MAX(message_id) FROM messages WHERE message_thread_id=t.message_thread_id)"
            + " LEFT JOIN message_thread_changes ch ON ch.id=(SELECT MAX(id) FROM message_thread_changes WHERE message_thread_id=t.message_thread_id)";

    /**
     * Expects the column order of RECEIVED_THREAD_SELECT.
     */
    private ThreadInfo2 readReceivedThread(Cursor c) {
        ThreadInfo2 t = new ThreadInfo2(c.getLong(0), c.getString(1), false);
        t.lastMessageId = c.isNull(2) ? 0L : c.getLong(2);
        t.senderId = c.isNull(3) ? 0L : c.getLong(3);
        t.snippet = c.getString(4);
        long messageAt = c.isNull(5) ? 0L : c.getLong(5);
        t.timestamp = messageAt;
        // The thread is unread when its newest message id is above the larger of the two read
        // marks and that message is not the user's own. For example, max 15 with marks 12 and 14
        // is unread if someone else sent message 15.
        long lastRead = Math.max(c.isNull(11) ? 0L : c.getLong(11), c.isNull(12) ? 0L : c.getLong(12));
        t.unread = t.lastMessageId > lastRead && t.senderId != account.getUserId();
        // The newest change replaces the message as the shown item only when it is strictly later,
        // and the sender then becomes whoever made the change. A thread with no messages
        // (messageAt 0) shows any change with a positive time.
        if (!c.isNull(6) && (c.isNull(9) ? 0L : c.getLong(9)) > messageAt) {
            t.changeType = ThreadChangeType.findByValue(c.getInt(6));
            t.changeIdentityId = c.isNull(7) ? 0L : c.getLong(7);
            t.changeValue = c.getString(8);
            t.senderId = c.isNull(10) ? 0L : c.getLong(10);
            t.timestamp = c.getLong(9);
        }
        // Received threads are always marked synced and converted.
        t.synced = true;
        t.isConverted = true;
        return t;
    }

    public List<ThreadInfo2> findThreads(String query) {
        return getThreadsByName(query);
    }

    /** Received threads in which the attachment (type value and guid) was shared; null when none. */
    public List<ThreadInfo2> getThreadsByType(int type, String guid) {
        List<ThreadInfo2> out = new ArrayList<>();
        // The type is compared by its numeric value, so the same guid shared as a different type
        // does not match.
        try (Cursor c = db().rawQuery(RECEIVED_THREAD_SELECT
                + " WHERE t.message_thread_id IN (SELECT message_thread_id FROM message_attachments WHERE type=? AND guid=?)"
                + " ORDER BY t.max_message_id DESC", args(type, guid))) {
            while (c.moveToNext()) {
                out.add(readReceivedThread(c));
            }
        }
        // Returns null rather than an empty list when nothing matched.
        return out.isEmpty() ? null : out;
    }

    // ---------------------------------------------------------------- reshare

    /** Threads whose notes and notebooks are being sent again to their people right now. */
    private final Set<Long> resharingThreads = java.util.Collections.synchronizedSet(new HashSet<Long>());

    /** A reshare of the thread's notes and notebooks starts (MessageSyncService sends it next). */
    public void prepareReshare(Context context, long threadId) {
        // A thread stays marked until finishReshare removes it; marking it again changes nothing.
        // The synchronized set allows the mark, unmark and check to come from different threads.
        resharingThreads.add(threadId);
    }

    /** The reshare of the thread was sent. */
    public void finishReshare(long threadId) {
        resharingThreads.remove(threadId);
    }

    public boolean isResharing(long threadId) {
        return resharingThreads.contains(threadId);
    }

    /** The notes and notebooks shared in the thread, each once (its latest share), newest first. */
    public List<Attachment2> getAttachments(long threadId) {
        List<Attachment2> out = new ArrayList<>();
        // MAX(id) per (guid, type) keeps only each item's latest share row, so a note and a
        // notebook with the same guid stay separate entries.
        try (Cursor c = db().rawQuery("SELECT guid, type, title, snippet, shard_id, user_id FROM message_attachments"
                + " WHERE id IN (SELECT MAX(id) FROM message_attachments WHERE message_thread_id=? GROUP BY guid, type)"
                + " ORDER BY message_id DESC, ordering", args(threadId))) {
            while (c.moveToNext()) {
                out.add(readAttachment(c));
            }
        }
        return out;
    }

    /** The identity ids of the thread's people other than the user (who a reshare goes to). */
    public List<Long> getIdentityIds(long threadId) {
        List<Long> out = new ArrayList<>();
        // A LEFT JOIN with IFNULL keeps participants whose identity row is missing, as user id 0.
        // The INNER JOIN in getParticipants would drop them.
        try (Cursor c = db().rawQuery("SELECT p.participant_id FROM message_thread_participants p"
                + " LEFT JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND IFNULL(i.user_id, 0)!=?", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        }
        return out;
    }

    /**
     * The notebooks shared in the thread (each once, newest first), with the sharer's name and
     * whether the notebook is a business one (its linked notebook carries a business id).
     */
    public List<MessageThreadNotebook> getThreadNotebooks(long threadId) {
        List<MessageThreadNotebook> out = new ArrayList<>();
        // The subquery marks a notebook as business when any remote_notebooks row matching either
        // of its guids has a positive business_id. GROUP BY a.id keeps one row per attachment even
        // when several identities share its user id.
        try (Cursor c = db().rawQuery("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id, a.user_id, i.name,"
                + " (SELECT MAX(IFNULL(r.business_id, 0)) FROM remote_notebooks r WHERE r.guid=a.guid OR r.notebook_guid=a.guid)"
                + " FROM message_attachments a LEFT JOIN identities i ON i.user_id=a.user_id"
                + " WHERE a.id IN (SELECT MAX(id) FROM message_attachments WHERE message_thread_id=? AND type=? GROUP BY guid)"
                + " GROUP BY a.id ORDER BY a.message_id DESC", args(threadId, AttachmentType.NOTEBOOK.getValue()))) {
            while (c.moveToNext()) {
                out.add(new MessageThreadNotebook(c.getString(0), c.isNull(1) ? "" : c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5), c.getString(6), !c.isNull(7) && c.getInt(7) > 0));
            }
        }
        return out;
    }

    /**
     * The notes shared in the thread, newest first; with distinct, each note once (its newest
     * share), else every share of it.
     */
    public List<MessageThreadNote> getThreadNotes(long threadId, boolean distinct) {
        List<MessageThreadNote> out = new ArrayList<>();
        // With distinct, a note shared in messages 3 and 8 gives only the row from message 8;
        // without it, both rows, newest first.
        String where = distinct
                ? " WHERE id IN (SELECT MAX(id) FROM message_attachments WHERE message_thread_id=? AND type=? GROUP BY guid)"
                : " WHERE message_thread_id=? AND type=?";
        try (Cursor c = db().rawQuery("SELECT guid, title, note_store_url, web_prefix_url, shard_id, user_id, message_id"
                + " FROM message_attachments" + where + " ORDER BY message_id DESC, ordering",
                args(threadId, AttachmentType.NOTE.getValue()))) {
            while (c.moveToNext()) {
                out.add(new MessageThreadNote(c.getString(0), c.isNull(1) ? "" : c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5), c.getInt(6)));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- text

    /**
     * Message body as shown: its text without the {@code <msg>} wrapper, the markup read as HTML
     * ({@code <br/>} a line break, entities their characters), trimmed ("" for none).
     */
    public Spanned formatMessageText(String text) {
        // For example, "<msg>Hi &amp; bye<br/>there</msg>" becomes "Hi & bye", a line break, then
        // "there". toString drops any spans, and null becomes "".
        String shown = Html.fromHtml(text == null ? "" : text.replace("<msg>", "").replace("</msg>", "")).toString();
        return new SpannableString(shown.trim());
    }

    public SpannableString formatSnippet(String snippet) {
        // Line breaks become spaces so the snippet stays on one line: "a<br/>b" becomes "a b".
        return new SpannableString(formatMessageText(snippet).toString().replace('\n', ' '));
    }

    /** Name shown for a thread member: name, else contact id, else "Unknown". */
    public String getThreadTitle(Context context, ThreadRecipient record) {
        String name = getRecipientName(context, record);
        return TextUtils.isEmpty(name) ? "Unknown" : name;
    }

    private static CharSequence styled(String text, boolean html) {
        // With html, the bold tags become spans. Otherwise the <b> and </b> tags are removed and
        // the rest of the text is returned as it stands.
        return html ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text.replace("<b>", "").replace("</b>", "");
    }

    private static String bold(String name) {
        // Names are HTML-encoded before wrapping, so markup inside a name shows as text instead of
        // being parsed.
        return "<b>" + TextUtils.htmlEncode(name == null ? "" : name) + "</b>";
    }

    /** Text of a thread-rename change: who renamed the thread (the user or displayName) to changedName. */
    public CharSequence getMessageText(Context context, String subject, boolean isMe, String displayName, String changedName, boolean html) {
        // An empty changedName reads as the name being removed. ("Ann", "") gives "Ann removed the
        // chat name" and ("Ann", "Team") gives "Ann renamed the chat to Team", with both names
        // bold when html is set.
        String who = isMe ? "You" : bold(TextUtils.isEmpty(displayName) ? "Someone" : displayName);
        if (TextUtils.isEmpty(changedName)) {
            return styled(who + " removed the chat name", html);
        }
        return styled(who + " renamed the chat to " + bold(changedName), html);
    }

    /** Text of a participant change: who (the user or displayName) added whom (the user or subjectName). */
    public CharSequence buildFullMessagePreview(Context context, ThreadChangeType type, boolean ownSubject, boolean ownChange,
                                                String displayName, String subjectName, boolean html) {
        String who = ownChange ? "You" : bold(TextUtils.isEmpty(displayName) ? "Someone" : displayName);
        String whom = ownSubject ? "you" : bold(TextUtils.isEmpty(subjectName) ? "someone" : subjectName);
        // A rename names only who did it; every other change type is worded as an addition.
        if (type == ThreadChangeType.MESSAGE_THREAD_RENAMED) {
            return styled(who + " renamed the chat", html);
        }
        return styled(who + " added " + whom, html);
    }

    /**
     * True when the new entry starts a new (day) group after the last one: the two were sent on
     * different calendar days.
     */
    public boolean isSameMessage(MessageEntry last, MessageEntry next) {
        // Uses the default time zone of the device, so entries at 23:59 and 00:01 of the next day
        // count as different days.
        java.util.Calendar a = java.util.Calendar.getInstance();
        a.setTimeInMillis(last.getTimestamp());
        java.util.Calendar b = java.util.Calendar.getInstance();
        b.setTimeInMillis(next.getTimestamp());
        // The year is compared as well, so the same day of the year in two different years still
        // counts as different.
        return a.get(java.util.Calendar.YEAR) != b.get(java.util.Calendar.YEAR)
                || a.get(java.util.Calendar.DAY_OF_YEAR) != b.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Deletes a received thread (e.g. the reshare thread of a reshare message). */
    public void removeThread(long threadId) {
        deleteThread(threadId, false);
    }

    /** Opens the note of a message attachment in the note viewer; false without a note guid. */
    public boolean showThreadMenu(EvernoteFragment fragment, Handler handler, LinkUtils.NoteLocator locator, long threadId, boolean forceOpen) {
        // Returns false and starts nothing when the fragment, its activity, the locator or the
        // note guid is missing.
        if (fragment == null || locator == null || locator.noteGuid == null || fragment.getActivity() == null) {
            return false;
        }
        final Intent view = new Intent(fragment.getActivity(), ActivityIntents.ActivityRouter.getNoteViewerActivity());
        view.setAction(Intent.ACTION_VIEW);
        view.putExtra("NOTE_GUID", locator.noteGuid);
        AppComponents.accountManager().addAccountExtraToIntent(view, account);
        // The start is posted to the handler and checked with isAdded when it runs, so a fragment
        // detached in the meantime starts nothing; the method has already returned true.
        handler.post(() -> {
            if (fragment.isAdded()) {
                fragment.startActivity(view);
            }
        });
        return true;
    }

    /** Opens the notebook of a message attachment; false without a guid. */
    public boolean handleMessageClick(EvernoteFragment fragment, Handler handler, SharedWithMeItem notebook, long threadId) {
        // Only the notebook's guid is used; a null notebook returns false.
        return notebook != null && openNotebook(fragment, handler, notebook.getGuid());
    }

    /** Opens the notebook screen of the notebook with that guid; false without a guid. */
    public boolean openNotebook(EvernoteFragment fragment, Handler handler, String notebookGuid) {
        if (fragment == null || notebookGuid == null || fragment.getActivity() == null) {
            return false;
        }
        final Intent view = ActivityIntents.notebooks(fragment.getActivity());
        view.putExtra("NOTEBOOK_GUID", notebookGuid);
        AppComponents.accountManager().addAccountExtraToIntent(view, account);
        // As in showThreadMenu, the start is deferred and skipped if the fragment is no longer
        // added.
        handler.post(() -> {
            if (fragment.isAdded()) {
                fragment.startActivity(view);
            }
        });
        return true;
    }

    public String getRenameText(Context context, String threadName, boolean local, String localName, String changeValue) {
        // A null localName becomes "Someone", while an empty one is kept as it is.
        String who = local ? "You" : (localName == null ? "Someone" : localName);
        // changeValue wins over threadName. A local rename with threadName "Old" and changeValue
        // "New" gives: You renamed the chat to "New".
        String name = changeValue != null ? changeValue : threadName;
        return who + " renamed the chat to \"" + (name == null ? "" : name) + "\"";
    }

    public String getChangeText(Context context, ThreadChangeType changeType, boolean isUserSubject, boolean local, String localName, String subjectName) {
        String who = local ? "You" : (localName == null ? "Someone" : localName);
        String whom = isUserSubject ? "you" : (subjectName == null ? "someone" : subjectName);
        // Only PARTICIPANT_ADDED names the subject; any other type gives "changed the chat".
        return changeType == ThreadChangeType.PARTICIPANT_ADDED ? who + " added " + whom : who + " changed the chat";
    }

    // ---------------------------------------------------------------- notifications

    /** The newest received message id (compared with the last seen/notified id). */
    public long getUnreadCount() {
        // Returns 0 when no message from another sender exists.
        try (Cursor c = db().rawQuery("SELECT MAX(message_id) FROM messages WHERE sender_id!=?", args(account.getUserId()))) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        }
    }

    /** Received messages newer than the given message id, newest first, in unblocked threads. */
    public List<ThreadRow> getThreadRows(long afterMessageId) {
        List<ThreadRow> out = new ArrayList<>();
        // A message is kept when it is newer than both afterMessageId and the thread's
        // last_read_message_id, sent by someone else, and from a sender who is not blocked or has
        // no identity row. GROUP BY m.message_id collapses the duplicate rows that several
        // identities sharing a user id would produce.
        try (Cursor c = db().rawQuery("SELECT m.message_thread_id, m.message_id, m.sender_id, m.message_body, m.sent_at,"
                + " t.name, i.name, i.photo_url FROM messages m"
                + " LEFT JOIN message_threads t ON t.message_thread_id=m.message_thread_id"
                + " LEFT JOIN identities i ON i.user_id=m.sender_id"
                + " WHERE m.message_id>? AND m.sender_id!=? AND (i.blocked IS NULL OR i.blocked=0)"
                + " AND m.message_id>IFNULL(t.last_read_message_id,0)"
                + " GROUP BY m.message_id ORDER BY m.message_id DESC",
                args(afterMessageId, account.getUserId()))) {
            while (c.moveToNext()) {
                ThreadRow row = new ThreadRow();
                row.threadId = c.getLong(0);
                row.threadId2 = c.getLong(1);
                row.updatedAt = c.getLong(2);
                row.subject = c.getString(3);
                row.createdAt = c.getLong(4);
                row.snippet = c.getString(5);
                row.contactId = c.getString(6);
                row.avatarUrl = c.getString(7);
                out.add(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- attachments / permissions

    /** remote_notebooks.permissions flag "no send message to recipients" (see DimensionUtil.restrictionsToFlags). */
    private static final int FLAG_NO_SEND_MESSAGE_TO_RECIPIENTS = 1024;

    /** Fills the attachment with the local note's title, snippet and notebook's shard. */
    public void fillNoteAttachment(MessageSyncService.PrivilegeException attachment, String guid) {
        attachment.setGuid(guid);
        attachment.setType(AttachmentType.NOTE);
        // The title stays unset when the note is not in the local notes table.
        try (Cursor c = db().rawQuery("SELECT title FROM notes WHERE guid=?", args(guid))) {
            if (c.moveToFirst()) {
                attachment.setTitle(c.getString(0));
            }
        }
        // The owner is always set to the account's user id.
        attachment.setUserId(account.getUserId());
    }

    public void fillNotebookAttachment(MessageSyncService.PrivilegeException attachment, String guid) {
        attachment.setGuid(guid);
        attachment.setType(AttachmentType.NOTEBOOK);
        // As for notes, the title stays unset when the notebook is not in the local notebooks
        // table.
        try (Cursor c = db().rawQuery("SELECT name FROM notebooks WHERE guid=?", args(guid))) {
            if (c.moveToFirst()) {
                attachment.setTitle(c.getString(0));
            }
        }
        attachment.setUserId(account.getUserId());
    }

    public void attachNote(MessageSyncService.PrivilegeException attachment, String guid) {
        fillNoteAttachment(attachment, guid);
    }

    public void attachNotebook(MessageSyncService.PrivilegeException attachment, String guid) {
        fillNotebookAttachment(attachment, guid);
    }

    /**
     * Whether the user may message about the entity: own notes/notebooks yes; a linked notebook's
     * only when its restrictions allow sending messages to recipients. When refused (changed=false) the text holds the owner's name.
     */
    public ActionResult buildMessageInfo(AttachmentType type, String guid, String message) {
        // A null guid allows the action and returns the message unchanged.
        if (guid == null) {
            return new ActionResult(true, message);
        }
        String linkedNotebook = null;
        // A note is checked through its linked notebook, and a note with no linked_notes row is
        // allowed. For any other type the guid itself is used as the notebook guid.
        if (type == AttachmentType.NOTE) {
            try (Cursor c = db().rawQuery("SELECT notebook_guid FROM linked_notes WHERE guid=?", args(guid))) {
                if (c.moveToFirst()) linkedNotebook = c.getString(0);
            } catch (Exception e) {
                // A failed lookup is handled like a note with no linked notebook, so the action is
                // allowed.
                linkedNotebook = null;
            }
        } else {
            linkedNotebook = guid;
        }
        if (linkedNotebook == null) {
            return new ActionResult(true, message);
        }
        try (Cursor c = db().rawQuery("SELECT user_name, permissions FROM remote_notebooks WHERE notebook_guid=?", args(linkedNotebook))) {
            if (c.moveToFirst()) {
                int permissions = c.isNull(1) ? 0 : c.getInt(1);
                // The action is refused only when a remote_notebooks row carries this flag, and
                // the text then holds that row's user_name. A notebook with no remote row is
                // allowed.
                if ((permissions & FLAG_NO_SEND_MESSAGE_TO_RECIPIENTS) != 0) {
                    return new ActionResult(false, c.getString(0));
                }
            }
        } catch (Exception e) {
            // A query error allows the action.
            return new ActionResult(true, message);
        }
        return new ActionResult(true, message);
    }

    /** Recipients who are not yet participants of a thread holding the attachment. */
    public List<ThreadRecipient> getRecipientsForGuid(List<ThreadRecipient> recipients, String guid, AttachmentType type, String owner) {
        List<ThreadRecipient> failed = new ArrayList<>();
        if (recipients == null || guid == null) {
            return failed;
        }
        for (ThreadRecipient r : recipients) {
            if (r.user == null || r.user.getId() == null) continue;
            // Runs one query per recipient. A recipient counts as already reached when any thread
            // holding this attachment lists them as a participant. Recipients without a contact id
            // are neither checked nor returned.
            try (Cursor c = db().rawQuery("SELECT 1 FROM message_attachments a"
                    + " INNER JOIN message_thread_participants p ON p.message_thread_id=a.message_thread_id"
                    + " INNER JOIN identities i ON i.identity_id=p.participant_id"
                    + " WHERE a.guid=? AND a.type=? AND i.contact_id=? LIMIT 1",
                    args(guid, type.getValue(), r.user.getId()))) {
                if (!c.moveToFirst()) {
                    failed.add(r);
                }
            }
        }
        return failed;
    }

    /**
     * The people (other than the user) of the chats in which the note or notebook with this guid
     * was shared, most recently shared first.
     */
    public List<ThreadRecipient> getPeopleForGuid(String guid) {
        List<ParticipantInfo> participants = new ArrayList<>();
        if (guid == null) {
            return new ArrayList<>();
        }
        // GROUP BY identity lists each person once, and ORDER BY MAX(message_id) puts the person
        // who got the newest share first. The guid is matched whatever the attachment type.
        try (Cursor c = db().rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_attachments a"
                + " INNER JOIN message_thread_participants p ON p.message_thread_id=a.message_thread_id"
                + " INNER JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE a.guid=? AND i.user_id IS NOT ? GROUP BY i.identity_id ORDER BY MAX(a.message_id) DESC",
                args(guid, account.getUserId()))) {
            while (c.moveToNext()) {
                participants.add(readParticipant(c, 0));
            }
        }
        return getRecipients(participants);
    }

    // ---------------------------------------------------------------- notebook lookups (attachment info)

    /** The linked-notebook guid (remote_notebooks.guid) of a shared notebook; null when the notebook is not linked. */
    public String getThreadRecipient(String notebookGuid) {
        // LIMIT 1 takes the first matching row; no match returns null.
        try (Cursor c = db().rawQuery("SELECT guid FROM remote_notebooks WHERE notebook_guid=? LIMIT 1", args(notebookGuid))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** True when the linked notebook belongs to a business. */
    public boolean isArchived(String linkedNotebookGuid) {
        try (Cursor c = db().rawQuery("SELECT business_id FROM remote_notebooks WHERE guid=? LIMIT 1", args(linkedNotebookGuid))) {
            // A NULL or non-positive business_id counts as not business, and so does an unknown
            // guid.
            return c.moveToFirst() && !c.isNull(0) && c.getInt(0) > 0;
        }
    }

    /** The notebook's title: of the linked notebook (by its guid) or of the user's own notebook. */
    public String getSenderName(String guid, Boolean linked) {
        // Only Boolean.TRUE reads the linked notebook. Null and FALSE both read the user's own
        // notebooks.
        String sql = Boolean.TRUE.equals(linked)
                ? "SELECT share_name FROM remote_notebooks WHERE guid=? LIMIT 1"
                : "SELECT name FROM notebooks WHERE guid=? LIMIT 1";
        try (Cursor c = db().rawQuery(sql, args(guid))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // ---------------------------------------------------------------- shared with me

    public Single<Boolean> hasSharedWithMe(long threadId) {
        // The query runs only when the Single is subscribed, on whichever scheduler the caller
        // chooses. It emits true when any attachment in the thread came from another user.
        return Single.fromCallable(() -> {
            try (Cursor c = db().rawQuery("SELECT 1 FROM message_attachments WHERE message_thread_id=? AND user_id!=? LIMIT 1",
                    args(threadId, account.getUserId()))) {
                return c.moveToFirst();
            }
        });
    }

    /** Notes and notebooks others shared with the user, filtered and sorted. */
    public List<SharedWithMeItem> queryThreadsSorted(String searchQuery, MessageAttachmentGroupOrder order, int senderId, AttachmentType type) {
        StringBuilder sql = new StringBuilder("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id,"
                + " a.user_id, a.message_thread_id, i.name, i.contact_id, i.photo_url, i.contact_type, m.sent_at, a.type"
                + " FROM message_attachments a INNER JOIN messages m ON m.message_id=a.message_id"
                + " LEFT JOIN identities i ON i.user_id=a.user_id WHERE a.user_id!=?");
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(account.getUserId()));
        // The search is a substring match on the title; an empty query does not filter.
        if (!TextUtils.isEmpty(searchQuery)) {
            sql.append(" AND a.title LIKE ?");
            values.add("%" + searchQuery + "%");
        }
        // A senderId of 0 or less means any sender, and a null type means any type.
        if (senderId > 0) {
            sql.append(" AND a.user_id=?");
            values.add(String.valueOf(senderId));
        }
        if (type != null) {
            sql.append(" AND a.type=?");
            values.add(String.valueOf(type.getValue()));
        }
        // A null order sorts newest first by sent_at; a title sort ignores case.
        boolean byTitle = order != null && order.sortBy() == MessageAttachmentGroup.SortField.TITLE;
        boolean descending = order == null || order.getDescending();
        // GROUP BY a.guid gives one row per shared item, even when it was shared several times.
        sql.append(" GROUP BY a.guid ORDER BY ").append(byTitle ? "a.title COLLATE NOCASE" : "m.sent_at")
                .append(descending ? " DESC" : " ASC");
        List<SharedWithMeItem> out = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql.toString(), values.toArray(new String[0]))) {
            while (c.moveToNext()) {
                // Any type value other than NOTEBOOK is shown as NOTE.
                int attachmentType = c.getInt(12);
                out.add(new SharedWithMeItem(c.getString(0), c.getString(1) == null ? "" : c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getInt(5), c.getLong(6), c.getString(7), c.getString(8),
                        c.getString(9), c.isNull(10) ? null : ContactType.findByValue(c.getInt(10)), c.getLong(11),
                        true, attachmentType == AttachmentType.NOTEBOOK.getValue() ? AttachmentType.NOTEBOOK : AttachmentType.NOTE));
            }
        }
        return out;
    }

    /** Users who shared with the current user, most recent first, at most {@code limit}. */
    public List<AttachmentSender> querySenders(int limit) {
        // The LinkedHashMap keeps the query's order, newest share first, and GROUP BY a.user_id
        // already makes each key unique.
        Map<Integer, AttachmentSender> out = new LinkedHashMap<>();
        // LIMIT is bound as a string argument. observeUnreadCount passes Integer.MAX_VALUE, which
        // in practice returns every sender.
        try (Cursor c = db().rawQuery("SELECT a.user_id, i.photo_url, i.name, MAX(m.sent_at) AS last_sent"
                + " FROM message_attachments a INNER JOIN messages m ON m.message_id=a.message_id"
                + " LEFT JOIN identities i ON i.user_id=a.user_id WHERE a.user_id!=?"
                + " GROUP BY a.user_id ORDER BY last_sent DESC LIMIT ?", args(account.getUserId(), limit))) {
            while (c.moveToNext()) {
                out.put(c.getInt(0), new AttachmentSender(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return new ArrayList<>(out.values());
    }

    public Observable<List<AttachmentSender>> observeThreads(int limit) {
        // fromCallable runs the query only on subscription and emits one list, then completes. It
        // does not keep watching the tables.
        return Observable.fromCallable(() -> querySenders(limit));
    }

    /** Every user who shared with the current user. */
    public Observable<List<AttachmentSender>> observeUnreadCount() {
        // Emits the same list as observeThreads with no practical limit.
        return Observable.fromCallable(() -> querySenders(Integer.MAX_VALUE));
    }
}
