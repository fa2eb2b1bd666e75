// Stand-in for the vendor's Thrift runtime: the header of a map (key type, value type and count).
package com.evernote.thrift.protocol;

public final class TMap {

    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap() {
        this(TType.STOP, TType.STOP, 0);
    }

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
