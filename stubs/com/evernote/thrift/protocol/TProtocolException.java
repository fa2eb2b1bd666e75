// Stand-in for the vendor's Thrift runtime: data on the wire, or a struct about to be written,
// that breaks the protocol's rules.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

public class TProtocolException extends TException {

    public static final int UNKNOWN = 0;
    public static final int INVALID_DATA = 1;
    public static final int NEGATIVE_SIZE = 2;
    public static final int SIZE_LIMIT = 3;
    public static final int BAD_VERSION = 4;
    public static final int DEPTH_LIMIT = 6;

    protected int type = UNKNOWN;

    public TProtocolException(String message) {
        super(message);
    }

    public TProtocolException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
