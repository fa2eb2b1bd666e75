// Stand-in for the vendor's Thrift runtime: base of the service clients, holding the protocol
// that replies are read from and the one that calls are written to.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public abstract class g_2 {

    protected final TProtocol iprot;
    protected final TProtocol oprot;

    protected g_2(TProtocol prot) {
        this(prot, prot);
    }

    protected g_2(TProtocol iprot, TProtocol oprot) {
        this.iprot = iprot;
        this.oprot = oprot;
    }

    /** The protocol replies are read from. */
    public TProtocol a() {
        return iprot;
    }

    /** The protocol calls are written to. */
    public TProtocol b() {
        return oprot;
    }
}
