// Stand-in for the vendor's Thrift runtime: the error that reading and writing Thrift data
// reports; transport and protocol errors are subclasses.
package com.evernote.thrift;

public class TException extends d_2 {

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
