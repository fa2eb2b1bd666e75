/*
 * Holds one sync chunk's two event-id bounds and four lists of threads, messages, thread changes
 * and identities, and converts the chunk to and from a Thrift protocol stream. Callers fill it
 * through setters or the addTo methods, which create a list on first use. write emits each present
 * field in id order, then a stop marker. read walks incoming fields until that marker, fills the
 * ones it recognises by id and wire type, and skips all others. Presence is a flag for the two
 * longs and non-null for the lists, and write uses the same tests to decide what to emit.
 */
package messages;

import app.auth.UserInfo2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * One chunk of message sync: threads, messages, thread changes and identities newer than the requested event. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class MessageChunk implements TBase<MessageChunk> {

  /**
   * Field descriptors used only by write. Their ids 1 to 6 and wire types must match the case
   * labels and type checks in read, or a written chunk would read back with those fields skipped.
   */
  private static final TField CHUNKMAXEVENTID_FIELD = new TField("chunkMaxEventId", TType.I64, (short) 1);
  private static final TField USERMAXEVENTID_FIELD = new TField("userMaxEventId", TType.I64, (short) 2);
  private static final TField THREADS_FIELD = new TField("threads", TType.LIST, (short) 3);
  private static final TField MESSAGES_FIELD = new TField("messages", TType.LIST, (short) 4);
  private static final TField THREADCHANGES_FIELD = new TField("threadChanges", TType.LIST, (short) 5);
  private static final TField IDENTITIES_FIELD = new TField("identities", TType.LIST, (short) 6);

  /**
   * The two longs carry separate IsSet flags because 0 is a legal value. An unset id still reads
   * as 0 through its getter, so callers must check isSet to tell the two apart.
   */
  private long chunkMaxEventId;
  private boolean chunkMaxEventIdIsSet;
  private long userMaxEventId;
  private boolean userMaxEventIdIsSet;
  /**
   * The lists have no flag: null means absent. An empty list counts as set and is written with
   * size 0.
   */
  private List<MessageThread> threads;
  private List<Message2> messages;
  private List<ThreadChange> threadChanges;
  private List<UserInfo2> identities;

  public MessageChunk() {
  }

  public long getChunkMaxEventId() {
    return chunkMaxEventId;
  }

  /**
   * Setting also marks the field present. No method here clears the flag again, so once set, the
   * value is written by every later write call.
   */
  public void setChunkMaxEventId(long value) {
    this.chunkMaxEventId = value;
    this.chunkMaxEventIdIsSet = true;
  }

  public boolean isSetChunkMaxEventId() {
    return chunkMaxEventIdIsSet;
  }

  public long getUserMaxEventId() {
    return userMaxEventId;
  }

  public void setUserMaxEventId(long value) {
    this.userMaxEventId = value;
    this.userMaxEventIdIsSet = true;
  }

  public boolean isSetUserMaxEventId() {
    return userMaxEventIdIsSet;
  }

  public List<MessageThread> getThreads() {
    return threads;
  }

  /**
   * Stores the given list itself rather than a copy, so later changes to it, including
   * addToThreads calls, show up in this chunk. Passing null removes field 3 from the output.
   */
  public void setThreads(List<MessageThread> value) {
    this.threads = value;
  }

  public boolean isSetThreads() {
    return threads != null;
  }

  /**
   * Creates an ArrayList on the first call, so isSetThreads becomes true after one add even if
   * setThreads was never called.
   */
  public void addToThreads(MessageThread element) {
    if (threads == null) {
      threads = new ArrayList<>();
    }
    threads.add(element);
  }

  public List<Message2> getMessages() {
    return messages;
  }

  public void setMessages(List<Message2> value) {
    this.messages = value;
  }

  public boolean isSetMessages() {
    return messages != null;
  }

  public void addToMessages(Message2 element) {
    if (messages == null) {
      messages = new ArrayList<>();
    }
    messages.add(element);
  }

  public List<ThreadChange> getThreadChanges() {
    return threadChanges;
  }

  public void setThreadChanges(List<ThreadChange> value) {
    this.threadChanges = value;
  }

  public boolean isSetThreadChanges() {
    return threadChanges != null;
  }

  public void addToThreadChanges(ThreadChange element) {
    if (threadChanges == null) {
      threadChanges = new ArrayList<>();
    }
    threadChanges.add(element);
  }

  public List<UserInfo2> getIdentities() {
    return identities;
  }

  public void setIdentities(List<UserInfo2> value) {
    this.identities = value;
  }

  public boolean isSetIdentities() {
    return identities != null;
  }

  public void addToIdentities(UserInfo2 element) {
    if (identities == null) {
      identities = new ArrayList<>();
    }
    identities.add(element);
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Reads field by field until the stop marker. Fields absent from the input keep whatever this
    // object held before the call, so reading into a reused chunk can mix old and new values.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // A known id arriving with an unexpected type is skipped, not rejected. For example, field 2
      // sent as I32 leaves userMaxEventIdIsSet false and getUserMaxEventId returning 0.
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            chunkMaxEventId = in.readI64();
            chunkMaxEventIdIsSet = true;
          } else {
            // skip consumes the whole value of the given type, nesting at most 64 levels deep, so
            // the stream stays aligned on the next field header.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            userMaxEventId = in.readI64();
            userMaxEventIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.LIST) {
            // A received list replaces any earlier one rather than extending it. For a list header
            // of size 3, the ArrayList is sized 3 and three MessageThread structs are read in wire
            // order.
            TList list = in.readListBegin();
            threads = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              threads.add(readStruct(new MessageThread(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            messages = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              messages.add(readStruct(new Message2(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            threadChanges = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              threadChanges.add(readStruct(new ThreadChange(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            identities = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              identities.add(readStruct(new UserInfo2(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Ids other than 1 to 6 are skipped, so the remaining fields still parse.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Paired with every readFieldBegin that did not return the stop marker, including fields
      // that were skipped.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Fields go out in id order, each only when present. A chunk with only chunkMaxEventId set to
    // 5 writes that single I64 field, then the stop marker.
    if (chunkMaxEventIdIsSet) {
      out.writeFieldBegin(CHUNKMAXEVENTID_FIELD);
      out.writeI64(chunkMaxEventId);
      out.writeFieldEnd();
    }
    if (userMaxEventIdIsSet) {
      out.writeFieldBegin(USERMAXEVENTID_FIELD);
      out.writeI64(userMaxEventId);
      out.writeFieldEnd();
    }
    if (threads != null) {
      out.writeFieldBegin(THREADS_FIELD);
      // The list header carries element type STRUCT and the current size, and each element then
      // writes itself. Because each element's write is called directly, the list must not contain
      // null entries.
      out.writeListBegin(new TList(TType.STRUCT, threads.size()));
      for (MessageThread e : threads) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (messages != null) {
      out.writeFieldBegin(MESSAGES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, messages.size()));
      for (Message2 e : messages) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (threadChanges != null) {
      out.writeFieldBegin(THREADCHANGES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, threadChanges.size()));
      for (ThreadChange e : threadChanges) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (identities != null) {
      out.writeFieldBegin(IDENTITIES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, identities.size()));
      for (UserInfo2 e : identities) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    // The stop marker closes the struct, and read depends on it to leave its loop.
    out.writeFieldStop();
  }

  /**
   * Lets read create, fill and add a nested struct in one expression. It returns the same instance
   * it was given, after that instance's read has consumed the struct.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
