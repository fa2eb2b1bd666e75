// Stand-in for the vendor's Thrift runtime: reads and writes Thrift values over a transport. The
// one-letter methods are the short names some callers use for the readable ones.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

/**
 * Unlike Apache Thrift's TProtocol, this stub declares no readStructBegin, readStructEnd,
 * writeStructBegin or writeStructEnd, so a struct here is framed only by its field headers and the
 * stop field.
 */
public abstract class TProtocol {

    protected final TTransport trans_;

    protected TProtocol(TTransport trans) {
        this.trans_ = trans;
    }

    /** The transport this protocol reads from and writes to. */
    public TTransport a() {
        return trans_;
    }

    // Writing

    public abstract void writeMessageBegin(TMessage message) throws TException;

    public abstract void writeMessageEnd() throws TException;

    protected abstract void writeFieldHeader(byte type, short id) throws TException;

    /**
     * In Apache Thrift writeFieldBegin is abstract; this stub fills it in by passing only the
     * field's type and id to writeFieldHeader, so the field name never reaches a subclass.
     */
    public void writeFieldBegin(TField field) throws TException {
        writeFieldHeader(field.type, field.id);
    }

    public abstract void writeFieldEnd() throws TException;

    public abstract void writeFieldStop() throws TException;

    public abstract void writeListBegin(TList list) throws TException;

    public abstract void writeListEnd() throws TException;

    public abstract void writeSetBegin(TSet set) throws TException;

    public abstract void writeSetEnd() throws TException;

    public abstract void writeMapBegin(TMap map) throws TException;

    public abstract void writeMapEnd() throws TException;

    public abstract void writeBool(boolean b) throws TException;

    public abstract void writeByte(byte b) throws TException;

    public abstract void writeI16(short i16) throws TException;

    public abstract void writeI32(int i32) throws TException;

    public abstract void writeI64(long i64) throws TException;

    public abstract void writeDouble(double dub) throws TException;

    public abstract void writeString(String str) throws TException;

    public abstract void writeBinary(byte[] bin) throws TException;

    // Reading

    public abstract TMessage readMessageBegin() throws TException;

    public abstract void readMessageEnd() throws TException;

    public abstract TField readFieldBegin() throws TException;

    public abstract void readFieldEnd() throws TException;

    public abstract TList readListBegin() throws TException;

    public abstract void readListEnd() throws TException;

    public abstract TSet readSetBegin() throws TException;

    public abstract void readSetEnd() throws TException;

    public abstract TMap readMapBegin() throws TException;

    public abstract void readMapEnd() throws TException;

    public abstract boolean readBool() throws TException;

    public abstract byte readByte() throws TException;

    public abstract short readI16() throws TException;

    public abstract int readI32() throws TException;

    public abstract long readI64() throws TException;

    public abstract double readDouble() throws TException;

    public abstract String readString() throws TException;

    public abstract byte[] readBinary() throws TException;

    // Short names

    /** readFieldBegin */
    public TField f() throws TException {
        return readFieldBegin();
    }

    /** readI32 */
    public int h() throws TException {
        return readI32();
    }

    /** readI64 */
    public long i() throws TException {
        return readI64();
    }

    /** readListBegin */
    public TList j() throws TException {
        return readListBegin();
    }

    /** readString */
    public String o() throws TException {
        return readString();
    }

    /** writeFieldBegin, for a header under its short names */
    public void s(b_2 field) throws TException {
        writeFieldHeader(field.b, field.c);
    }

    /** writeI32 */
    public void u(int i32) throws TException {
        writeI32(i32);
    }

    /** writeString */
    public void y(String str) throws TException {
        writeString(str);
    }
}
