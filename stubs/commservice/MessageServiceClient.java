// Stand-in for the vendor's in-app message service client: asks the message service for the
// messages of a request as one Thrift call (shard id as field 1, the request as field 2) and reads
// the MessageList from field 0 of the reply.
package commservice;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import commdata.MessageList;
import commdata.MessageRequest;

public class MessageServiceClient {

    private static final TField SHARD_FIELD = new TField("shardId", TType.STRING, (short) 1);
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 2);

    private final TProtocol prot;
    private int seqid;

    public MessageServiceClient(TProtocol prot) {
        this.prot = prot;
    }

    public MessageList getMessages(String shardId, MessageRequest request) throws TException {
        prot.writeMessageBegin(new TMessage("getMessages", TMessageType.CALL, ++seqid));
        if (shardId != null) {
            prot.writeFieldBegin(SHARD_FIELD);
            prot.writeString(shardId);
            prot.writeFieldEnd();
        }
        if (request != null) {
            prot.writeFieldBegin(REQUEST_FIELD);
            request.write(prot);
            prot.writeFieldEnd();
        }
        prot.writeFieldStop();
        prot.writeMessageEnd();
        prot.a().flush();

        TMessage reply = prot.readMessageBegin();
        if (reply.type == TMessageType.EXCEPTION) {
            TProtocolUtil.skip(prot, TType.STRUCT, Integer.MAX_VALUE);
            prot.readMessageEnd();
            throw new TException("getMessages failed");
        }
        MessageList result = null;
        while (true) {
            TField field = prot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                result = new MessageList();
                result.read(prot);
            } else {
                TProtocolUtil.skip(prot, field.type, Integer.MAX_VALUE);
            }
            prot.readFieldEnd();
        }
        prot.readMessageEnd();
        if (result == null) {
            throw new TException("getMessages: no result");
        }
        return result;
    }
}
