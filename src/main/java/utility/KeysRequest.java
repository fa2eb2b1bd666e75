/*
 * Carries an optional list of key strings through a Thrift protocol, with null meaning the list is
 * absent. The list can be built by setKeys or by repeated addToKeys, and write sends it with its
 * count so read can rebuild it.
 */
package utility;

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
 * Names the preference keys to read from the utility service. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class KeysRequest implements TBase<KeysRequest> {

  private static final TField KEYS_FIELD = new TField("keys", TType.LIST, (short) 1);

  private List<String> keys;

  public KeysRequest() {
  }

  public List<String> getKeys() {
    return keys;
  }

  public void setKeys(List<String> value) {
    this.keys = value;
  }

  public boolean isSetKeys() {
    return keys != null;
  }

  public void addToKeys(String element) {
    // The first addToKeys creates the list, so after it isSetKeys returns true.
    if (keys == null) {
      keys = new ArrayList<>();
    }
    keys.add(element);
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
            // The list read from the stream replaces any list already held, and is presized from
            // the declared count.
            keys = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              keys.add(in.readString());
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
    if (keys != null) {
      out.writeFieldBegin(KEYS_FIELD);
      // An empty but non-null list is still written, as a list header with count 0.
      out.writeListBegin(new TList(TType.STRING, keys.size()));
      for (String e : keys) {
        out.writeString(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
