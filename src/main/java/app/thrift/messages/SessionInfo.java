/*
 * Holds a Thrift struct of three optional fields (an int and two strings) and moves it to and from
 * a TProtocol. Presence is tracked in two ways: the int uses a slot in __isset_vector because an
 * int cannot be null, while each string counts as present when non-null. read, write and equals
 * all consult these presence checks, so a field counts only when it has been set, not when it
 * merely holds a default value.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.a_2;

public class SessionInfo
        implements TBase<SessionInfo> {

    private static final TField SESSIONS_FIELD =
            new TField("sessions", TType.I32, (short)1);
    private static final TField SUBJECT_KEY_FIELD =
            new TField("subjectConsumerKey", TType.STRING, (short)2);
    private static final TField SUBJECT_SECRET_FIELD =
            new TField("subjectConsumerSecret", TType.STRING, (short)3);
    /**
     * One slot, index 0, records whether sessions was set; it starts false, so a fresh object
     * reports the int as absent even though getSessions returns 0.
     */
    private boolean[] __isset_vector;
    private int sessions;
    private String subjectConsumerKey;
    private String subjectConsumerSecret;

    public SessionInfo() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Two objects match when each field is either absent on both sides or present on both with
     * equal values; for example, an object after setSessions(0) and a fresh one differ, although
     * both getSessions calls return 0.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SessionInfo)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        SessionInfo that = (SessionInfo) other;
        boolean this_present_sessions = isSetSessions();
        boolean that_present_sessions = that.isSetSessions();
        if ((this_present_sessions || that_present_sessions) && !(this_present_sessions && that_present_sessions && this.sessions == that.sessions)) {
            return false;
        }
        boolean this_present_subjectConsumerKey = isSetSubjectConsumerKey();
        boolean that_present_subjectConsumerKey = that.isSetSubjectConsumerKey();
        if ((this_present_subjectConsumerKey || that_present_subjectConsumerKey) && !(this_present_subjectConsumerKey && that_present_subjectConsumerKey && this.subjectConsumerKey.equals(that.subjectConsumerKey))) {
            return false;
        }
        boolean this_present_subjectConsumerSecret = isSetSubjectConsumerSecret();
        boolean that_present_subjectConsumerSecret = that.isSetSubjectConsumerSecret();
        return (!this_present_subjectConsumerSecret && !that_present_subjectConsumerSecret) || (this_present_subjectConsumerSecret && that_present_subjectConsumerSecret && this.subjectConsumerSecret.equals(that.subjectConsumerSecret));
    }

    public int getSessions() {
        return this.sessions;
    }

    public String getSubjectConsumerKey() {
        return this.subjectConsumerKey;
    }

    public String getSubjectConsumerSecret() {
        return this.subjectConsumerSecret;
    }

    /**
     * Returns the same constant for every instance, which still agrees with equals since equal
     * objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetSessions() {
        return this.__isset_vector[0];
    }

    public boolean isSetSubjectConsumerKey() {
        return this.subjectConsumerKey != null;
    }

    public boolean isSetSubjectConsumerSecret() {
        return this.subjectConsumerSecret != null;
    }

    /**
     * Reads fields until a STOP field; case 1 also marks sessions as set, while the strings become
     * present just by being assigned. A value of the wrong kind is skipped and leaves the old
     * value and flag untouched, and fields missing from the stream keep their prior state.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.f();
            if (field.b == TType.STOP) {
                return;
            }
            switch (field.c) {
                case 1:
                    if (field.b != TType.I32) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sessions = iprot.h();
                        setSessionsIsSet(true);
                        break;
                    }
                case 2:
                    if (field.b != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.subjectConsumerKey = iprot.o();
                        break;
                    }
                case 3:
                    if (field.b != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.subjectConsumerSecret = iprot.o();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setSessions(int sessions) {
        this.sessions = sessions;
        setSessionsIsSet(true);
    }

    public void setSessionsIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setSubjectConsumerKey(String subjectConsumerKey) {
        this.subjectConsumerKey = subjectConsumerKey;
    }

    /**
     * Passing true has no effect; only false clears the key, because a string's presence is just
     * being non-null, and setSubjectConsumerSecretIsSet works the same way.
     */
    public void setSubjectConsumerKeyIsSet(boolean value) {
        if (!value) {
            this.subjectConsumerKey = null;
        }
    }

    public void setSubjectConsumerSecret(String subjectConsumerSecret) {
        this.subjectConsumerSecret = subjectConsumerSecret;
    }

    public void setSubjectConsumerSecretIsSet(boolean value) {
        if (!value) {
            this.subjectConsumerSecret = null;
        }
    }

    /**
     * Writes only present fields, in case order 1 to 3, then the stop marker; for example, after
     * setSessions(5) alone, only the int field holding 5 is written. oprot must be an a_2 at run
     * time, else the cast throws ClassCastException.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetSessions()) {
            oprot.writeFieldBegin(SESSIONS_FIELD);
            oprot.writeI32(this.sessions);
        }
        if (this.subjectConsumerKey != null && isSetSubjectConsumerKey()) {
            oprot.writeFieldBegin(SUBJECT_KEY_FIELD);
            oprot.writeString(this.subjectConsumerKey);
        }
        if (this.subjectConsumerSecret != null && isSetSubjectConsumerSecret()) {
            oprot.writeFieldBegin(SUBJECT_SECRET_FIELD);
            oprot.writeString(this.subjectConsumerSecret);
        }
        // field stop marker
        ((a_2) oprot).q((byte) 0);
    }
}
