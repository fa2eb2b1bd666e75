/*
 * Collects everything a Thrift protocol writes into an in-memory buffer, for serializing a message
 * to bytes; reading throws.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputTransport extends TTransport {

    /**
     * Grows with every write; package-private so that code in this package can take the collected
     * bytes from it.
     */
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        output.write(buf, off, len);
    }

    @Override
    public void a() {

    }

}
