// Stand-in for the vendor's Thrift runtime: a struct that reads and writes itself through a
// protocol.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public interface TBase<T> {

    void read(TProtocol iprot) throws TException;

    void write(TProtocol oprot) throws TException;
}
