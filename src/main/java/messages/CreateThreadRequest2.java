/*
 * Carries a target thread id and a list of recipient contacts and serializes them as a Thrift
 * struct. messageThreadId is a primitive with a companion set flag, while recipients uses null as
 * its unset state. The two members are independent: setting one does not clear the other, and
 * write emits each one that is present, in id order, before STOP.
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
 * Recipients of an outgoing message: an existing thread or a list of contacts. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class CreateThreadRequest2 implements TBase<CreateThreadRequest2> {

  private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", TType.I64, (short) 1);
  private static final TField RECIPIENTS_FIELD = new TField("recipients", TType.LIST, (short) 2);

  private long messageThreadId;
  /**
   * Needed because 0 is a valid long. Only this flag decides whether field 1 is written.
   */
  private boolean messageThreadIdIsSet;
  private List<Contact2> recipients;

  public CreateThreadRequest2() {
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

  public List<Contact2> getRecipients() {
    return recipients;
  }

  public void setRecipients(List<Contact2> value) {
    this.recipients = value;
  }

  public boolean isSetRecipients() {
    return recipients != null;
  }

  /**
   * Creates the list lazily, so the first contact added also makes field 2 appear on write.
   */
  public void addToRecipients(Contact2 element) {
    if (recipients == null) {
      recipients = new ArrayList<>();
    }
    recipients.add(element);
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
            messageThreadId = in.readI64();
            // Set only when the type matches, so a field 1 of the wrong type leaves the id unset.
            messageThreadIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // Replaces any earlier list. Each element is a fresh Contact2 filled by readStruct.
            recipients = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              recipients.add(readStruct(new Contact2(), in));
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
    if (messageThreadIdIsSet) {
      out.writeFieldBegin(MESSAGETHREADID_FIELD);
      out.writeI64(messageThreadId);
      out.writeFieldEnd();
    }
    if (recipients != null) {
      out.writeFieldBegin(RECIPIENTS_FIELD);
      // The header gives element type STRUCT and the list size, and each contact then writes its
      // own fields.
      out.writeListBegin(new TList(TType.STRUCT, recipients.size()));
      for (Contact2 e : recipients) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Reads the protocol into the given instance in place and returns it, so list elements can be
   * added in one expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
