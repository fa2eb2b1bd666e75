// Stand-in for the vendor's Thrift runtime: an error of the byte stream under a protocol.
package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

public class TTransportException extends TException {

    public static final int UNKNOWN = 0;
    public static final int NOT_OPEN = 1;
    public static final int ALREADY_OPEN = 2;
    public static final int TIMED_OUT = 3;
    public static final int END_OF_FILE = 4;

    protected int type = UNKNOWN;

    public TTransportException() {
    }

    public TTransportException(int type) {
        this.type = type;
    }

    public TTransportException(int type, String message) {
        super(message);
        this.type = type;
    }

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    public TTransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getType() {
        return type;
    }
}
