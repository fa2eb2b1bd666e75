// Stand-in for the vendor's Thrift runtime: the header of a list (element type and count; a and b
// are the short names of the two).
package com.evernote.thrift.protocol;

public final class TList {

    public final byte elemType;
    public final int size;
    public final byte a;
    public final int b;

    public TList() {
        this(TType.STOP, 0);
    }

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
        this.a = elemType;
        this.b = size;
    }
}
