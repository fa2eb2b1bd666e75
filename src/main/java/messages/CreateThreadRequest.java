/*
 * Bundles a first message, a list of participant contacts and a group flag, and serializes them as
 * a Thrift struct. The object-typed members use null as their unset state. The primitive
 * groupThread is paired with groupThreadIsSet so that an explicit false can be told apart from no
 * value. read fills members field by field, building the nested message and each contact through
 * readStruct. write emits the set members in id order and then STOP.
 */
package messages;

import app.auth.Contact2;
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
 * A request to start a message thread with a first message. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class CreateThreadRequest implements TBase<CreateThreadRequest> {

  private static final TField MESSAGE_FIELD = new TField("message", TType.STRUCT, (short) 1);
  private static final TField PARTICIPANTS_FIELD = new TField("participants", TType.LIST, (short) 2);
  private static final TField GROUPTHREAD_FIELD = new TField("groupThread", TType.BOOL, (short) 3);

  private Message2 message;
  private List<Contact2> participants;
  private boolean groupThread;
  /**
   * Turned on by setGroupThread and by a successful read of field 3. Nothing here turns it off,
   * and write checks this flag, not the value.
   */
  private boolean groupThreadIsSet;

  public CreateThreadRequest() {
  }

  public Message2 getMessage() {
    return message;
  }

  public void setMessage(Message2 value) {
    this.message = value;
  }

  public boolean isSetMessage() {
    return message != null;
  }

  public List<Contact2> getParticipants() {
    return participants;
  }

  public void setParticipants(List<Contact2> value) {
    this.participants = value;
  }

  public boolean isSetParticipants() {
    return participants != null;
  }

  /**
   * Creates the list on first use, so participants goes from null to a one-element list and field
   * 2 starts being written.
   */
  public void addToParticipants(Contact2 element) {
    if (participants == null) {
      participants = new ArrayList<>();
    }
    participants.add(element);
  }

  public boolean isGroupThread() {
    return groupThread;
  }

  public void setGroupThread(boolean value) {
    this.groupThread = value;
    this.groupThreadIsSet = true;
  }

  public boolean isSetGroupThread() {
    return groupThreadIsSet;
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
          if (field.type == TType.STRUCT) {
            // The nested Message2 reads its own fields up to its own STOP, which leaves the outer
            // protocol at the end of this field.
            message = readStruct(new Message2(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // Any earlier list is replaced, not appended to. The initial capacity comes from the
            // declared count.
            participants = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              participants.add(readStruct(new Contact2(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.BOOL) {
            groupThread = in.readBool();
            groupThreadIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (message != null) {
      out.writeFieldBegin(MESSAGE_FIELD);
      // The nested struct writes its own fields, and the outer writeFieldBegin and writeFieldEnd
      // frame them.
      message.write(out);
      out.writeFieldEnd();
    }
    if (participants != null) {
      out.writeFieldBegin(PARTICIPANTS_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, participants.size()));
      for (Contact2 e : participants) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (groupThreadIsSet) {
      out.writeFieldBegin(GROUPTHREAD_FIELD);
      out.writeBool(groupThread);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Reads into the supplied fresh instance and returns it, so a nested struct can be built and
   * stored in one expression. Callers pass a new object for each element, so every list entry is a
   * separate instance.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
