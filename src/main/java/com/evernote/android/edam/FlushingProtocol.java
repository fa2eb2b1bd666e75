/*
 * Thrift binary protocol over a given transport, built with fixed false and true flags.
 */
package com.evernote.android.edam;

import com.evernote.thrift.protocol.TBinaryProtocol;

class FlushingProtocol extends TBinaryProtocol {
  FlushingProtocol(com.evernote.thrift.transport.b_2 transport) {
    super(transport, false, true);
  }

  @Override
  public void m() {
    a().a();
  }
}
