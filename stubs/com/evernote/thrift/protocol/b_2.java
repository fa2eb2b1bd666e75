// Stand-in for the vendor's Thrift runtime: a field header under its short names (a name, b type,
// c id); TField is the same header with readable names.
package com.evernote.thrift.protocol;

public class b_2 {

    public final String a;
    public final byte b;
    public final short c;

    public b_2() {
        this("", TType.STOP, (short) 0);
    }

    public b_2(String name, byte type, short id) {
        this.a = name;
        this.b = type;
        this.c = id;
    }
}
