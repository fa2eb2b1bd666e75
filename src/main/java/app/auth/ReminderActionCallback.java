/*
 * Carries two optional strings, phoneNumber with id 1 and etPhoneNumber with id 2, and converts
 * them to and from a Thrift protocol. A field is present exactly when it is non-null, so there is
 * no flag array. The setters, the IsSet helpers, read, write, equals and the copy constructor all
 * rely on that null check. write emits the present fields followed by a zero stop byte, and read
 * consumes fields until it meets that stop type.
 */
package app.auth;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

public class ReminderActionCallback implements com.evernote.thrift.TBase<ReminderActionCallback> {
    private static final TField PHONE_NUMBER_FIELD_DESC = new TField("phoneNumber", (byte) 11, (short) 1);
    private static final TField ET_PHONE_NUMBER_FIELD_DESC = new TField("etPhoneNumber", (byte) 11, (short) 2);
    private String etPhoneNumber;
    private String phoneNumber;

    /**
     * The objects are equal when each string is null in both, or non-null in both and equal by
     * String.equals. A null and an empty string differ, because only null counts as absent.
     */
    @Override public boolean equals(Object thatObject) {
        if (!(thatObject instanceof ReminderActionCallback)) {
            return false;
        }
        if (this == thatObject) {
            return true;
        }
        ReminderActionCallback otherReminderActionCallback = (ReminderActionCallback) thatObject;
        boolean thisPresentPhoneNumber = isSetPhoneNumber();
        boolean otherPresentPhoneNumber = otherReminderActionCallback.isSetPhoneNumber();
        if (thisPresentPhoneNumber || otherPresentPhoneNumber) {
            if (!thisPresentPhoneNumber || !otherPresentPhoneNumber) {
                return false;
            }
            if (!this.phoneNumber.equals(otherReminderActionCallback.phoneNumber)) {
                return false;
            }
        }
        boolean thisPresentEtPhoneNumber = isSetEtPhoneNumber();
        boolean otherPresentEtPhoneNumber = otherReminderActionCallback.isSetEtPhoneNumber();
        if (thisPresentEtPhoneNumber || otherPresentEtPhoneNumber) {
            if (!thisPresentEtPhoneNumber || !otherPresentEtPhoneNumber) {
                return false;
            }
            if (!this.etPhoneNumber.equals(otherReminderActionCallback.etPhoneNumber)) {
                return false;
            }
        }
        return true;
    }

    public String getEtPhoneNumber() {
        return this.etPhoneNumber;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public boolean isSetEtPhoneNumber() {
        return this.etPhoneNumber != null;
    }

    public boolean isSetPhoneNumber() {
        return this.phoneNumber != null;
    }

    /**
     * Loops until a field of type 0 arrives. Id 1 or 2 with the string type code 11 replaces that
     * field, and any other id and type pair is skipped so the stream stays aligned. Fields that do
     * not appear keep their earlier values.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol inoprot) throws com.evernote.thrift.TException {
        TField field = Objects.requireNonNull(inoprot).readFieldBegin();
        while (field.type != 0) {
            switch (field.id) {
                case 1:
                    if (11 == field.type) {
                        this.phoneNumber = inoprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (11 == field.type) {
                        this.etPhoneNumber = inoprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            field = inoprot.readFieldBegin();
        }
    }

    public void setEtPhoneNumber(String etPhoneNumber) {
        this.etPhoneNumber = etPhoneNumber;
    }

    /**
     * Passing true does nothing; a field becomes present only when a non-null string is set.
     */
    public void setEtPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.etPhoneNumber = null;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Example: after setPhoneNumberIsSet(false), isSetPhoneNumber is false and write leaves field
     * 1 out entirely.
     */
    public void setPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.phoneNumber = null;
        }
    }

    /**
     * Writes phoneNumber and then etPhoneNumber, each only when non-null, followed by the zero
     * stop byte. Because of the cast, oprot must be a TBinaryProtocol.
     */
    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);
        if (isSetPhoneNumber()) {
            oprot.writeFieldBegin(PHONE_NUMBER_FIELD_DESC);
            oprot.writeString(this.phoneNumber);
        }
        if (isSetEtPhoneNumber()) {
            oprot.writeFieldBegin(ET_PHONE_NUMBER_FIELD_DESC);
            oprot.writeString(this.etPhoneNumber);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Absent fields stay null and present strings share their reference, which is enough because
     * strings cannot change. A null argument throws NullPointerException.
     */
    public ReminderActionCallback(ReminderActionCallback other) {
        if (other.isSetPhoneNumber()) {
            this.phoneNumber = other.phoneNumber;
        }
        if (other.isSetEtPhoneNumber()) {
            this.etPhoneNumber = other.etPhoneNumber;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public ReminderActionCallback() {
    }
}
