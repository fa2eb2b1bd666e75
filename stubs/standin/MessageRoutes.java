// Part of the services stand-in (see StandInService): the message store (/edam/message, Thrift).
// Keeps the message threads the program creates, with their participants (each one an identity:
// an account found by its e-mail, user name or phone, or else just the contact) and their
// messages. Every change gets the next event id; an account's message chunk holds the threads it
// takes part in and their messages after the event id it asks from.
package standin;

import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.UserInfo2;
import errors.ErrorCode;
import errors.ServiceException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import messages.CreateThreadRequest;
import messages.CreateThreadResult;
import messages.Message2;
import messages.MessageChunk;
import messages.MessageChunkRequest;
import messages.MessageThread;
import messages.MessageThreadInfo;
import standin.StandInService.Account;

final class MessageRoutes {

    static final String MESSAGE_STORE = "/edam/message";

    /** One thread: its info, participants' identities, messages, and per user the last read message. */
    static final class Thread {
        final MessageThreadInfo info = new MessageThreadInfo();
        final List<UserInfo2> participants = new ArrayList<>();
        final List<Message2> messages = new ArrayList<>();
        final Map<Integer, Long> lastRead = new LinkedHashMap<>();
        long eventId;
    }

    private static MessageRoutes instance;

    private final StandInService s;
    private final Map<Long, Thread> threads = new LinkedHashMap<>();
    private final List<UserInfo2> identities = new ArrayList<>();
    private long lastEventId;
    private long lastMessageId;

