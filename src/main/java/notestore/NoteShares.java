/*
 * Carries a note's sharing state as three lists and converts it to and from a Thrift protocol.
 * Each list counts as set exactly when it is non-null. read and write tie each list to wire ids 1
 * to 3, as defined by the TField constants. read rebuilds a list whenever its id arrives with list
 * type, and write sends each non-null list as a STRUCT list, followed by the stop marker.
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
import types.NoteShare;
import app.thrift.messages.InvitationUpdate;
import app.thrift.messages.Membership;

/**
 * The current shares of a single note (EDAM NoteShareRelationships: the list of shares, the note's
 * members and its pending invitations). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class NoteShares implements TBase<NoteShares> {

  /**
   * The case labels in read must match these ids, and write uses these objects to tag the fields
   * it emits.
   */
  private static final TField SHARES_FIELD = new TField("shares", TType.LIST, (short) 1);

  private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 2);
  private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 3);

  private List<NoteShare> shares;
  /** The note's members. */
  private List<Membership> memberships;
  /** The note's pending invitations. */
  private List<InvitationUpdate> invitations;

  public NoteShares() {
  }

  /**
   * Returns the stored list itself, not a copy, so changes made through it show up in the next
   * write.
   */
  public List<NoteShare> getShares() {
    return shares;
  }

  /**
   * Passing null unsets the field, so write omits field 1.
   */
  public void setShares(List<NoteShare> value) {
    this.shares = value;
  }

  public boolean isSetShares() {
    return shares != null;
  }

  /**
   * Creates the list on the first add, which makes isSetShares true from then on.
   */
  public void addToShares(NoteShare element) {
    if (shares == null) {
      shares = new ArrayList<>();
    }
    shares.add(element);
  }

  public List<Membership> getMemberships() {
    return memberships;
  }

  public void setMemberships(List<Membership> value) {
    this.memberships = value;
  }

  public boolean isSetMemberships() {
    return memberships != null;
  }

  public List<InvitationUpdate> getInvitations() {
    return invitations;
  }

  public void setInvitations(List<InvitationUpdate> value) {
    this.invitations = value;
  }

  public boolean isSetInvitations() {
    return invitations != null;
  }

  /**
   * Reads fields in any order until STOP. Lists missing from the stream keep their current
   * contents, and an id that repeats replaces its list with the newer one.
   */
  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A list id arriving with another wire type is skipped, which keeps the reader aligned
          // and leaves the existing list untouched.
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // The list is presized from the header count, and each element is read as a whole
            // NoteShare struct in turn.
            shares = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              shares.add(readStruct(new NoteShare(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            memberships = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              memberships.add(readStruct(new Membership(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            invitations = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              invitations.add(readStruct(new InvitationUpdate(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Ids other than 1 to 3 are skipped, so extra fields in the stream do not break the read.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  /**
   * Writes only non-null lists, in id order, then the stop marker. An empty but non-null list is
   * still written, as a header of size 0, and reads back as an empty list. A null list is omitted
   * and stays null on the reading side.
   */
  @Override
  public void write(TProtocol out) throws TException {
    if (shares != null) {
      out.writeFieldBegin(SHARES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, shares.size()));
      for (NoteShare e : shares) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (memberships != null) {
      out.writeFieldBegin(MEMBERSHIPS_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, memberships.size()));
      for (Membership e : memberships) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (invitations != null) {
      out.writeFieldBegin(INVITATIONS_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, invitations.size()));
      for (InvitationUpdate e : invitations) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    // Ends the struct so that a reader's field loop stops here.
    out.writeFieldStop();
  }

  /**
   * Reads a struct into the supplied new instance and returns it, so each element can be created
   * and read inside one add call.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
