// Stand-in for the vendor's Thrift runtime: the transport error that the HTTP side of the
// sessions reports.
package com.evernote.thrift.transport;

public class TransportException extends TTransportException {

    public TransportException() {
    }

    public TransportException(int type) {
        super(type);
    }

    public TransportException(int type, String message) {
        super(type, message);
    }

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
