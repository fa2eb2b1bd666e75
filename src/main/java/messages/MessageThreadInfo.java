/*
 * Holds a thread's id, name, snippet, highest message id, participant id list and group flag, and
 * converts them to and from a Thrift struct. Strings and the list are absent when null; the longs
 * and the boolean each have a set flag. read matches fields by id and wire type and skips anything
 * else. write emits present fields in id order 1 to 6, then the stop marker.
 */
package messages;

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
 * The shared part of a message thread. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class MessageThreadInfo implements TBase<MessageThreadInfo> {

  /**
   * The wire types declared here must agree with the type checks in read. A field written under
   * any other type would be skipped by this class's reader.
   */
  private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
  private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 2);
  private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 3);
  private static final TField THREADMAXMESSAGEID_FIELD = new TField("threadMaxMessageId", TType.I64, (short) 4);
  private static final TField PARTICIPANTIDS_FIELD = new TField("participantIds", TType.LIST, (short) 5);
  private static final TField GROUPTHREAD_FIELD = new TField("groupThread", TType.BOOL, (short) 6);

  private long id;
  private boolean idIsSet;
  private String name;
  private String snippet;
  private long threadMaxMessageId;
  private boolean threadMaxMessageIdIsSet;
  /**
   * Held as boxed Longs. write unboxes each element, so a null element would throw
   * NullPointerException during write.
   */
  private List<Long> participantIds;
  /**
   * groupThread defaults to false. The flag separates an explicit false, which is written, from a
   * value never set, which is not.
   */
  private boolean groupThread;
  private boolean groupThreadIsSet;

  public MessageThreadInfo() {
  }

  public long getId() {
    return id;
  }

  public void setId(long value) {
    this.id = value;
    this.idIsSet = true;
  }

  public boolean isSetId() {
    return idIsSet;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public boolean isSetName() {
    return name != null;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(String value) {
    this.snippet = value;
  }

  public boolean isSetSnippet() {
    return snippet != null;
  }

  public long getThreadMaxMessageId() {
    return threadMaxMessageId;
  }

  public void setThreadMaxMessageId(long value) {
    this.threadMaxMessageId = value;
    this.threadMaxMessageIdIsSet = true;
  }

  public boolean isSetThreadMaxMessageId() {
    return threadMaxMessageIdIsSet;
  }

  public List<Long> getParticipantIds() {
    return participantIds;
  }

  /**
   * Stores the list as given, not a copy. addToParticipantIds then appends to that same list
   * object.
   */
  public void setParticipantIds(List<Long> value) {
    this.participantIds = value;
  }

  public boolean isSetParticipantIds() {
    return participantIds != null;
  }

  /**
   * Creates an ArrayList on the first call, so isSetParticipantIds becomes true after one add.
   */
  public void addToParticipantIds(Long element) {
    if (participantIds == null) {
      participantIds = new ArrayList<>();
    }
    participantIds.add(element);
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
          if (field.type == TType.I64) {
            id = in.readI64();
            idIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          // An empty string is non-null, so it counts as set and is written; only null leaves name
          // out.
          if (field.type == TType.STRING) {
            name = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            snippet = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I64) {
            threadMaxMessageId = in.readI64();
            threadMaxMessageIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // A received list replaces any list held before. A header of size 4 yields four ids,
            // read as I64 values in wire order.
            participantIds = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              participantIds.add(in.readI64());
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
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
    if (idIsSet) {
      out.writeFieldBegin(ID_FIELD);
      out.writeI64(id);
      out.writeFieldEnd();
    }
    if (name != null) {
      out.writeFieldBegin(NAME_FIELD);
      out.writeString(name);
      out.writeFieldEnd();
    }
    if (snippet != null) {
      out.writeFieldBegin(SNIPPET_FIELD);
      out.writeString(snippet);
      out.writeFieldEnd();
    }
    if (threadMaxMessageIdIsSet) {
      out.writeFieldBegin(THREADMAXMESSAGEID_FIELD);
      out.writeI64(threadMaxMessageId);
      out.writeFieldEnd();
    }
    if (participantIds != null) {
      out.writeFieldBegin(PARTICIPANTIDS_FIELD);
      // The header declares I64 elements and the current size, which is the layout read expects
      // for field 5.
      out.writeListBegin(new TList(TType.I64, participantIds.size()));
      for (Long e : participantIds) {
        out.writeI64(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    // An explicit false is still written here, because only the flag decides whether field 6 is
    // sent.
    if (groupThreadIsSet) {
      out.writeFieldBegin(GROUPTHREAD_FIELD);
      out.writeBool(groupThread);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
