// Stand-in for the vendor's Thrift runtime: the short name under which some structs declare
// themselves readable and writable (see TBase).
package com.evernote.thrift;

import com.evernote.thrift.protocol.f_2;

public interface b_2<T> {

    void read(f_2 iprot) throws d_2;

    void write(f_2 oprot) throws d_2;
}
