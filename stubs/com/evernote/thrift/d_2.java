// Stand-in for the vendor's Thrift runtime: the short name under which some callers declare and
// catch Thrift errors. Every error the protocol and transports throw is one.
package com.evernote.thrift;

public class d_2 extends ThriftException {

    public d_2() {
    }

    public d_2(String message) {
        super(message);
    }

    public d_2(Throwable cause) {
        super(cause);
    }

    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
