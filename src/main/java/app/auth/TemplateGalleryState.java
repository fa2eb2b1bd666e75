/*
 * Holds a record with a required long id, an optional nested Contact2, a user id, four boolean
 * flags and an event id, and moves it to and from a Thrift protocol. The seven primitive fields
 * keep their presence in __isset_vector, while contact uses null. read stores the fields and then
 * calls validate, and write calls validate before emitting anything, so a missing id fails in both
 * directions with a TProtocolException. Booleans go on the wire as one byte, 1 or 0. contact is
 * handed to Contact2's own read and write on the same stream.
 */
package app.auth;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

public class TemplateGalleryState implements com.evernote.thrift.TBase<TemplateGalleryState> {
    /**
     * The descriptors pair each wire name with its Thrift type code and an id from 1 to 8. The
     * codes are 10 for i64, 12 for struct, 8 for i32 and 2 for bool. read's switch matches the
     * same ids and codes.
     */
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
    private static final TField CONTACT_FIELD_DESC = new TField("contact", (byte) 12, (short) 2);
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte) 8, (short) 3);
    private static final TField DEACTIVATED_FIELD_DESC = new TField("deactivated", (byte) 2, (short) 4);
    private static final TField SAME_BUSINESS_FIELD_DESC = new TField("sameBusiness", (byte) 2, (short) 5);
    private static final TField BLOCKED_FIELD_DESC = new TField("blocked", (byte) 2, (short) 6);
    private static final TField USER_CONNECTED_FIELD_DESC = new TField("userConnected", (byte) 2, (short) 7);
    private static final TField EVENT_ID_FIELD_DESC = new TField("eventId", (byte) 10, (short) 8);
    private Contact2 contact;
    private long eventId;
    private long id;
    /**
     * Presence flags by index: 0 is id, 1 userId, 2 deactivated, 3 sameBusiness, 4 blocked, 5
     * userConnected and 6 eventId. contact has no slot because null marks it absent.
     */
    private boolean[] __isset_vector = new boolean[7];
    private boolean blocked;
    private boolean deactivated;
    private boolean sameBusiness;
    private boolean userConnected;
    private int userId;

    /**
     * All fields except id follow the rule that both must be present or both absent, with present
     * values equal. contact is compared through Contact2.equals and the rest with primitive !=.
     */
    @Override public boolean equals(Object thatObject) {
        if (!(thatObject instanceof TemplateGalleryState)) {
            return false;
        }
        if (this == thatObject) {
            return true;
        }
        TemplateGalleryState otherTemplateGalleryState = (TemplateGalleryState) thatObject;
        // id is compared without looking at its flag. An unset id holds the default 0, so it
        // compares equal to an id explicitly set to 0.
        if (this.id != otherTemplateGalleryState.id) {
            return false;
        }
        boolean thisPresentContact = isSetContact();
        boolean otherPresentContact = otherTemplateGalleryState.isSetContact();
        if (thisPresentContact || otherPresentContact) {
            if (!thisPresentContact || !otherPresentContact) {
                return false;
            }
            if (!this.contact.equals(otherTemplateGalleryState.contact)) {
                return false;
            }
        }
        boolean thisPresentUserId = isSetUserId();
        boolean otherPresentUserId = otherTemplateGalleryState.isSetUserId();
        if (thisPresentUserId || otherPresentUserId) {
            if (!thisPresentUserId || !otherPresentUserId) {
                return false;
            }
            if (this.userId != otherTemplateGalleryState.userId) {
                return false;
            }
        }
        boolean thisPresentDeactivated = isSetDeactivated();
        boolean otherPresentDeactivated = otherTemplateGalleryState.isSetDeactivated();
        if (thisPresentDeactivated || otherPresentDeactivated) {
            if (!thisPresentDeactivated || !otherPresentDeactivated) {
                return false;
            }
            if (this.deactivated != otherTemplateGalleryState.deactivated) {
                return false;
            }
        }
        boolean thisPresentSameBusiness = isSetSameBusiness();
        boolean otherPresentSameBusiness = otherTemplateGalleryState.isSetSameBusiness();
        if (thisPresentSameBusiness || otherPresentSameBusiness) {
            if (!thisPresentSameBusiness || !otherPresentSameBusiness) {
                return false;
            }
            if (this.sameBusiness != otherTemplateGalleryState.sameBusiness) {
                return false;
            }
        }
        boolean thisPresentBlocked = isSetBlocked();
        boolean otherPresentBlocked = otherTemplateGalleryState.isSetBlocked();
        if (thisPresentBlocked || otherPresentBlocked) {
            if (!thisPresentBlocked || !otherPresentBlocked) {
                return false;
            }
            if (this.blocked != otherTemplateGalleryState.blocked) {
                return false;
            }
        }
        boolean thisPresentUserConnected = isSetUserConnected();
        boolean otherPresentUserConnected = otherTemplateGalleryState.isSetUserConnected();
        if (thisPresentUserConnected || otherPresentUserConnected) {
            if (!thisPresentUserConnected || !otherPresentUserConnected) {
                return false;
            }
            if (this.userConnected != otherTemplateGalleryState.userConnected) {
                return false;
            }
        }
        boolean thisPresentEventId = isSetEventId();
        boolean otherPresentEventId = otherTemplateGalleryState.isSetEventId();
        if (thisPresentEventId || otherPresentEventId) {
            if (!thisPresentEventId || !otherPresentEventId) {
                return false;
            }
            if (this.eventId != otherTemplateGalleryState.eventId) {
                return false;
            }
        }
        return true;
    }

    public Contact2 getContact() {
        return this.contact;
    }

    public long getEventId() {
        return this.eventId;
    }

    public long getId() {
        return this.id;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Returns the raw value even when the field is unset, where the default is false. Use
     * isSetBlocked to tell an unset field from a false one; the same holds for isDeactivated,
     * isSameBusiness and isUserConnected.
     */
    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isDeactivated() {
        return this.deactivated;
    }

    public boolean isSameBusiness() {
        return this.sameBusiness;
    }

    public boolean isSetBlocked() {
        return this.__isset_vector[4];
    }

    public boolean isSetContact() {
        return this.contact != null;
    }

    public boolean isSetDeactivated() {
        return this.__isset_vector[2];
    }

    public boolean isSetEventId() {
        return this.__isset_vector[6];
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public boolean isSetSameBusiness() {
        return this.__isset_vector[3];
    }

    public boolean isSetUserConnected() {
        return this.__isset_vector[5];
    }

    public boolean isSetUserId() {
        return this.__isset_vector[1];
    }

    public boolean isUserConnected() {
        return this.userConnected;
    }

    /**
     * Reads until the type-0 stop field and matches each field on both id and type code. A
     * mismatch or an unknown id is skipped. validate runs only after the loop, so a stream without
     * field 1 still throws, even though the other fields have already been stored in this object.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol inoprot) throws com.evernote.thrift.TException {
        TField field = Objects.requireNonNull(inoprot).readFieldBegin();
        while (field.type != 0) {
            switch (field.id) {
                case 1:
                    if (10 == field.type) {
                        this.id = inoprot.readI64();
                        setIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    // Type 12 is a nested struct. A new Contact2 reads its own fields from the
                    // same stream before this loop asks for the next header, and it replaces any
                    // earlier contact.
                    if (12 == field.type) {
                        this.contact = new Contact2();
                        this.contact.read(inoprot);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (8 == field.type) {
                        this.userId = inoprot.readI32();
                        setUserIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 4:
                    // Type 2 is the Thrift bool code. It is read with readBool, while write emits
                    // a raw byte of 1 or 0.
                    if (2 == field.type) {
                        this.deactivated = inoprot.readBool();
                        setDeactivatedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 5:
                    if (2 == field.type) {
                        this.sameBusiness = inoprot.readBool();
                        setSameBusinessIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 6:
                    if (2 == field.type) {
                        this.blocked = inoprot.readBool();
                        setBlockedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 7:
                    if (2 == field.type) {
                        this.userConnected = inoprot.readBool();
                        setUserConnectedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 8:
                    if (10 == field.type) {
                        this.eventId = inoprot.readI64();
                        setEventIdIsSet(true);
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
        // Example: a stream carrying only userId 7 sets userId and its flag, and then throws here
        // because flag 0 is still false.
        validate();
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        setBlockedIsSet(true);
    }

    public void setBlockedIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setContact(Contact2 contact) {
        this.contact = contact;
    }

    /**
     * Only false clears contact; passing true does nothing.
     */
    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
        }
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
        setDeactivatedIsSet(true);
    }

    public void setDeactivatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public void setEventIdIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Passing false makes the next validate or write throw, even though the id value stays stored.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setSameBusiness(boolean sameBusiness) {
        this.sameBusiness = sameBusiness;
        setSameBusinessIsSet(true);
    }

    public void setSameBusinessIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setUserConnected(boolean userConnected) {
        this.userConnected = userConnected;
        setUserConnectedIsSet(true);
    }

    public void setUserConnectedIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Only the required id is checked; all other fields may be absent. The message appends
     * toString() to describe the struct.
     */
    public void validate() throws com.evernote.thrift.TException {
        if (!isSetId()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'id' is unset! Struct:" + toString());
        }
    }

    /**
     * Validation runs before anything touches the stream, so nothing is written when id is unset.
     * id is then written unconditionally, followed by each present optional field in id order 2 to
     * 8, and last the zero stop byte, which relies on oprot being a TBinaryProtocol.
     */
    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        validate();
        Objects.requireNonNull(oprot);
        oprot.writeFieldBegin(ID_FIELD_DESC);
        oprot.writeI64(this.id);
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD_DESC);
            this.contact.write(oprot);
        }
        if (isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
        }
        // booleans are written as a single byte
        if (isSetDeactivated()) {
            oprot.writeFieldBegin(DEACTIVATED_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.deactivated ? 1 : 0));
        }
        if (isSetSameBusiness()) {
            oprot.writeFieldBegin(SAME_BUSINESS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.sameBusiness ? 1 : 0));
        }
        // Example: blocked set to true writes the header for id 6 followed by byte 1. If it is set
        // to false, the byte is 0. If its flag is clear, nothing is written for it.
        if (isSetBlocked()) {
            oprot.writeFieldBegin(BLOCKED_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.blocked ? 1 : 0));
        }
        if (isSetUserConnected()) {
            oprot.writeFieldBegin(USER_CONNECTED_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.userConnected ? 1 : 0));
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.eventId);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * The flags are copied first, then the values. contact gets its own instance built by
     * Contact2's copy constructor instead of sharing the reference, and the primitives are copied
     * by value. A null argument throws NullPointerException at the arraycopy.
     */
    public TemplateGalleryState(TemplateGalleryState other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.id = other.id;
        if (other.isSetContact()) {
            this.contact = new Contact2(other.contact);
        }
        this.userId = other.userId;
        this.deactivated = other.deactivated;
        this.sameBusiness = other.sameBusiness;
        this.blocked = other.blocked;
        this.userConnected = other.userConnected;
        this.eventId = other.eventId;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Sets the required id and its flag, so the object passes validate right away. Every other
     * field starts absent.
     */
    public TemplateGalleryState(long id) {
        this();
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Leaves id unset, so validate and write throw until setId is called.
     */
    public TemplateGalleryState() {
    }
}
