// Stand-in for the vendor's Thrift runtime: the header of a set (element type and count).
package com.evernote.thrift.protocol;

public final class TSet {

    public final byte elemType;
    public final int size;

    public TSet() {
        this(TType.STOP, 0);
    }

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
