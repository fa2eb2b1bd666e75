/*
 * Describes one failed part of a share change and converts it to and from a Thrift protocol. The
 * identity id is a primitive long, so a separate flag records whether it was given, because 0 is
 * also a valid value; the two error structs count as present when non-null. read sets fields as
 * they arrive until STOP, going through setIdentityId so the flag is raised, and write sends only
 * present fields in id order.
 */
package app.thrift.messages;

import errors.ServiceException;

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
 * One failure of a share change: the identity it concerns and the error (a user error or a not-found error).
 */
public class ShareError implements TBase<ShareError> {

    private static final TField IDENTITY_ID_FIELD = new TField("identityId", TType.I64, (short) 1);
    private static final TField USER_EXCEPTION_FIELD = new TField("userException", TType.STRUCT, (short) 2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD = new TField("notFoundException", TType.STRUCT, (short) 3);

    private long identityId;
    /**
     * Only setIdentityId sets this flag, including the call read makes; nothing clears it, so once
     * set the id is always written.
     */
    private boolean identityIdIsSet;
    private ServiceException userException;
    private ServiceException notFoundException;

    public ShareError() {
    }

    public long getIdentityId() { return this.identityId; }
    public void setIdentityId(long value) { this.identityId = value; this.identityIdIsSet = true; }
    public boolean isSetIdentityId() { return this.identityIdIsSet; }

    public ServiceException getUserException() { return this.userException; }
    /**
     * userException and notFoundException are independent fields. Nothing stops both being set or
     * both being null, and write sends whichever are present.
     */
    public void setUserException(ServiceException value) { this.userException = value; }
    public boolean isSetUserException() { return this.userException != null; }

    public ServiceException getNotFoundException() { return this.notFoundException; }
    public void setNotFoundException(ServiceException value) { this.notFoundException = value; }
    public boolean isSetNotFoundException() { return this.notFoundException != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                // Calling the setter rather than assigning the field keeps identityIdIsSet in
                // step, so a read-then-write round trip keeps field 1 even when its value is 0.
                setIdentityId(iprot.readI64());
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                this.userException = new ServiceException();
                this.userException.read(iprot);
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                this.notFoundException = new ServiceException();
                this.notFoundException.read(iprot);
            } else {
                // Unknown ids, and known ids with an unexpected type, are skipped whole so the
                // loop stays aligned on field headers.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.identityIdIsSet) {
            oprot.writeFieldBegin(IDENTITY_ID_FIELD);
            oprot.writeI64(this.identityId);
            oprot.writeFieldEnd();
        }
        if (this.userException != null) {
            oprot.writeFieldBegin(USER_EXCEPTION_FIELD);
            this.userException.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.notFoundException != null) {
            oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD);
            this.notFoundException.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
