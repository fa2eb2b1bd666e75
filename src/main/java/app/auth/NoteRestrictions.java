/*
 * Holds five optional boolean restriction flags and converts them to and from a Thrift field
 * stream. Each flag pairs a value field with a slot in __isset_vector. The setters and read fill
 * both, while write and equals look at the slot first, so a flag that was never set is neither
 * sent nor compared. Getters of unset flags return false, because Java zero-initialises boolean
 * fields. The copy constructor carries presence and values over together.
 */
package app.auth;

public class NoteRestrictions implements com.evernote.thrift.TBase<NoteRestrictions>, java.io.Serializable {
  /**
   * Each descriptor gives a field name, wire type 2 for bool and a field id from 1 to 5. write
   * emits these headers and read matches incoming ids against the same numbers in its case labels,
   * so the two must change together.
   */
  private static final com.evernote.thrift.protocol.TField noUpdateTitleDesc = new com.evernote.thrift.protocol.TField("noUpdateTitle", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField noUpdateContentDesc = new com.evernote.thrift.protocol.TField("noUpdateContent", (byte)2, (short)2);
  private static final com.evernote.thrift.protocol.TField noEmailDesc = new com.evernote.thrift.protocol.TField("noEmail", (byte)2, (short)3);
  private static final com.evernote.thrift.protocol.TField noShareDesc = new com.evernote.thrift.protocol.TField("noShare", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField noSharePubliclyDesc = new com.evernote.thrift.protocol.TField("noSharePublicly", (byte)2, (short)5);

  private boolean noUpdateTitle;
  private boolean noUpdateContent;
  private boolean noEmail;
  private boolean noShare;
  private boolean noSharePublicly;

  /**
   * Presence slots in declaration order: 0 noUpdateTitle, 1 noUpdateContent, 2 noEmail, 3 noShare,
   * 4 noSharePublicly. A primitive boolean cannot be null, so this array is the only record of
   * whether a value was supplied.
   */
  private boolean[] __isset_vector = new boolean[5];

  public boolean isSetNoUpdateTitle() {
    return __isset_vector[0];
  }

  /**
   * Passing false clears only presence and leaves the stored value in place; write then omits the
   * field and equals ignores it. The four other IsSet setters behave the same way on their own
   * slots.
   */
  public void setNoUpdateTitleIsSet(boolean isSet) {
    __isset_vector[0] = isSet;
  }

  public boolean isSetNoUpdateContent() {
    return __isset_vector[1];
  }

  public void setNoUpdateContentIsSet(boolean isSet) {
    __isset_vector[1] = isSet;
  }

  public boolean isSetNoEmail() {
    return __isset_vector[2];
  }

  public void setNoEmailIsSet(boolean isSet) {
    __isset_vector[2] = isSet;
  }

  public boolean isSetNoShare() {
    return __isset_vector[3];
  }

  public void setNoShareIsSet(boolean isSet) {
    __isset_vector[3] = isSet;
  }

  public boolean isSetNoSharePublicly() {
    return __isset_vector[4];
  }

  public void setNoSharePubliclyIsSet(boolean isSet) {
    __isset_vector[4] = isSet;
  }

  public NoteRestrictions() {
  }

  public boolean isNoUpdateTitle() {
    return this.noUpdateTitle;
  }

  /**
   * Marks the flag present even when the value is false, so an explicit false is written and
   * compared while a never-set flag is not.
   */
  public void setNoUpdateTitle(boolean noUpdateTitle) {
    this.noUpdateTitle = noUpdateTitle;
    setNoUpdateTitleIsSet(true);
  }

  public boolean isNoUpdateContent() {
    return this.noUpdateContent;
  }

  public void setNoUpdateContent(boolean noUpdateContent) {
    this.noUpdateContent = noUpdateContent;
    setNoUpdateContentIsSet(true);
  }

  public boolean isNoEmail() {
    return this.noEmail;
  }

  public void setNoEmail(boolean noEmail) {
    this.noEmail = noEmail;
    setNoEmailIsSet(true);
  }

  public boolean isNoShare() {
    return this.noShare;
  }

  public void setNoShare(boolean noShare) {
    this.noShare = noShare;
    setNoShareIsSet(true);
  }

  public boolean isNoSharePublicly() {
    return this.noSharePublicly;
  }

  public void setNoSharePublicly(boolean noSharePublicly) {
    this.noSharePublicly = noSharePublicly;
    setNoSharePubliclyIsSet(true);
  }

  @Override
  public boolean equals(Object that) {
    // The instanceof test also returns false for a null argument.
    if (!(that instanceof NoteRestrictions))
      return false;
    if (this == that)
      return true;

    NoteRestrictions otherStruct = (NoteRestrictions)that;

    // A flag matches when it is unset on both sides, or set on both with equal values. Example:
    // noEmail set to false here but never set on the other object returns false, although both
    // getters report false. The same rule repeats for each of the five flags.
    boolean this_present_noUpdateTitle = true && this.isSetNoUpdateTitle();
    boolean that_present_noUpdateTitle = true && otherStruct.isSetNoUpdateTitle();
    if (this_present_noUpdateTitle || that_present_noUpdateTitle) {
      if (!(this_present_noUpdateTitle && that_present_noUpdateTitle))
        return false;
      if (noUpdateTitle != otherStruct.noUpdateTitle)
        return false;
    }

    boolean this_present_noUpdateContent = true && this.isSetNoUpdateContent();
    boolean that_present_noUpdateContent = true && otherStruct.isSetNoUpdateContent();
    if (this_present_noUpdateContent || that_present_noUpdateContent) {
      if (!(this_present_noUpdateContent && that_present_noUpdateContent))
        return false;
      if (noUpdateContent != otherStruct.noUpdateContent)
        return false;
    }

    boolean this_present_noEmail = true && this.isSetNoEmail();
    boolean that_present_noEmail = true && otherStruct.isSetNoEmail();
    if (this_present_noEmail || that_present_noEmail) {
      if (!(this_present_noEmail && that_present_noEmail))
        return false;
      if (noEmail != otherStruct.noEmail)
        return false;
    }

    boolean this_present_noShare = true && this.isSetNoShare();
    boolean that_present_noShare = true && otherStruct.isSetNoShare();
    if (this_present_noShare || that_present_noShare) {
      if (!(this_present_noShare && that_present_noShare))
        return false;
      if (noShare != otherStruct.noShare)
        return false;
    }

    boolean this_present_noSharePublicly = true && this.isSetNoSharePublicly();
    boolean that_present_noSharePublicly = true && otherStruct.isSetNoSharePublicly();
    if (this_present_noSharePublicly || that_present_noSharePublicly) {
      if (!(this_present_noSharePublicly && that_present_noSharePublicly))
        return false;
      if (noSharePublicly != otherStruct.noSharePublicly)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which keeps the contract with equals because equal objects
    // always share that hash.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Reads field headers until the type-0 stop marker. Nothing is cleared up front, so a flag
    // absent from the stream keeps the value and presence it had before, and a later duplicate id
    // overwrites an earlier one.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == 0) {
        break;
      }

      // type 2 is a bool field
      switch (field.id) {
        // An expected id with a non-bool type is skipped rather than read, which leaves that flag
        // as it was. Ids outside 1 to 5 go to default and are skipped too, so extra fields in the
        // stream do not stop the read.
        case 1: /* NO_UPDATE_TITLE */
          if (field.type == 2) {
            this.noUpdateTitle = iprot.readBool();
            setNoUpdateTitleIsSet(true);
          } else {
            // TProtocolUtil.skip consumes the whole value of the given wire type, with
            // Integer.MAX_VALUE as its nesting depth limit, so the next readFieldBegin starts at
            // the following header.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: /* NO_UPDATE_CONTENT */
          if (field.type == 2) {
            this.noUpdateContent = iprot.readBool();
            setNoUpdateContentIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: /* NO_EMAIL */
          if (field.type == 2) {
            this.noEmail = iprot.readBool();
            setNoEmailIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: /* NO_SHARE */
          if (field.type == 2) {
            this.noShare = iprot.readBool();
            setNoShareIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: /* NO_SHARE_PUBLICLY */
          if (field.type == 2) {
            this.noSharePublicly = iprot.readBool();
            setNoSharePubliclyIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only present flags are written, each as a field header followed by one raw byte: 1 for true,
    // 0 for false. A struct with nothing set therefore produces just the closing 0 byte. The raw
    // bytes go through a cast to TBinaryProtocol, so oprot must be that class or a subclass,
    // otherwise the cast throws ClassCastException.
    if (isSetNoUpdateTitle()) {
      oprot.writeFieldBegin(noUpdateTitleDesc);
      ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.noUpdateTitle ? 1 : 0));
    }

    if (isSetNoUpdateContent()) {
      oprot.writeFieldBegin(noUpdateContentDesc);
      ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.noUpdateContent ? 1 : 0));
    }

    if (isSetNoEmail()) {
      oprot.writeFieldBegin(noEmailDesc);
      ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.noEmail ? 1 : 0));
    }

    if (isSetNoShare()) {
      oprot.writeFieldBegin(noShareDesc);
      ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.noShare ? 1 : 0));
    }

    if (isSetNoSharePublicly()) {
      oprot.writeFieldBegin(noSharePubliclyDesc);
      ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.noSharePublicly ? 1 : 0));
    }

    // field stop marker
    ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  /**
   * Copies the presence array and all five values, so the copy writes and compares exactly like
   * other. A null other throws NullPointerException on the first access.
   */
  public NoteRestrictions(NoteRestrictions other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.noUpdateTitle = other.noUpdateTitle;
    this.noUpdateContent = other.noUpdateContent;
    this.noEmail = other.noEmail;
    this.noShare = other.noShare;
    this.noSharePublicly = other.noSharePublicly;
  }

}
