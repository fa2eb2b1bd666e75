/*
 * Wraps an optional list of ShareError structs for the Thrift protocol, reading it field by field
 * until STOP and writing it back only when the list is non-null. Each element reads and writes
 * itself, so this class handles only the list header and the field framing around it.
 */
package app.thrift.messages;


import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a notebook membership change: the errors of the parts that failed (none when all succeeded).
 */
public class MembershipResult implements TBase<MembershipResult> {

    private static final TField ERRORS_FIELD = new TField("errors", TType.LIST, (short) 1);

    private List<ShareError> errors;

    public MembershipResult() {
    }

    public List<ShareError> getErrors() { return this.errors; }
    public void setErrors(List<ShareError> value) { this.errors = value; }
    public boolean isSetErrors() { return this.errors != null; }
    /**
     * Creates the list on first use, so after any add isSetErrors is true and write sends the
     * field.
     */
    public void addToErrors(ShareError elem) {
        if (this.errors == null) {
            this.errors = new ArrayList<>();
        }
        this.errors.add(elem);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // The list read replaces any earlier one rather than adding to it; Math.max keeps
                // a negative size in the header from reaching the ArrayList constructor, which
                // rejects it, and such a size runs the loop zero times.
                this.errors = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    ShareError e = new ShareError();
                    e.read(iprot);
                    this.errors.add(e);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // A null list sends no field at all, while an empty list sends the field with a header of
        // zero elements.
        if (this.errors != null) {
            oprot.writeFieldBegin(ERRORS_FIELD);
            oprot.writeListBegin(new TList(TType.STRUCT, this.errors.size()));
            for (ShareError e : this.errors) {
                e.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
