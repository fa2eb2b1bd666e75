package messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import notestore.ThriftClient;

/**
 * Client of the message store (work chat): send messages, create threads, fetch message chunks,
 * report read/delete positions (calls as described in {@link ThriftClient}).
 */
public class MessageClient extends ThriftClient {

  public MessageClient(TProtocol prot) {
    super(prot);
  }

  public MessageClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  public Message2 sendMessage(String authToken, Message2 message)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("sendMessage", new Message2(), authToken, message);
  }

  public CreateThreadResult createMessageThread(String authToken, CreateThreadRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createMessageThread", new CreateThreadResult(), authToken, request);
  }

  public MessageChunk getMessageChunk(String authToken, MessageChunkRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getMessageChunk", new MessageChunk(), authToken, request);
  }

  /** Marks the thread read up to the message; returns the event id of the change. */
  public long sendUpdateReadStatus(String authToken, long threadId, long messageId)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("sendUpdateReadStatus", 0L, authToken, threadId, messageId);
  }

  /**
   * Adds contacts to and removes identities (by id) from a thread's participants; returns the event
   * id of the change.
   */
  public long updateParticipants(String authToken, long threadId,
      java.util.List<app.auth.Contact2> participantsToAdd, java.util.List<Long> participantsToRemove)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateParticipants", 0L, authToken, threadId, participantsToAdd, participantsToRemove);
  }

  /** Deletes the thread's messages up to the message for the user; returns the event id. */
  public long sendUpdateDeleteStatus(String authToken, long threadId, long messageId)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("sendUpdateDeleteStatus", 0L, authToken, threadId, messageId);
  }

  public void updateBlockStatus(String authToken, long userId, boolean blockStatus)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("updateBlockStatus", null, authToken, userId, blockStatus);
  }

  public void renameThread(String authToken, long threadId, String name)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("renameThread", null, authToken, threadId, name);
  }
}
