/*
 * Holds the list of AccountInfo2 profiles. The list is null until it is set, read or first added
 * to. read takes field 1 as a list and parses each element through readStruct and
 * AccountInfo2.read. write sends the list header with its size, then each element's own write, so
 * the order of the profiles survives a round trip.
 */
package edam;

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
 * The bootstrap answer: the profiles (services) the client may use, the preferred first. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class BootstrapInfo implements TBase<BootstrapInfo> {

  private static final TField PROFILES_FIELD = new TField("profiles", TType.LIST, (short) 1);

  private List<AccountInfo2> profiles;

  public BootstrapInfo() {
  }

  public List<AccountInfo2> getProfiles() {
    return profiles;
  }

  public void setProfiles(List<AccountInfo2> value) {
    this.profiles = value;
  }

  public boolean isSetProfiles() {
    return profiles != null;
  }

  /**
   * Creates the list on first use, so adding to a fresh object works and isSetProfiles then
   * returns true.
   */
  public void addToProfiles(AccountInfo2 element) {
    if (profiles == null) {
      profiles = new ArrayList<>();
    }
    profiles.add(element);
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
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // A list read from input replaces any earlier list and is sized from the count the
            // input gives. A count of 0 still gives an empty list that counts as set.
            profiles = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              // Each element is read as an AccountInfo2 struct. The element type in the list
              // header is not checked.
              profiles.add(readStruct(new AccountInfo2(), in));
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
    if (profiles != null) {
      out.writeFieldBegin(PROFILES_FIELD);
      // An empty but non-null list is still written, as a header with size 0 and no elements. The
      // element type is always given as struct.
      out.writeListBegin(new TList(TType.STRUCT, profiles.size()));
      for (AccountInfo2 e : profiles) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
