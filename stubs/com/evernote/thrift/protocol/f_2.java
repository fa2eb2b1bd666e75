// Stand-in for the vendor's Thrift runtime: the short name under which some structs take their
// protocol (see TProtocol).
package com.evernote.thrift.protocol;

import com.evernote.thrift.transport.TTransport;

public abstract class f_2 extends TProtocol {

    protected f_2(TTransport trans) {
        super(trans);
    }
}
