/*
 * Holds two optional strings: zh as field 1 and en as field 2. Each counts as unset while it is
 * null. read fills them in whatever order the fields arrive and skips anything else. write sends
 * zh before en, then the stop marker. No method here chooses between the two texts.
 */
package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A text in Chinese and English. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class LocalizedString implements TBase<LocalizedString> {

  private static final TField ZH_FIELD = new TField("zh", TType.STRING, (short) 1);
  private static final TField EN_FIELD = new TField("en", TType.STRING, (short) 2);

  private String zh;
  private String en;

  public LocalizedString() {
  }

  public String getZh() {
    return zh;
  }

  public void setZh(String value) {
    this.zh = value;
  }

  public boolean isSetZh() {
    return zh != null;
  }

  public String getEn() {
    return en;
  }

  public void setEn(String value) {
    this.en = value;
  }

  public boolean isSetEn() {
    return en != null;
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
            // If id 1 appears twice in one input, the later value overwrites the earlier one.
            zh = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            en = in.readString();
          } else {
            // A wrong-typed en is skipped without touching zh. For example, input with zh as a
            // string and en as an integer leaves zh set and en null on a fresh object.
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
    // Either string may be written alone, so a text given only in English sends just field 2.
    if (zh != null) {
      out.writeFieldBegin(ZH_FIELD);
      out.writeString(zh);
      out.writeFieldEnd();
    }
    if (en != null) {
      out.writeFieldBegin(EN_FIELD);
      out.writeString(en);
      out.writeFieldEnd();
    }
    // With both strings null, only the stop marker is written.
    out.writeFieldStop();
  }
}
