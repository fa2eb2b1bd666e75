/*
 * Adapts a fixed byte array to the Thrift transport interface so that a message can be
 * deserialized from memory; it only supports reading, and writing throws.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;

public class ByteArrayInputTransport extends TTransport {

    ByteArrayInputStream input;

    public ByteArrayInputTransport(byte[] data) {
        input = new ByteArrayInputStream(data);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (input != null) {
            return input.read(buf, off, len);
        }
        // Reached only if input has been set to null after construction. At the end of the data,
        // the stream's read returns -1 rather than 0.
        return 0;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }

    @Override
    public void a() {
    }

}
