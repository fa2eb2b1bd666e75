/*
 * Pairs a profile's name with its nested ProfileSettings. For both fields null means unset, so
 * each isSet method is a null test. read takes field 1 as a string and field 2 as a struct, which
 * is parsed through readStruct by ProfileSettings.read. write sends name, then settings by their
 * own write, then the stop marker, so a value read and written back keeps the same fields.
 */
package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One bootstrap profile: its name and settings. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class AccountInfo2 implements TBase<AccountInfo2> {

  private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 1);
  private static final TField SETTINGS_FIELD = new TField("settings", TType.STRUCT, (short) 2);

  private String name;
  private ProfileSettings settings;

  public AccountInfo2() {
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

  public ProfileSettings getSettings() {
    return settings;
  }

  public void setSettings(ProfileSettings value) {
    this.settings = value;
  }

  public boolean isSetSettings() {
    return settings != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      // The stop marker ends the struct. Any field ids may come before it, in any order.
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            name = in.readString();
          } else {
            // A known id with an unexpected type is skipped like an unknown one, so name keeps its
            // earlier value and the read does not fail. 64 caps how deeply nested the skipped
            // value may be.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            // A fresh ProfileSettings is filled each time, so settings read earlier are replaced,
            // not merged.
            settings = readStruct(new ProfileSettings(), in);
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
    if (name != null) {
      out.writeFieldBegin(NAME_FIELD);
      out.writeString(name);
      out.writeFieldEnd();
    }
    if (settings != null) {
      out.writeFieldBegin(SETTINGS_FIELD);
      settings.write(out);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }

  /**
   * Reads a nested struct into the empty instance it is given and returns that instance, so a
   * field can be assigned in one expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
