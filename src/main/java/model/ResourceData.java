/*
 * Carries two optional byte arrays, a hash and a body, plus an optional int size, and reads and
 * writes them as Thrift fields 1 to 3. The arrays count as set when non-null. Size is a primitive,
 * so its presence lives in a separate flag array that setSize, read and unsetSize update. equals,
 * write and toString each look only at set fields. The copy constructor clones both arrays, so the
 * copy shares no bytes with its source.
 */
package model;

/**
 * The bytes of a resource (or of its recognition data): the MD5 hash of the body, its size in bytes, and the body itself.
 */
public class ResourceData implements com.evernote.thrift.TBase<ResourceData>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField bodyHashDesc = new com.evernote.thrift.protocol.TField("bodyHash", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField sizeDesc = new com.evernote.thrift.protocol.TField("size", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField bodyDesc = new com.evernote.thrift.protocol.TField("body", (byte)11, (short)3);

  private byte[] bodyHash;
  private int size;
  private byte[] body;

  /** Presence bits of the primitive fields: 0 size. */
  private boolean[] __isset_vector = new boolean[1];

  public ResourceData() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ResourceData(ResourceData other) {
    // The presence flag is copied first; size itself is copied below whether or not it is set.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.bodyHash != null) {
      // clone gives the copy its own array, so writing into one object's bytes does not change the
      // other's.
      this.bodyHash = other.bodyHash.clone();
    }
    this.size = other.size;
    if (other.body != null) {
      this.body = other.body.clone();
    }
  }

  public ResourceData deepCopy() {
    return new ResourceData(this);
  }

  public byte[] getBodyHash() {
    return this.bodyHash;
  }

  public void setBodyHash(byte[] bodyHash) {
    // Stores the caller's array itself, not a copy, so later changes to that array show through
    // here and in what write emits; passing null unsets the field.
    this.bodyHash = bodyHash;
  }

  public void unsetBodyHash() {
    this.bodyHash = null;
  }

  /** Returns true if field bodyHash is set (has been assigned a value). */
  public boolean isSetBodyHash() {
    return this.bodyHash != null;
  }

  public void setBodyHashIsSet(boolean value) {
    if (!value) {
      this.bodyHash = null;
    }
  }

  public int getSize() {
    return this.size;
  }

  public void setSize(int size) {
    this.size = size;
    // Marks size as set, which write, equals and toString check; assigning the field alone would
    // leave it invisible to them.
    setSizeIsSet(true);
  }

  public void unsetSize() {
    // Only the flag is cleared; size keeps its number, which getSize still returns.
    __isset_vector[0] = false;
  }

  /** Returns true if field size is set (has been assigned a value). */
  public boolean isSetSize() {
    return __isset_vector[0];
  }

  public void setSizeIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public byte[] getBody() {
    return this.body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public void unsetBody() {
    this.body = null;
  }

  /** Returns true if field body is set (has been assigned a value). */
  public boolean isSetBody() {
    return this.body != null;
  }

  public void setBodyIsSet(boolean value) {
    if (!value) {
      this.body = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ResourceData))
      return false;
    if (this == that)
      return true;
    ResourceData other = (ResourceData) that;
    if (this.isSetBodyHash() || other.isSetBodyHash()) {
      if (!(this.isSetBodyHash() && other.isSetBodyHash()))
        return false;
      // Arrays.equals compares contents, so two distinct arrays holding the same bytes are equal.
      if (!java.util.Arrays.equals(this.bodyHash, other.bodyHash))
        return false;
    }
    if (this.isSetSize() || other.isSetSize()) {
      if (!(this.isSetSize() && other.isSetSize()))
        return false;
      if (this.size != other.size)
        return false;
    }
    if (this.isSetBody() || other.isSetBody()) {
      if (!(this.isSetBody() && other.isSetBody()))
        return false;
      if (!java.util.Arrays.equals(this.body, other.body))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker written by writeFieldStop; it ends the loop.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // bodyHash
          if (field.type == 11) {
            this.bodyHash = iprot.readBinary();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // size
          if (field.type == 8) {
            this.size = iprot.readI32();
            // Presence must be recorded by hand for the int, since a value of 0 cannot mark
            // absence.
            setSizeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // body
          if (field.type == 11) {
            this.body = iprot.readBinary();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped, so extra fields in the stream do not stop the read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetBodyHash()) {
      oprot.writeFieldBegin(bodyHashDesc);
      oprot.writeBinary(this.bodyHash);
      oprot.writeFieldEnd();
    }
    // Checked through the flag, not the value, so a set size of 0 is still written.
    if (isSetSize()) {
      oprot.writeFieldBegin(sizeDesc);
      oprot.writeI32(this.size);
      oprot.writeFieldEnd();
    }
    if (isSetBody()) {
      oprot.writeFieldBegin(bodyDesc);
      oprot.writeBinary(this.body);
      oprot.writeFieldEnd();
    }
    // Stop marker that ends the struct; read's loop breaks when it sees type 0.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ResourceData(");
    boolean first = true;
    if (isSetBodyHash()) {
      if (!first) sb.append(", ");
      // Arrays.toString prints each byte as a signed decimal, e.g. [1, -2], not as hex.
      sb.append("bodyHash:").append(java.util.Arrays.toString(this.bodyHash));
      first = false;
    }
    if (isSetSize()) {
      if (!first) sb.append(", ");
      sb.append("size:").append(this.size);
      first = false;
    }
    if (isSetBody()) {
      if (!first) sb.append(", ");
      sb.append("body:").append(java.util.Arrays.toString(this.body));
      first = false;
    }
    return sb.append(")").toString();
  }
}
