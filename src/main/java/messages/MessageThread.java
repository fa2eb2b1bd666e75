/*
 * Pairs a nested MessageThreadInfo with three per-user longs and moves them through a Thrift
 * stream. The nested struct counts as present when non-null and is handled by its own read and
 * write; each long has its own set flag. read fills fields by id and wire type and skips the rest.
 * write emits present fields in id order 1 to 4, then the stop marker.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A thread as the user sees it: its info and the user's read and delete positions. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class MessageThread implements TBase<MessageThread> {

  private static final TField MESSAGETHREAD_FIELD = new TField("messageThread", TType.STRUCT, (short) 1);
  private static final TField LASTREADMESSAGEID_FIELD = new TField("lastReadMessageId", TType.I64, (short) 2);
  private static final TField MAXDELETEDMESSAGEID_FIELD = new TField("maxDeletedMessageId", TType.I64, (short) 3);
  private static final TField EVENTID_FIELD = new TField("eventId", TType.I64, (short) 4);

  /**
   * Null means the thread info is absent. read builds a fresh MessageThreadInfo for field 1
   * instead of filling the existing one.
   */
  private MessageThreadInfo messageThread;
  /**
   * Each long carries a flag because 0 is a legal value. For example, a thread whose
   * lastReadMessageId was never set writes no field 2, while one explicitly set to 0 writes it.
   */
  private long lastReadMessageId;
  private boolean lastReadMessageIdIsSet;
  private long maxDeletedMessageId;
  private boolean maxDeletedMessageIdIsSet;
  private long eventId;
  private boolean eventIdIsSet;

  public MessageThread() {
  }

  public MessageThreadInfo getMessageThread() {
    return messageThread;
  }

  public void setMessageThread(MessageThreadInfo value) {
    this.messageThread = value;
  }

  public boolean isSetMessageThread() {
    return messageThread != null;
  }

  public long getLastReadMessageId() {
    return lastReadMessageId;
  }

  public void setLastReadMessageId(long value) {
    this.lastReadMessageId = value;
    this.lastReadMessageIdIsSet = true;
  }

  public boolean isSetLastReadMessageId() {
    return lastReadMessageIdIsSet;
  }

  public long getMaxDeletedMessageId() {
    return maxDeletedMessageId;
  }

  public void setMaxDeletedMessageId(long value) {
    this.maxDeletedMessageId = value;
    this.maxDeletedMessageIdIsSet = true;
  }

  public boolean isSetMaxDeletedMessageId() {
    return maxDeletedMessageIdIsSet;
  }

  public long getEventId() {
    return eventId;
  }

  public void setEventId(long value) {
    this.eventId = value;
    this.eventIdIsSet = true;
  }

  public boolean isSetEventId() {
    return eventIdIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // Field 1 must arrive as STRUCT. The nested read consumes everything up to the inner
          // stop marker, so the outer loop resumes at the next outer field.
          if (field.type == TType.STRUCT) {
            messageThread = readStruct(new MessageThreadInfo(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            lastReadMessageId = in.readI64();
            lastReadMessageIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.I64) {
            maxDeletedMessageId = in.readI64();
            maxDeletedMessageIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I64) {
            eventId = in.readI64();
            eventIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Runs after every handled or skipped field so begin and end calls stay paired.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (messageThread != null) {
      out.writeFieldBegin(MESSAGETHREAD_FIELD);
      // The nested struct writes its own fields and its own stop marker between this field's begin
      // and end.
      messageThread.write(out);
      out.writeFieldEnd();
    }
    if (lastReadMessageIdIsSet) {
      out.writeFieldBegin(LASTREADMESSAGEID_FIELD);
      out.writeI64(lastReadMessageId);
      out.writeFieldEnd();
    }
    if (maxDeletedMessageIdIsSet) {
      out.writeFieldBegin(MAXDELETEDMESSAGEID_FIELD);
      out.writeI64(maxDeletedMessageId);
      out.writeFieldEnd();
    }
    if (eventIdIsSet) {
      out.writeFieldBegin(EVENTID_FIELD);
      out.writeI64(eventId);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Returns the same struct it was given, after that struct has read itself from the stream; used
   * here for the nested thread info.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
