package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The struct that a ValueUnion of kind 3 holds as its value. Its fields are named nowhere in the
 * tree, so read() consumes the struct up to its STOP marker, skipping each field, which keeps the
 * stream aligned for the fields of the result that follow it.
 */
class DialogProducer {

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            iprot.readFieldEnd();
        }
    }
}
