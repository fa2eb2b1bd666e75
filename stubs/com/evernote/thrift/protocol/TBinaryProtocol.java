// Stand-in for the vendor's Thrift runtime: the Thrift binary protocol (big-endian numbers,
// length-prefixed UTF-8 strings, field headers of type byte plus 16-bit id).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

public class TBinaryProtocol extends a_2 {

    protected static final int VERSION_MASK = 0xffff0000;
    protected static final int VERSION_1 = 0x80010000;

    /** Refuse message headers that carry no version word. */
    protected final boolean strictRead;
    /** Write message headers with the version word. */
    protected final boolean strictWrite;

    private final byte[] buf = new byte[8];

    /** Makes protocols over given transports. */
    public static class Factory {
        protected final boolean strictRead;
        protected final boolean strictWrite;

        public Factory() {
            this(false, true);
        }

        public Factory(boolean strictRead, boolean strictWrite) {
            this.strictRead = strictRead;
            this.strictWrite = strictWrite;
        }

        public TProtocol getProtocol(TTransport trans) {
            return new TBinaryProtocol(trans, strictRead, strictWrite);
        }
    }

    public TBinaryProtocol(TTransport trans) {
        this(trans, false, true);
    }

    public TBinaryProtocol(TTransport trans, boolean strictRead, boolean strictWrite) {
        super(trans);
        this.strictRead = strictRead;
        this.strictWrite = strictWrite;
    }

    // Writing

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        if (strictWrite) {
            writeI32(VERSION_1 | message.type);
            writeString(message.name);
            writeI32(message.seqid);
        } else {
            writeString(message.name);
            writeByte(message.type);
            writeI32(message.seqid);
        }
    }

    /** Nothing goes on the wire at the end of a message; calls {@link #m()}. */
    @Override
    public void writeMessageEnd() throws TException {
        m();
    }

    /** Runs at the end of each message written; does nothing here, subclasses may add to it. */
    public void m() {
    }

    @Override
    protected void writeFieldHeader(byte type, short id) throws TException {
        writeByte(type);
        writeI16(id);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elemType);
        writeI32(set.size);
    }

    @Override
    public void writeSetEnd() {
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws TException {
        buf[0] = b;
        trans_.write(buf, 0, 1);
    }

    @Override
    public void writeI16(short i16) throws TException {
        buf[0] = (byte) (0xff & (i16 >> 8));
        buf[1] = (byte) (0xff & i16);
        trans_.write(buf, 0, 2);
    }

    @Override
    public void writeI32(int i32) throws TException {
        buf[0] = (byte) (0xff & (i32 >> 24));
        buf[1] = (byte) (0xff & (i32 >> 16));
        buf[2] = (byte) (0xff & (i32 >> 8));
        buf[3] = (byte) (0xff & i32);
        trans_.write(buf, 0, 4);
    }

    @Override
    public void writeI64(long i64) throws TException {
        for (int i = 0; i < 8; i++) {
            buf[i] = (byte) (0xff & (i64 >> (56 - 8 * i)));
        }
        trans_.write(buf, 0, 8);
    }

    @Override
    public void writeDouble(double dub) throws TException {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        writeBinary(str.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBinary(byte[] bin) throws TException {
        writeI32(bin.length);
        trans_.write(bin, 0, bin.length);
    }

    // Reading

    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            int version = size & VERSION_MASK;
            if (version != VERSION_1) {
                throw new TProtocolException(TProtocolException.BAD_VERSION,
                        "Bad version in readMessageBegin");
            }
            return new TMessage(readString(), (byte) (size & 0x000000ff), readI32());
        }
        if (strictRead) {
            throw new TProtocolException(TProtocolException.BAD_VERSION,
                    "Missing version in readMessageBegin, old client?");
        }
        String name = readStringBody(size);
        return new TMessage(name, readByte(), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, checkSize(readI32()));
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, checkSize(readI32()));
    }

    @Override
    public void readSetEnd() {
    }

    @Override
    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        return new TMap(keyType, valueType, checkSize(readI32()));
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buf, 0, 1);
        return buf[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buf, 0, 2);
        return (short) (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buf, 0, 4);
        return ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16)
                | ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buf, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buf[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return readStringBody(readI32());
    }

    @Override
    public byte[] readBinary() throws TException {
        int size = checkSize(readI32());
        byte[] bytes = new byte[size];
        trans_.readAll(bytes, 0, size);
        return bytes;
    }

    private String readStringBody(int size) throws TException {
        checkSize(size);
        byte[] bytes = new byte[size];
        trans_.readAll(bytes, 0, size);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int checkSize(int size) throws TProtocolException {
        if (size < 0) {
            throw new TProtocolException(TProtocolException.NEGATIVE_SIZE, "Negative length: " + size);
        }
        return size;
    }
}
