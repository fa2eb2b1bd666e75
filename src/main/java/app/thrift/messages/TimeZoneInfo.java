/*
 * Holds a Thrift struct of five optional fields (a string id, two ints and two longs) and moves it
 * to and from a TProtocol. The string counts as present when non-null. Each numeric field has its
 * own slot in __isset_vector, raised by its setter or by read and cleared only through its IsSet
 * method. equals, read and write all go by these presence checks, so an unset number is neither
 * compared nor written even though its getter returns 0.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.a_2;

public class TimeZoneInfo implements TBase<TimeZoneInfo> {

    private static final TField ID_FIELD =
            new TField("id", TType.STRING, (short)1);
    private static final TField RAW_UTC_OFFSET_FIELD =
            new TField("rawUTCOffsetMillis", TType.I32, (short)2);
    private static final TField DST_SAVINGS_FIELD =
            new TField("dstSavingsAdjustmentMillis", TType.I32, (short)3);
    private static final TField NEXT_ENTER_FIELD =
            new TField("nextEnterDaylightSavings", TType.I64, (short)4);
    private static final TField NEXT_LEAVE_FIELD =
            new TField("nextLeaveDaylightSavings", TType.I64, (short)5);
    /**
     * Slot order does not follow the case numbers: index 0 is rawUTCOffsetMillis (case 2), 1 is
     * dstSavingsAdjustmentMillis (case 3), 2 is nextEnterDaylightSavings (case 4) and 3 is
     * nextLeaveDaylightSavings (case 5); id has no slot. Adding a numeric field needs a new index
     * and a larger array in the constructor.
     */
    private boolean[] __isset_vector;
    private int dstSavingsAdjustmentMillis;
    private String id;
    private long nextEnterDaylightSavings;
    private long nextLeaveDaylightSavings;
    private int rawUTCOffsetMillis;

    /**
     * All four flags start false, so a new object has no field present.
     */
    public TimeZoneInfo() {
        this.__isset_vector = new boolean[4];
    }

    /**
     * Compares field by field in case order and stops at the first mismatch. A field absent on
     * both sides counts as equal, so two fresh objects are equal, while calling
     * setDstSavingsAdjustmentMillis(0) on just one of them makes them unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TimeZoneInfo)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        TimeZoneInfo that = (TimeZoneInfo) other;
        boolean this_present_id = isSetId();
        boolean that_present_id = that.isSetId();
        if ((this_present_id || that_present_id) && !(this_present_id && that_present_id && this.id.equals(that.id))) {
            return false;
        }
        boolean this_present_rawUTCOffsetMillis = isSetRawUTCOffsetMillis();
        boolean that_present_rawUTCOffsetMillis = that.isSetRawUTCOffsetMillis();
        if ((this_present_rawUTCOffsetMillis || that_present_rawUTCOffsetMillis) && !(this_present_rawUTCOffsetMillis && that_present_rawUTCOffsetMillis && this.rawUTCOffsetMillis == that.rawUTCOffsetMillis)) {
            return false;
        }
        boolean this_present_dstSavingsAdjustmentMillis = isSetDstSavingsAdjustmentMillis();
        boolean that_present_dstSavingsAdjustmentMillis = that.isSetDstSavingsAdjustmentMillis();
        if ((this_present_dstSavingsAdjustmentMillis || that_present_dstSavingsAdjustmentMillis) && !(this_present_dstSavingsAdjustmentMillis && that_present_dstSavingsAdjustmentMillis && this.dstSavingsAdjustmentMillis == that.dstSavingsAdjustmentMillis)) {
            return false;
        }
        boolean this_present_nextEnterDaylightSavings = isSetNextEnterDaylightSavings();
        boolean that_present_nextEnterDaylightSavings = that.isSetNextEnterDaylightSavings();
        if ((this_present_nextEnterDaylightSavings || that_present_nextEnterDaylightSavings) && !(this_present_nextEnterDaylightSavings && that_present_nextEnterDaylightSavings && this.nextEnterDaylightSavings == that.nextEnterDaylightSavings)) {
            return false;
        }
        boolean this_present_nextLeaveDaylightSavings = isSetNextLeaveDaylightSavings();
        boolean that_present_nextLeaveDaylightSavings = that.isSetNextLeaveDaylightSavings();
        return (!this_present_nextLeaveDaylightSavings && !that_present_nextLeaveDaylightSavings) || (this_present_nextLeaveDaylightSavings && that_present_nextLeaveDaylightSavings && this.nextLeaveDaylightSavings == that.nextLeaveDaylightSavings);
    }

    public int getDstSavingsAdjustmentMillis() {
        return this.dstSavingsAdjustmentMillis;
    }

    public String getId() {
        return this.id;
    }

    public long getNextEnterDaylightSavings() {
        return this.nextEnterDaylightSavings;
    }

    public long getNextLeaveDaylightSavings() {
        return this.nextLeaveDaylightSavings;
    }

    public int getRawUTCOffsetMillis() {
        return this.rawUTCOffsetMillis;
    }

    /**
     * Every instance hashes to the same constant, which agrees with equals because equal objects
     * always share a hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetDstSavingsAdjustmentMillis() {
        return this.__isset_vector[1];
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public boolean isSetNextEnterDaylightSavings() {
        return this.__isset_vector[2];
    }

    public boolean isSetNextLeaveDaylightSavings() {
        return this.__isset_vector[3];
    }

    public boolean isSetRawUTCOffsetMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Fills fields until a STOP field; each numeric case stores the value and raises its flag,
     * while case 1 just assigns the string. A value whose kind doesn't match its case is skipped,
     * leaving the previous value and flag. read never clears anything, so reusing an object keeps
     * any fields the new stream omits.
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
                    if (field.b != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.id = iprot.o();
                        break;
                    }
                case 2:
                    if (field.b != TType.I32) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.rawUTCOffsetMillis = iprot.h();
                        setRawUTCOffsetMillisIsSet(true);
                        break;
                    }
                case 3:
                    if (field.b != TType.I32) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.dstSavingsAdjustmentMillis = iprot.h();
                        setDstSavingsAdjustmentMillisIsSet(true);
                        break;
                    }
                // Cases 4 and 5 expect TType.I64, unlike cases 2 and 3, which expect TType.I32; an
                // I32 arriving here is skipped, not widened.
                case 4:
                    if (field.b != TType.I64) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.nextEnterDaylightSavings = iprot.i();
                        setNextEnterDaylightSavingsIsSet(true);
                        break;
                    }
                case 5:
                    if (field.b != TType.I64) {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.nextLeaveDaylightSavings = iprot.i();
                        setNextLeaveDaylightSavingsIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Setting a number always raises its flag, so setting 0 still makes the field present and
     * written.
     */
    public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
        this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
        setDstSavingsAdjustmentMillisIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored number in place; the getter still returns it, but equals
     * and write treat the field as absent.
     */
    public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Passing null makes id absent, the same as setIdIsSet(false).
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only false has an effect, clearing id to null; true does nothing, because a non-null id is
     * already present.
     */
    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
        this.nextEnterDaylightSavings = nextEnterDaylightSavings;
        setNextEnterDaylightSavingsIsSet(true);
    }

    public void setNextEnterDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
        this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
        setNextLeaveDaylightSavingsIsSet(true);
    }

    public void setNextLeaveDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
        this.rawUTCOffsetMillis = rawUTCOffsetMillis;
        setRawUTCOffsetMillisIsSet(true);
    }

    public void setRawUTCOffsetMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Writes present fields in case order 1 to 5, then the stop marker; for example, after only
     * setId("X") and setRawUTCOffsetMillis(3600000), the id and then the int 3600000 are written.
     * oprot must be an a_2 at run time, else the cast throws ClassCastException.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.id != null && isSetId()) {
            oprot.writeFieldBegin(ID_FIELD);
            oprot.writeString(this.id);
        }
        if (isSetRawUTCOffsetMillis()) {
            oprot.writeFieldBegin(RAW_UTC_OFFSET_FIELD);
            oprot.writeI32(this.rawUTCOffsetMillis);
        }
        if (isSetDstSavingsAdjustmentMillis()) {
            oprot.writeFieldBegin(DST_SAVINGS_FIELD);
            oprot.writeI32(this.dstSavingsAdjustmentMillis);
        }
        if (isSetNextEnterDaylightSavings()) {
            oprot.writeFieldBegin(NEXT_ENTER_FIELD);
            oprot.writeI64(this.nextEnterDaylightSavings);
        }
        if (isSetNextLeaveDaylightSavings()) {
            oprot.writeFieldBegin(NEXT_LEAVE_FIELD);
            oprot.writeI64(this.nextLeaveDaylightSavings);
        }
        // field stop marker
        ((a_2) oprot).q((byte) 0);
    }
}
