/*
 * Holds an optional note guid and an optional list of user ids and moves them to and from a Thrift
 * protocol. read keeps each field whose id and declared type match and skips the rest; fields
 * missing from the input keep their earlier values. write emits only the non-null fields, the guid
 * first, then the stop marker.
 */
package notestore;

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
 * A request to change or end the shares of a single note (EDAM ManageNoteSharesParameters): the note and the user ids to unshare. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class NoteDetailsRequest implements TBase<NoteDetailsRequest> {

  private static final TField NOTEGUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
  private static final TField USERIDSTOUNSHARE_FIELD = new TField("userIdsToUnshare", TType.LIST, (short) 2);

  private String noteGuid;
  private List<Long> userIdsToUnshare;

  public NoteDetailsRequest() {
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

  public List<Long> getUserIdsToUnshare() {
    return userIdsToUnshare;
  }

  public void setUserIdsToUnshare(List<Long> value) {
    this.userIdsToUnshare = value;
  }

  /**
   * Presence follows null: an empty list counts as set and is written as a list of zero ids, while
   * null leaves the field out.
   */
  public boolean isSetUserIdsToUnshare() {
    return userIdsToUnshare != null;
  }

  public void addToUserIdsToUnshare(Long element) {
    // The first add creates the list, so adding ids marks the field present; a repeated id is kept
    // twice.
    if (userIdsToUnshare == null) {
      userIdsToUnshare = new ArrayList<>();
    }
    userIdsToUnshare.add(element);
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
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // A new list sized from the announced count replaces any list held before, and each id
            // is read as a 64-bit integer and boxed.
            userIdsToUnshare = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              userIdsToUnshare.add(in.readI64());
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
    if (noteGuid != null) {
      out.writeFieldBegin(NOTEGUID_FIELD);
      out.writeString(noteGuid);
      out.writeFieldEnd();
    }
    if (userIdsToUnshare != null) {
      out.writeFieldBegin(USERIDSTOUNSHARE_FIELD);
      // The list header carries the element count and the I64 element type, so a reader knows how
      // many readI64 calls follow.
      out.writeListBegin(new TList(TType.I64, userIdsToUnshare.size()));
      for (Long e : userIdsToUnshare) {
        out.writeI64(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