    private MessageRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        MessageRoutes r = new MessageRoutes(s);
        instance = r;
        s.thrift(MESSAGE_STORE, "createMessageThread", call ->
                r.createThread(s.account(call.string(1)), call.struct(2, new CreateThreadRequest())));
        s.thrift(MESSAGE_STORE, "sendMessage", call ->
                r.send(s.account(call.string(1)), call.struct(2, new Message2())));
        s.thrift(MESSAGE_STORE, "getMessageChunk", call ->
                r.chunk(s.account(call.string(1)), call.struct(2, new MessageChunkRequest())));
        s.thrift(MESSAGE_STORE, "sendUpdateReadStatus", call ->
                r.read(s.account(call.string(1)), call.i64(2), call.i64(3)));
        s.thrift(MESSAGE_STORE, "updateBlockStatus", call -> {
            s.account(call.string(1));
            return null;
        });
    }

    /** The newest event id the account can see (what its sync state reports), 0 with none. */
    static long userMaxEventId(Account account) {
        MessageRoutes r = instance;
        if (r == null) {
            return 0;
        }
        synchronized (r) {
            long max = 0;
            for (Thread thread : r.threads.values()) {
                if (r.takesPart(thread, account)) {
                    max = Math.max(max, thread.eventId);
                    for (Message2 m : thread.messages) {
                        max = Math.max(max, m.getEventId());
                    }
                }
            }
            return max;
        }
    }

    private boolean takesPart(Thread thread, Account account) {
        for (UserInfo2 p : thread.participants) {
            if (p.getUserId() == account.id) {
                return true;
            }
        }
        return false;
    }

    /** The account's identity (a note share's recipient's), the one its messages' threads list. */
    static UserInfo2 identity(Account account) {
        synchronized (instance) {
            return instance.identity(new Contact2(), account);
        }
    }

    /** The identity of a contact (or of account, when given): one per account or per contact id. */
    private UserInfo2 identity(Contact2 contact, Account account) {
        if (account == null && contact.getId() != null) {
            account = s.findAccount(contact.getId());
        }
        for (UserInfo2 known : identities) {
            if (account != null ? known.getUserId() == account.id
                    : known.getUserId() == 0 && contact.getId() != null && contact.getId().equals(known.getContact().getId())) {
                return known;
            }
        }
        UserInfo2 identity = new UserInfo2();
        identity.setId(identities.size() + 1);
        identity.setEventId(++lastEventId);
        if (account != null) {
            identity.setUserId(account.id);
            Contact2 c = new Contact2();
            c.setId(String.valueOf(account.id));
            c.setName(account.name != null ? account.name : account.username);
            c.setType(ContactType.EVERNOTE);
            identity.setContact(c);
        } else {
            identity.setContact(contact);
        }
        identities.add(identity);
        return identity;
    }

    private synchronized CreateThreadResult createThread(Account account, CreateThreadRequest request) throws ServiceException {
        if (request.getParticipants() == null || request.getParticipants().isEmpty() || request.getMessage() == null) {
            throw new ServiceException(ErrorCode.DATA_REQUIRED);
        }
        Thread thread = new Thread();
        thread.info.setId(threads.size() + 1);
        thread.info.setGroupThread(request.isGroupThread());
        List<Long> ids = new ArrayList<>();
        UserInfo2 sender = identity(new Contact2(), account);
        thread.participants.add(sender);
        ids.add(sender.getId());
        for (Contact2 contact : request.getParticipants()) {
            UserInfo2 p = identity(contact, null);
            if (!ids.contains(p.getId())) {
                thread.participants.add(p);
                ids.add(p.getId());
            }
        }
        thread.info.setParticipantIds(ids);
        threads.put(thread.info.getId(), thread);
        Message2 first = request.getMessage();
        first.setMessageThreadId(thread.info.getId());
        Message2 stored = add(account, thread, first);
        CreateThreadResult result = new CreateThreadResult();
        result.setMessageThreadId(thread.info.getId());
        result.setMessageId(stored.getId());
        return result;
    }

    private Message2 add(Account account, Thread thread, Message2 message) {
        message.setId(++lastMessageId);
        message.setSenderId(account.id);
        message.setSentAt(System.currentTimeMillis());
        message.setEventId(++lastEventId);
        thread.messages.add(message);
        thread.eventId = lastEventId;
        thread.info.setThreadMaxMessageId(message.getId());
        thread.info.setSnippet(message.getBody());
        thread.lastRead.put(account.id, message.getId());
        return message;
    }

    private synchronized Message2 send(Account account, Message2 message) throws ServiceException {
        Thread thread = threads.get(message.getMessageThreadId());
        if (thread == null || !takesPart(thread, account)) {
            throw new ServiceException(ErrorCode.PERMISSION_DENIED);
        }
        return add(account, thread, message);
    }

    private synchronized Long read(Account account, long threadId, long messageId) throws ServiceException {
        Thread thread = threads.get(threadId);
        if (thread == null || !takesPart(thread, account)) {
            throw new ServiceException(ErrorCode.PERMISSION_DENIED);
        }
        thread.lastRead.put(account.id, messageId);
        thread.eventId = ++lastEventId;
        return thread.eventId;
    }

    /** The account's threads and messages changed after the asked event id, with the identities in them. */
    private synchronized MessageChunk chunk(Account account, MessageChunkRequest request) {
        long after = request.getAfterEventId();
        MessageChunk chunk = new MessageChunk();
        long max = after;
        List<UserInfo2> people = new ArrayList<>();
        for (Thread thread : threads.values()) {
            if (!takesPart(thread, account)) {
                continue;
            }
            boolean changed = thread.eventId > after;
            for (Message2 m : thread.messages) {
                if (m.getEventId() > after) {
                    chunk.addToMessages(m);
                    max = Math.max(max, m.getEventId());
                    changed = true;
                }
            }
            if (changed) {
                MessageThread t = new MessageThread();
                t.setMessageThread(thread.info);
                Long read = thread.lastRead.get(account.id);
                t.setLastReadMessageId(read == null ? 0 : read);
                t.setEventId(thread.eventId);
                chunk.addToThreads(t);
                max = Math.max(max, thread.eventId);
                for (UserInfo2 p : thread.participants) {
                    if (!people.contains(p)) {
                        people.add(p);
                    }
                }
            }
        }
        for (UserInfo2 p : people) {
            chunk.addToIdentities(p);
        }
        chunk.setChunkMaxEventId(max);
        chunk.setUserMaxEventId(Math.max(max, userMaxEventIdOf(account)));
        return chunk;
    }

    private long userMaxEventIdOf(Account account) {
        long max = 0;
        for (Thread thread : threads.values()) {
            if (takesPart(thread, account)) {
                max = Math.max(max, thread.eventId);
            }
        }
        return max;
    }
}
