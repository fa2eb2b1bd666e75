/*
 * Holds a pushed sync chunk and the id of the event before it, and converts both to and from a
 * Thrift protocol. read fills the fields from tagged fields until a STOP marker; write emits only
 * the fields that are present, then STOP. The struct field counts as present when non-null, but a
 * long has no null, so a separate flag records whether it was set.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import messages.MessageChunk;

/**
 * A pushed messaging change: the sync chunk to apply and the event id that must precede it
 * locally for the chunk to be applied directly.
 */
public class MessageNotification implements TBase<MessageNotification> {

    private static final TField SYNC_CHUNK_FIELD = new TField("syncChunk", TType.STRUCT, (short) 1);
    private static final TField PREVIOUS_EVENT_ID_FIELD = new TField("previousEventId", TType.I64, (short) 2);

    private MessageChunk syncChunk;
    private long previousEventId;
    /**
     * Presence flag for previousEventId, since a zero value alone cannot tell an absent id from an
     * id of 0; write checks this flag, not the value.
     */
    private boolean previousEventIdIsSet;

    public MessageNotification() {
    }

    public MessageChunk getSyncChunk() { return this.syncChunk; }
    public void setSyncChunk(MessageChunk syncChunk) { this.syncChunk = syncChunk; }
    public boolean isSetSyncChunk() { return this.syncChunk != null; }

    public long getPreviousEventId() { return this.previousEventId; }
    public void setPreviousEventId(long previousEventId) { this.previousEventId = previousEventId; this.previousEventIdIsSet = true; }
    public boolean isSetPreviousEventId() { return this.previousEventIdIsSet; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                // Each occurrence of field 1 gets a new chunk, so a repeated field replaces the
                // earlier one instead of merging into it.
                this.syncChunk = new MessageChunk();
                this.syncChunk.read(iprot);
            } else if (field.id == 2 && field.type == TType.I64) {
                // Goes through the setter so the presence flag is raised and a later write sends
                // the value back out.
                setPreviousEventId(iprot.readI64());
            } else {
                // An unknown id, or a known id with an unexpected wire type, is skipped whole so
                // the stream stays aligned at the next field header.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.syncChunk != null) {
            oprot.writeFieldBegin(SYNC_CHUNK_FIELD);
            this.syncChunk.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.previousEventIdIsSet) {
            oprot.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD);
            oprot.writeI64(this.previousEventId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
