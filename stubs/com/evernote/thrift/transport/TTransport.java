// Stand-in for the vendor's Thrift runtime: the byte stream a protocol reads from and writes to.
package com.evernote.thrift.transport;

public abstract class TTransport {

    /** Reads up to len bytes into buf at off; returns how many were read. */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    /** Reads exactly len bytes, failing at the end of the stream. */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len
                                + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    /** Sends whatever was written since the last flush. */
    public void flush() throws TTransportException {
    }

    /** Releases what the transport holds. */
    public void close() {
    }

    /** The short name of {@link #close()}. */
    public void a() {
        close();
    }
}
