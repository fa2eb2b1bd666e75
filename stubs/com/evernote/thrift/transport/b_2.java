// Stand-in for the vendor's Thrift runtime: the short name under which some protocols take their
// transport (see TTransport).
package com.evernote.thrift.transport;

public abstract class b_2 extends TTransport {
}
