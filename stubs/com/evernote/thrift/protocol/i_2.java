// Stand-in for the vendor's Thrift runtime: the short name of TProtocolUtil.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

public final class i_2 {

    private i_2() {
    }

    /** TProtocolUtil.skip */
    public static void a(TProtocol prot, byte type, int maxDepth) throws TException {
        TProtocolUtil.skip(prot, type, maxDepth);
    }
}
