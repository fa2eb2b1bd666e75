/*
 * Holds the starter pack eligibility flag and its offer code, and converts them to and from a
 * Thrift protocol. A boolean cannot be null, so a separate flag records whether eligible was set:
 * setEligible raises it, read goes through setEligible, and write sends field 1 only when the flag
 * is raised. The offer code is present when non-null.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

/**
 * Team starter pack part of the TSD eligibility answer: whether the account may take the pack
 * and the offer code that goes with it.
 */
public class TeamStarterPackResult implements TBase<TeamStarterPackResult> {

    private static final TField ELIGIBLE_FIELD = new TField("eligible", TType.BOOL, (short) 1);
    private static final TField OFFER_CODE_FIELD = new TField("offerCode", TType.STRING, (short) 2);

    private boolean eligible;
    /**
     * Separates "not sent" from "sent as false"; isEligible alone returns false in both cases.
     */
    private boolean eligibleIsSet;
    private String offerCode;

    public TeamStarterPackResult() {
    }

    public boolean isEligible() { return this.eligible; }
    public void setEligible(boolean eligible) { this.eligible = eligible; this.eligibleIsSet = true; }
    public boolean isSetEligible() { return this.eligibleIsSet; }
    public String getOfferCode() { return this.offerCode; }
    public void setOfferCode(String offerCode) { this.offerCode = offerCode; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TeamStarterPackResult)) return false;
        TeamStarterPackResult that = (TeamStarterPackResult) o;
        // Presence counts: an object whose eligible was never set differs from one set to false,
        // though both report isEligible false.
        return eligibleIsSet == that.eligibleIsSet && eligible == that.eligible && Objects.equals(offerCode, that.offerCode);
    }

    @Override
    public int hashCode() {
        // Leaves out the presence flag, which keeps equal objects hashing alike; the two false
        // cases above simply share a hash.
        return Objects.hash(eligible, offerCode);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.BOOL) {
                // Using the setter here keeps the presence flag in step with what was read.
                setEligible(iprot.readBool());
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.offerCode = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.eligibleIsSet) {
            oprot.writeFieldBegin(ELIGIBLE_FIELD); oprot.writeBool(this.eligible); oprot.writeFieldEnd();
        }
        if (this.offerCode != null) {
            oprot.writeFieldBegin(OFFER_CODE_FIELD); oprot.writeString(this.offerCode); oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
