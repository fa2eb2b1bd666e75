/*
 * Holds an optional list of note shares and moves it to and from a Thrift protocol, with each
 * share read and written as its own nested struct. A null list is absent and left out of write,
 * while an empty list is present and written with zero elements.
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

/**
 * The service's answer to a note share change: the shares that now exist. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class NoteDetails implements TBase<NoteDetails> {

  private static final TField SHARES_FIELD = new TField("shares", TType.LIST, (short) 1);

  private List<NoteShare> shares;

  public NoteDetails() {
  }

  public List<NoteShare> getShares() {
    return shares;
  }

  public void setShares(List<NoteShare> value) {
    this.shares = value;
  }

  public boolean isSetShares() {
    return shares != null;
  }

  public void addToShares(NoteShare element) {
    if (shares == null) {
      shares = new ArrayList<>();
    }
    // The first add creates the list and so marks shares present.
    shares.add(element);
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
            // Whenever the field arrives as a list, read starts a new list sized from the
            // announced count, replacing any list held before.
            shares = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              // Each element is a new NoteShare filled by its own read, which consumes that
              // share's fields up to its stop marker.
              shares.add(readStruct(new NoteShare(), in));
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
    if (shares != null) {
      out.writeFieldBegin(SHARES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, shares.size()));
      for (NoteShare e : shares) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Reads into the given struct and returns it, so a new struct can be made and filled in one
   * expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
