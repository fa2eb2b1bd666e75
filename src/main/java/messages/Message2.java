/*
 * Holds the fields of one thread message and converts them to and from a Thrift struct: numeric
 * ids, body text, send time, attachments, a reshare flag, an event id and a list of destination
 * identity ids. Six members are primitives, five longs and one boolean, and each is paired with an
 * IsSet flag that its setter and read turn on. body, attachments and destinationIdentityIds use
 * null as their unset state. read dispatches on field id and wire type, building attachments
 * through readStruct and destination ids as boxed longs. write emits the present fields in id
 * order, 1 to 9, and then STOP.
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
 * A message of a work-chat thread. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class Message2 implements TBase<Message2> {

  private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
  private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", TType.I64, (short) 2);
  private static final TField SENDERID_FIELD = new TField("senderId", TType.I64, (short) 3);
  private static final TField BODY_FIELD = new TField("body", TType.STRING, (short) 4);
  private static final TField SENTAT_FIELD = new TField("sentAt", TType.I64, (short) 5);
  private static final TField ATTACHMENTS_FIELD = new TField("attachments", TType.LIST, (short) 6);
  private static final TField RESHAREMESSAGE_FIELD = new TField("reshareMessage", TType.BOOL, (short) 7);
  private static final TField EVENTID_FIELD = new TField("eventId", TType.I64, (short) 8);
  private static final TField DESTINATIONIDENTITYIDS_FIELD = new TField("destinationIdentityIds", TType.LIST, (short) 9);

  private long id;
  /**
   * Each IsSet flag is the only record that its primitive was given a value. Getters return the
   * raw field, which is 0 or false when unset.
   */
  private boolean idIsSet;
  private long messageThreadId;
  private boolean messageThreadIdIsSet;
  private long senderId;
  private boolean senderIdIsSet;
  /**
   * Null means no body. An empty string counts as a value and is written as field 4.
   */
  private String body;
  private long sentAt;
  private boolean sentAtIsSet;
  /**
   * Null means no attachments. An empty list is still written as field 6 with a count of 0.
   */
  private List<Attachment2> attachments;
  private boolean reshareMessage;
  private boolean reshareMessageIsSet;
  private long eventId;
  private boolean eventIdIsSet;
  /**
   * Kept as boxed Long so it can live in a List. read boxes each readI64 result, and write unboxes
   * each element.
   */
  private List<Long> destinationIdentityIds;

  public Message2() {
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

  public long getSenderId() {
    return senderId;
  }

  public void setSenderId(long value) {
    this.senderId = value;
    this.senderIdIsSet = true;
  }

  public boolean isSetSenderId() {
    return senderIdIsSet;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String value) {
    this.body = value;
  }

  public boolean isSetBody() {
    return body != null;
  }

  public long getSentAt() {
    return sentAt;
  }

  public void setSentAt(long value) {
    this.sentAt = value;
    this.sentAtIsSet = true;
  }

  public boolean isSetSentAt() {
    return sentAtIsSet;
  }

  public List<Attachment2> getAttachments() {
    return attachments;
  }

  public void setAttachments(List<Attachment2> value) {
    this.attachments = value;
  }

  public boolean isSetAttachments() {
    return attachments != null;
  }

  /**
   * Creates the list lazily, so a single call moves attachments from unset to a one-element list.
   */
  public void addToAttachments(Attachment2 element) {
    if (attachments == null) {
      attachments = new ArrayList<>();
    }
    attachments.add(element);
  }

  public boolean isReshareMessage() {
    return reshareMessage;
  }

  public void setReshareMessage(boolean value) {
    this.reshareMessage = value;
    this.reshareMessageIsSet = true;
  }

  public boolean isSetReshareMessage() {
    return reshareMessageIsSet;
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

  public List<Long> getDestinationIdentityIds() {
    return destinationIdentityIds;
  }

  /**
   * Stores the caller's list by reference, so later changes to it show up on write.
   */
  public void setDestinationIdentityIds(List<Long> value) {
    this.destinationIdentityIds = value;
  }

  public boolean isSetDestinationIdentityIds() {
    return destinationIdentityIds != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Members absent from the input keep their earlier values and flags, because read starts
    // without resetting anything.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            id = in.readI64();
            // The flag is set together with the value, so after reading, isSetId is true even if
            // the id on the wire was 0.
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
          if (field.type == TType.I64) {
            senderId = in.readI64();
            senderIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            body = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.I64) {
            sentAt = in.readI64();
            sentAtIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // A new list replaces any earlier one, and each element is a fresh Attachment2 read in
            // place.
            attachments = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              attachments.add(readStruct(new Attachment2(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.BOOL) {
            reshareMessage = in.readBool();
            reshareMessageIsSet = true;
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
        case 9:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // Values are collected in wire order. A list header with count 2 followed by two I64
            // values yields a two-element list.
            destinationIdentityIds = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              destinationIdentityIds.add(in.readI64());
            }
            in.readListEnd();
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
    // Primitive fields are guarded by their flags and object fields by null checks. Testing a
    // primitive against zero instead would drop ids that really are 0.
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
    if (senderIdIsSet) {
      out.writeFieldBegin(SENDERID_FIELD);
      out.writeI64(senderId);
      out.writeFieldEnd();
    }
    if (body != null) {
      out.writeFieldBegin(BODY_FIELD);
      out.writeString(body);
      out.writeFieldEnd();
    }
    if (sentAtIsSet) {
      out.writeFieldBegin(SENTAT_FIELD);
      out.writeI64(sentAt);
      out.writeFieldEnd();
    }
    if (attachments != null) {
      out.writeFieldBegin(ATTACHMENTS_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, attachments.size()));
      for (Attachment2 e : attachments) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (reshareMessageIsSet) {
      out.writeFieldBegin(RESHAREMESSAGE_FIELD);
      out.writeBool(reshareMessage);
      out.writeFieldEnd();
    }
    if (eventIdIsSet) {
      out.writeFieldBegin(EVENTID_FIELD);
      out.writeI64(eventId);
      out.writeFieldEnd();
    }
    if (destinationIdentityIds != null) {
      out.writeFieldBegin(DESTINATIONIDENTITYIDS_FIELD);
      // The header declares I64 elements and the list size, matching the readI64 loop on the read
      // side.
      out.writeListBegin(new TList(TType.I64, destinationIdentityIds.size()));
      for (Long e : destinationIdentityIds) {
        out.writeI64(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Fills the given instance from the protocol and returns it, so each attachment is read into its
   * own new object.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
