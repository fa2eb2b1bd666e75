// Stand-in for the vendor's Thrift runtime: a transport over a pair of java.io streams.
package com.evernote.thrift.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransport extends TTransport {

    protected InputStream inputStream;
    protected OutputStream outputStream;

    public StreamTransport(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (inputStream == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot read from null inputStream");
        }
        try {
            int ret = inputStream.read(buf, off, len);
            if (ret < 0) {
                throw new TTransportException(TTransportException.END_OF_FILE);
            }
            return ret;
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e.toString());
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputStream == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot write to null outputStream");
        }
        try {
            outputStream.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e.toString());
        }
    }

    @Override
    public void flush() throws TTransportException {
        if (outputStream == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot flush null outputStream");
        }
        try {
            outputStream.flush();
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e.toString());
        }
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            outputStream = null;
        }
    }
}
