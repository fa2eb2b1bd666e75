// Stand-in for the vendor's Thrift runtime: the most general error a Thrift call reports.
package com.evernote.thrift;

public class ThriftException extends Exception {

    public ThriftException() {
    }

    public ThriftException(String message) {
        super(message);
    }

    public ThriftException(Throwable cause) {
        super(cause);
    }

    public ThriftException(String message, Throwable cause) {
        super(message, cause);
    }
}
