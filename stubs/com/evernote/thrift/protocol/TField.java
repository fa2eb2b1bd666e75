// Stand-in for the vendor's Thrift runtime: the header of one struct field (name, wire type, id).
package com.evernote.thrift.protocol;

public class TField extends b_2 {

    public final String name;
    public final byte type;
    public final short id;

    public TField() {
        this("", TType.STOP, (short) 0);
    }

    public TField(String name, byte type, short id) {
        super(name, type, id);
        this.name = name;
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "<TField name:'" + name + "' type:" + type + " field-id:" + id + ">";
    }
}
