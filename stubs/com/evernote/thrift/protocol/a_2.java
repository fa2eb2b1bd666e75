// Stand-in for the vendor's Thrift runtime: the short name under which some structs reach the
// binary protocol (see TBinaryProtocol).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

public abstract class a_2 extends f_2 {

    protected a_2(TTransport trans) {
        super(trans);
    }

    /** writeByte */
    public void q(byte b) throws TException {
        writeByte(b);
    }
}
