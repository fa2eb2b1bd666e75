// Stand-in for the vendor's Thrift runtime: the kinds of message a header can announce.
package com.evernote.thrift.protocol;

public final class TMessageType {
    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
    public static final byte ONEWAY = 4;

    private TMessageType() {
    }
}
