// Stand-in for the vendor's Thrift runtime: the binary protocol under the name the messaging
// engine and the real-time socket use (see TBinaryProtocol).
package com.evernote.thrift.protocol;

import com.evernote.thrift.transport.TTransport;

public class BinaryProtocol extends TBinaryProtocol {

    /** Makes binary protocols over given transports. */
    public static class BinaryProtocolFactory {
        protected final boolean strictRead;
        protected final boolean strictWrite;

        public BinaryProtocolFactory() {
            this(false, true);
        }

        public BinaryProtocolFactory(boolean strictRead, boolean strictWrite) {
            this.strictRead = strictRead;
            this.strictWrite = strictWrite;
        }

        public TProtocol getProtocol(TTransport trans) {
            return new BinaryProtocol(trans, strictRead, strictWrite);
        }
    }

    public BinaryProtocol(TTransport trans, boolean strictRead, boolean strictWrite) {
        super(trans, strictRead, strictWrite);
    }
}
