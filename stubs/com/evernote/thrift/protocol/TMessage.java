// Stand-in for the vendor's Thrift runtime: the header of one call or reply (method name, message
// type from TMessageType, sequence id).
package com.evernote.thrift.protocol;

public final class TMessage {

    public final String name;
    public final byte type;
    public final int seqid;

    public TMessage() {
        this("", TType.STOP, 0);
    }

    public TMessage(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqid = seqid;
    }

    @Override
    public String toString() {
        return "<TMessage name:'" + name + "' type: " + type + " seqid:" + seqid + ">";
    }
}
