/*
 * Describes one note-share request and encodes it as a Thrift struct: which note, who receives it
 * (a thread id, a list of contacts or both) and at which privilege. Three fields count as present
 * when non-null, but the thread id is a primitive long, so a separate flag marks it. read walks
 * the incoming fields until the stop marker, and write emits only the present fields in id order,
 * followed by a stop field.
 */
package notestore;

import app.auth.Contact2;
import app.auth.NotePrivilege;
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
 * What to share a single note with: a message thread or a list of contacts, at a privilege (EDAM SharedNoteTemplate). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class SharedNoteSpec implements TBase<SharedNoteSpec> {

  private static final TField NOTEGUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
  private static final TField RECIPIENTTHREADID_FIELD = new TField("recipientThreadId", TType.I64, (short) 2);
  private static final TField RECIPIENTCONTACTS_FIELD = new TField("recipientContacts", TType.LIST, (short) 3);
  private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 4);

  private String noteGuid;
  private long recipientThreadId;
  /**
   * Set only by setRecipientThreadId or read; nothing here clears it once it is set.
   */
  private boolean recipientThreadIdIsSet;
  private List<Contact2> recipientContacts;
  private NotePrivilege privilege;

  public SharedNoteSpec() {
  }

  public String getNoteGuid() {
    return noteGuid;
  }

  public void setNoteGuid(String value) {
    this.noteGuid = value;
  }

  public boolean isSetNoteGuid() {
    return noteGuid != null;
  }

  public long getRecipientThreadId() {
    return recipientThreadId;
  }

  public void setRecipientThreadId(long value) {
    this.recipientThreadId = value;
    // The flag is what lets a thread id of 0 still be written.
    this.recipientThreadIdIsSet = true;
  }

  public boolean isSetRecipientThreadId() {
    return recipientThreadIdIsSet;
  }

  public List<Contact2> getRecipientContacts() {
    return recipientContacts;
  }

  public void setRecipientContacts(List<Contact2> value) {
    this.recipientContacts = value;
  }

  public boolean isSetRecipientContacts() {
    return recipientContacts != null;
  }

  /**
   * Creates the list on first use, so after one add isSetRecipientContacts is true; a list passed
   * to setRecipientContacts is appended to directly.
   */
  public void addToRecipientContacts(Contact2 element) {
    if (recipientContacts == null) {
      recipientContacts = new ArrayList<>();
    }
    recipientContacts.add(element);
  }

  public NotePrivilege getPrivilege() {
    return privilege;
  }

  public void setPrivilege(NotePrivilege value) {
    this.privilege = value;
  }

  public boolean isSetPrivilege() {
    return privilege != null;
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
          if (field.type == TType.STRING) {
            noteGuid = in.readString();
          } else {
            // The depth limit of 64 bounds how far skip descends into nested containers of a
            // mismatched field.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            recipientThreadId = in.readI64();
            recipientThreadIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // The size in the list header sets both the initial capacity and the loop count, and
            // each element is read into a new Contact2.
            recipientContacts = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              recipientContacts.add(readStruct(new Contact2(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            // The raw i32 is turned into the enum by NotePrivilege.findByValue.
            privilege = NotePrivilege.findByValue(in.readI32());
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Fields missing from the input keep their earlier values, because read never resets them.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (noteGuid != null) {
      out.writeFieldBegin(NOTEGUID_FIELD);
      out.writeString(noteGuid);
      out.writeFieldEnd();
    }
    if (recipientThreadIdIsSet) {
      out.writeFieldBegin(RECIPIENTTHREADID_FIELD);
      out.writeI64(recipientThreadId);
      out.writeFieldEnd();
    }
    if (recipientContacts != null) {
      out.writeFieldBegin(RECIPIENTCONTACTS_FIELD);
      // The header declares STRUCT elements and the list's current size, so the list must not
      // change while it is being written.
      out.writeListBegin(new TList(TType.STRUCT, recipientContacts.size()));
      for (Contact2 e : recipientContacts) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (privilege != null) {
      out.writeFieldBegin(PRIVILEGE_FIELD);
      // The enum's numeric value goes on the wire, the same number that read maps back through
      // findByValue.
      out.writeI32(privilege.getValue());
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Reads into the given struct and returns it, so a new element can be read and added in one
   * expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
