/*
 * Holds one thread change event and converts it to and from a Thrift struct. The event carries its
 * own id, the thread id, a change type, who made the change and when, an optional string value, an
 * optional identity value and an event id. Primitive fields carry set flags, while the enum, the
 * string and the nested UserInfo2 are absent when null. read matches fields by id and wire type
 * and skips the rest. write emits present fields in id order 1 to 8, then the stop marker.
 */
package messages;

import app.auth.UserInfo2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A change of a thread (renamed, participant added ...). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class ThreadChange implements TBase<ThreadChange> {

  private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
  private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", TType.I64, (short) 2);
  /**
   * changeType travels as an I32 number, not a name. write sends changeType.getValue(), and read
   * maps the number back through ThreadChangeType.findByValue.
   */
  private static final TField CHANGETYPE_FIELD = new TField("changeType", TType.I32, (short) 3);
  /**
   * changedByUserId is a 32-bit field, unlike the 64-bit ids around it. If a sender uses I64 for
   * field 4, read skips it and the flag stays false.
   */
  private static final TField CHANGEDBYUSERID_FIELD = new TField("changedByUserId", TType.I32, (short) 4);
  private static final TField CHANGEDAT_FIELD = new TField("changedAt", TType.I64, (short) 5);
  private static final TField STRINGVALUE_FIELD = new TField("stringValue", TType.STRING, (short) 6);
  private static final TField IDENTITYVALUE_FIELD = new TField("identityValue", TType.STRUCT, (short) 7);
  private static final TField EVENTID_FIELD = new TField("eventId", TType.I64, (short) 8);

  private long id;
  private boolean idIsSet;
  private long messageThreadId;
  private boolean messageThreadIdIsSet;
  /**
   * The enum needs no flag: null means absent, and then nothing is written for field 3.
   */
  private ThreadChangeType changeType;
  private int changedByUserId;
  private boolean changedByUserIdIsSet;
  private long changedAt;
  private boolean changedAtIsSet;
  /**
   * stringValue and identityValue are independent optional payloads. write sends whichever is
   * non-null, and both when both are set.
   */
  private String stringValue;
  private UserInfo2 identityValue;
  private long eventId;
  private boolean eventIdIsSet;

  public ThreadChange() {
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

  public long getMessageThreadId() {
    return messageThreadId;
  }

  public void setMessageThreadId(long value) {
    this.messageThreadId = value;
    this.messageThreadIdIsSet = true;
  }

  public boolean isSetMessageThreadId() {
    return messageThreadIdIsSet;
  }

  public ThreadChangeType getChangeType() {
    return changeType;
  }

  public void setChangeType(ThreadChangeType value) {
    this.changeType = value;
  }

  public boolean isSetChangeType() {
    return changeType != null;
  }

  public int getChangedByUserId() {
    return changedByUserId;
  }

  public void setChangedByUserId(int value) {
    this.changedByUserId = value;
    this.changedByUserIdIsSet = true;
  }

  public boolean isSetChangedByUserId() {
    return changedByUserIdIsSet;
  }

  public long getChangedAt() {
    return changedAt;
  }

  public void setChangedAt(long value) {
    this.changedAt = value;
    this.changedAtIsSet = true;
  }

  public boolean isSetChangedAt() {
    return changedAtIsSet;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String value) {
    this.stringValue = value;
  }

  public boolean isSetStringValue() {
    return stringValue != null;
  }

  public UserInfo2 getIdentityValue() {
    return identityValue;
  }

  public void setIdentityValue(UserInfo2 value) {
    this.identityValue = value;
  }

  public boolean isSetIdentityValue() {
    return identityValue != null;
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
      // A known id with a mismatched wire type falls to skip, just like an unknown id, and leaves
      // that field's previous value and flag unchanged.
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
          if (field.type == TType.I64) {
            messageThreadId = in.readI64();
            messageThreadIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // Whatever findByValue returns is stored as is, so isSetChangeType after a read
            // depends on how findByValue maps the number received.
            changeType = ThreadChangeType.findByValue(in.readI32());
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            changedByUserId = in.readI32();
            changedByUserIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.I64) {
            changedAt = in.readI64();
            changedAtIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            stringValue = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          // A new UserInfo2 reads itself up to its own stop marker and replaces any identity held
          // before.
          if (field.type == TType.STRUCT) {
            identityValue = readStruct(new UserInfo2(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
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
      // Closes each non-stop field, whether it was read or skipped, so begin and end calls stay
      // paired.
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
    if (messageThreadIdIsSet) {
      out.writeFieldBegin(MESSAGETHREADID_FIELD);
      out.writeI64(messageThreadId);
      out.writeFieldEnd();
    }
    if (changeType != null) {
      out.writeFieldBegin(CHANGETYPE_FIELD);
      // Only the enum's numeric value goes on the wire, so the numbers ThreadChangeType uses must
      // match those the peer expects.
      out.writeI32(changeType.getValue());
      out.writeFieldEnd();
    }
    if (changedByUserIdIsSet) {
      out.writeFieldBegin(CHANGEDBYUSERID_FIELD);
      out.writeI32(changedByUserId);
      out.writeFieldEnd();
    }
    if (changedAtIsSet) {
      out.writeFieldBegin(CHANGEDAT_FIELD);
      out.writeI64(changedAt);
      out.writeFieldEnd();
    }
    if (stringValue != null) {
      out.writeFieldBegin(STRINGVALUE_FIELD);
      out.writeString(stringValue);
      out.writeFieldEnd();
    }
    // The nested identity writes its own fields and its own stop marker inside field 7.
    if (identityValue != null) {
      out.writeFieldBegin(IDENTITYVALUE_FIELD);
      identityValue.write(out);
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
   * Returns the same struct it was given, after that struct has read itself; used for the nested
   * identity value.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
