/*
 * Holds three boolean restriction flags and moves them to and from a Thrift protocol stream. read
 * walks the fields until the STOP marker and matches each one by both id and type. write always
 * emits all three fields in id order, then the stop marker. There is no "is set" tracking, so read
 * overwrites only the fields present in the stream.
 */
package recipients;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which access levels the sharer may NOT give to people they share a notebook with (from the
 * notebook's restrictions): full access, modify, and read plus activity. Read and written as a
 * Thrift struct (the restrictions of a notebook member, app.thrift.messages.UserMembership).
 */
public class RecipientSettings implements TBase<RecipientSettings> {

    /**
     * These ids are the wire contract that read matches against. The id order (read plus activity,
     * modify, full access) is the reverse of the Java field order below.
     */
    private static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD = new TField("noSetReadPlusActivity", TType.BOOL, (short) 1);
    private static final TField NO_SET_MODIFY_FIELD = new TField("noSetModify", TType.BOOL, (short) 2);
    private static final TField NO_SET_FULL_ACCESS_FIELD = new TField("noSetFullAccess", TType.BOOL, (short) 3);

    /**
     * On a fresh instance every flag is false, meaning that level is not forbidden. Reusing an
     * instance for read keeps earlier values for any field the stream omits.
     */
    private boolean noSetFullAccess;
    private boolean noSetModify;
    private boolean noSetReadPlusActivity;

    public RecipientSettings() {
    }

    /**
     * The arguments follow Java field order, not id order: new RecipientSettings(true, false,
     * false) forbids full access only and writes field 3 as true.
     */
    public RecipientSettings(boolean noSetFullAccess, boolean noSetModify, boolean noSetReadPlusActivity) {
        this.noSetFullAccess = noSetFullAccess;
        this.noSetModify = noSetModify;
        this.noSetReadPlusActivity = noSetReadPlusActivity;
    }

    public boolean isNoSetFullAccess() {
        return noSetFullAccess;
    }

    public void setNoSetFullAccess(boolean value) {
        this.noSetFullAccess = value;
    }

    public boolean isNoSetModify() {
        return noSetModify;
    }

    public void setNoSetModify(boolean value) {
        this.noSetModify = value;
    }

    public boolean isNoSetReadPlusActivity() {
        return noSetReadPlusActivity;
    }

    public void setNoSetReadPlusActivity(boolean value) {
        this.noSetReadPlusActivity = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // A field is taken only when id and type both match. A field 2 arriving as another
            // type is skipped rather than misread, so the stream position stays correct.
            if (field.id == 1 && field.type == TType.BOOL) {
                this.noSetReadPlusActivity = iprot.readBool();
            } else if (field.id == 2 && field.type == TType.BOOL) {
                this.noSetModify = iprot.readBool();
            } else if (field.id == 3 && field.type == TType.BOOL) {
                this.noSetFullAccess = iprot.readBool();
            } else {
                // Unknown ids and mismatched types are consumed whole, so extra fields are
                // ignored.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            // Called after skipped fields too, which keeps every readFieldBegin paired with an
            // end.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Every field is written even when false, because the class has no unset state.
        oprot.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD);
        oprot.writeBool(this.noSetReadPlusActivity);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(NO_SET_MODIFY_FIELD);
        oprot.writeBool(this.noSetModify);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD);
        oprot.writeBool(this.noSetFullAccess);
        oprot.writeFieldEnd();
        // read's loop returns only when it meets this marker.
        oprot.writeFieldStop();
    }
}
