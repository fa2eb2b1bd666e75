/*
 * Holds a struct of seven optional fields: a show flag, a time-to-live, a flow type, a set of
 * landing types, a variation, and two nested structs. It can be read from and written to a Thrift
 * protocol. The object fields count as set when they are non-null, while the two primitive fields
 * keep their set state in a two-slot boolean array that their setters and read() update. read()
 * takes fields by id until it meets a field of type 0 and skips any id or type it does not expect.
 * write() emits only the set fields, each after its descriptor, then a 0 byte. equals compares
 * field by field and requires both sides to agree on which fields are set.
 */
package app.tsd;

import app.auth.SubscriptionStatus;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class SpaceRepository implements TBase<SpaceRepository> {
    /**
     * Each descriptor pairs a field name with the type code and id that write() emits. read()
     * matches each id against the same type code, so a change here needs the matching change to
     * the case in read().
     */
    private static final TField shouldShowTsdDesc = new TField("shouldShowTsd", (byte) 2, (short) 1);
    private static final TField timeToLiveDesc = new TField("timeToLive", (byte) 10, (short) 2);
    private static final TField tsdTypeDesc = new TField("tsdType", (byte) 8, (short) 3);
    private static final TField tsdTimingDesc = new TField("tsdTiming", (byte) 14, (short) 4);
    private static final TField tsdVariationDesc = new TField("tsdVariation", (byte) 8, (short) 5);
    private static final TField subscriptionInfoDesc = new TField("subscriptionInfo", (byte) 12, (short) 6);
    private static final TField teamStarterPackResultDesc = new TField("teamStarterPackResult", (byte) 12, (short) 7);
    /**
     * A primitive cannot be null, so whether it is set lives in slot 0 of __isset_vector and not
     * in its value.
     */
    private boolean shouldShowTsd;
    private SubscriptionStatus subscriptionInfo;
    private TeamStarterPackResult teamStarterPackResult;
    private long timeToLive;
    private Set<TsdLandingType> tsdTiming;
    private TsdFlowType tsdType;
    private TsdVariation tsdVariation;
    // Set flags for the primitive fields: [0] shouldShowTsd, [1] timeToLive
    private boolean[] __isset_vector = new boolean[2];

    public SpaceRepository() {
    }

    /**
     * Creates the set on first use, so the first add also makes tsdTiming count as set; adding an
     * element that is already present changes nothing.
     */
    public void addToTsdTiming(TsdLandingType tsdLandingType) {
        if (this.tsdTiming == null) {
            this.tsdTiming = new HashSet<>();
        }
        this.tsdTiming.add(tsdLandingType);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also returns false for null, before the identity shortcut.
        if (!(obj instanceof SpaceRepository)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SpaceRepository spaceRepository = (SpaceRepository) obj;
        boolean isSetShouldShowTsd = isSetShouldShowTsd();
        boolean isSetShouldShowTsd2 = spaceRepository.isSetShouldShowTsd();
        if ((isSetShouldShowTsd || isSetShouldShowTsd2) && !(isSetShouldShowTsd && isSetShouldShowTsd2 && this.shouldShowTsd == spaceRepository.shouldShowTsd)) {
            return false;
        }
        boolean isSetTimeToLive = isSetTimeToLive();
        boolean isSetTimeToLive2 = spaceRepository.isSetTimeToLive();
        if ((isSetTimeToLive || isSetTimeToLive2) && !(isSetTimeToLive && isSetTimeToLive2 && this.timeToLive == spaceRepository.timeToLive)) {
            return false;
        }
        boolean isSetTsdType = isSetTsdType();
        boolean isSetTsdType2 = spaceRepository.isSetTsdType();
        if ((isSetTsdType || isSetTsdType2) && !(isSetTsdType && isSetTsdType2 && this.tsdType.equals(spaceRepository.tsdType))) {
            return false;
        }
        boolean isSetTsdTiming = isSetTsdTiming();
        boolean isSetTsdTiming2 = spaceRepository.isSetTsdTiming();
        if ((isSetTsdTiming || isSetTsdTiming2) && !(isSetTsdTiming && isSetTsdTiming2 && this.tsdTiming.equals(spaceRepository.tsdTiming))) {
            return false;
        }
        boolean isSetTsdVariation = isSetTsdVariation();
        boolean isSetTsdVariation2 = spaceRepository.isSetTsdVariation();
        if ((isSetTsdVariation || isSetTsdVariation2) && !(isSetTsdVariation && isSetTsdVariation2 && this.tsdVariation.equals(spaceRepository.tsdVariation))) {
            return false;
        }
        boolean isSetSubscriptionInfo = isSetSubscriptionInfo();
        boolean isSetSubscriptionInfo2 = spaceRepository.isSetSubscriptionInfo();
        if ((isSetSubscriptionInfo || isSetSubscriptionInfo2) && !(isSetSubscriptionInfo && isSetSubscriptionInfo2 && this.subscriptionInfo.equals(spaceRepository.subscriptionInfo))) {
            return false;
        }
        boolean isSetTeamStarterPackResult = isSetTeamStarterPackResult();
        boolean isSetTeamStarterPackResult2 = spaceRepository.isSetTeamStarterPackResult();
        // The last field's rule is returned directly: both unset, or both set and equal.
        return (!isSetTeamStarterPackResult && !isSetTeamStarterPackResult2) || (isSetTeamStarterPackResult && isSetTeamStarterPackResult2 && this.teamStarterPackResult.equals(spaceRepository.teamStarterPackResult));
    }

    public SubscriptionStatus getSubscriptionInfo() {
        return this.subscriptionInfo;
    }

    public TeamStarterPackResult getTeamStarterPackResult() {
        return this.teamStarterPackResult;
    }

    public long getTimeToLive() {
        return this.timeToLive;
    }

    public Set<TsdLandingType> getTsdTiming() {
        return this.tsdTiming;
    }

    public TsdFlowType getTsdType() {
        return this.tsdType;
    }

    public TsdVariation getTsdVariation() {
        return this.tsdVariation;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Set by setShouldShowTsd or read(), and cleared only by setShouldShowTsdIsSet(false).
     */
    public boolean isSetShouldShowTsd() {
        return this.__isset_vector[0];
    }

    /**
     * Object fields keep no flag of their own: set means non-null.
     */
    public boolean isSetSubscriptionInfo() {
        return this.subscriptionInfo != null;
    }

    public boolean isSetTeamStarterPackResult() {
        return this.teamStarterPackResult != null;
    }

    /**
     * Reads slot 1, which setTimeToLive and read() fill; a timeToLive of 0 can still count as set.
     */
    public boolean isSetTimeToLive() {
        return this.__isset_vector[1];
    }

    public boolean isSetTsdTiming() {
        return this.tsdTiming != null;
    }

    public boolean isSetTsdType() {
        return this.tsdType != null;
    }

    public boolean isSetTsdVariation() {
        return this.tsdVariation != null;
    }

    public boolean isShouldShowTsd() {
        return this.shouldShowTsd;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            byte type = field.type;
            // A field of type 0 marks the end of the struct, so no further bytes are read.
            if (type == 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // Only the type code declared for this id is accepted; a value of any other
                    // type is skipped, so the reader stays aligned with the stream.
                    if (type == 2) {
                        this.shouldShowTsd = protocol.readBool();
                        setShouldShowTsdIsSet(true);
                        break;
                    } else {
                        // skip consumes the whole value of the given type; Integer.MAX_VALUE is
                        // passed as the depth limit.
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (type == 10) {
                        this.timeToLive = protocol.readI64();
                        setTimeToLiveIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (type == 8) {
                        // The number read is mapped through findByValue; if that yields null, the
                        // field stays unset, because here set means non-null.
                        this.tsdType = TsdFlowType.findByValue(protocol.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (type == 14) {
                        TSet set = protocol.readSetBegin();
                        // The capacity is twice the declared count so the set does not have to
                        // resize while it is filled. An unknown value is left out of the set.
                        this.tsdTiming = new HashSet<>(set.size * 2);
                        // Every element is read even when it is dropped, so the stream stays
                        // aligned. A set of 3 numbers with one unknown value yields 2 elements.
                        for (int i = 0; i < set.size; i++) {
                            TsdLandingType tsdLandingType = TsdLandingType.findByValue(protocol.readI32());
                            if (tsdLandingType != null) {
                                this.tsdTiming.add(tsdLandingType);
                            }
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 5:
                    if (type == 8) {
                        this.tsdVariation = TsdVariation.findByValue(protocol.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 6:
                    if (type == 12) {
                        SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
                        // The nested object is assigned before its read, so if that read throws,
                        // the field is left holding a partly filled object.
                        this.subscriptionInfo = subscriptionStatus;
                        subscriptionStatus.read(protocol);
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                case 7:
                    if (type == 12) {
                        TeamStarterPackResult teamStarterPackResult = new TeamStarterPackResult();
                        this.teamStarterPackResult = teamStarterPackResult;
                        teamStarterPackResult.read(protocol);
                        break;
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        break;
                    }
                default:
                    // Unknown ids are skipped by type, so input that has extra fields still
                    // decodes.
                    TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
        setShouldShowTsdIsSet(true);
    }

    /**
     * Passing false makes the field look unset to equals and write() but leaves the stored value
     * in place.
     */
    public void setShouldShowTsdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Passing null makes the field unset; there is no separate flag to keep in step.
     */
    public void setSubscriptionInfo(SubscriptionStatus subscriptionStatus) {
        this.subscriptionInfo = subscriptionStatus;
    }

    /**
     * Passing true does nothing; the field only becomes set when a non-null value is assigned.
     */
    public void setSubscriptionInfoIsSet(boolean value) {
        if (!value) {
            this.subscriptionInfo = null;
        }
    }

    public void setTeamStarterPackResult(TeamStarterPackResult teamStarterPackResult) {
        this.teamStarterPackResult = teamStarterPackResult;
    }

    public void setTeamStarterPackResultIsSet(boolean value) {
        if (!value) {
            this.teamStarterPackResult = null;
        }
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        setTimeToLiveIsSet(true);
    }

    public void setTimeToLiveIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Keeps the caller's set itself, so later changes the caller makes to it show up in write()
     * and equals.
     */
    public void setTsdTiming(Set<TsdLandingType> set) {
        this.tsdTiming = set;
    }

    public void setTsdTimingIsSet(boolean value) {
        if (!value) {
            this.tsdTiming = null;
        }
    }

    public void setTsdType(TsdFlowType tsdFlowType) {
        this.tsdType = tsdFlowType;
    }

    public void setTsdTypeIsSet(boolean value) {
        if (!value) {
            this.tsdType = null;
        }
    }

    public void setTsdVariation(TsdVariation tsdVariation) {
        this.tsdVariation = tsdVariation;
    }

    public void setTsdVariationIsSet(boolean value) {
        if (!value) {
            this.tsdVariation = null;
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (isSetShouldShowTsd()) {
            protocol.writeFieldBegin(shouldShowTsdDesc);
            // The boolean goes out as a single byte, 1 for true and 0 for false.
            protocol.writeByte(this.shouldShowTsd ? (byte) 1 : (byte) 0);
        }
        if (isSetTimeToLive()) {
            protocol.writeFieldBegin(timeToLiveDesc);
            protocol.writeI64(this.timeToLive);
        }
        if (isSetTsdType()) {
            protocol.writeFieldBegin(tsdTypeDesc);
            protocol.writeI32(this.tsdType.getValue());
        }
        if (isSetTsdTiming()) {
            protocol.writeFieldBegin(tsdTimingDesc);
            // Set header: element type, then element count
            protocol.writeByte((byte) 8);
            protocol.writeI32(this.tsdTiming.size());
            // HashSet order is not defined, so elements may be written in any order; read() puts
            // them back into a set, where order does not matter.
            Iterator<TsdLandingType> it = this.tsdTiming.iterator();
            while (it.hasNext()) {
                // A null element would throw here. read() leaves unknown values out of the set.
                protocol.writeI32(it.next().getValue());
            }
        }
        if (isSetTsdVariation()) {
            protocol.writeFieldBegin(tsdVariationDesc);
            protocol.writeI32(this.tsdVariation.getValue());
        }
        if (isSetSubscriptionInfo()) {
            protocol.writeFieldBegin(subscriptionInfoDesc);
            // The nested struct writes its own contents after its descriptor.
            this.subscriptionInfo.write(protocol);
        }
        if (isSetTeamStarterPackResult()) {
            protocol.writeFieldBegin(teamStarterPackResultDesc);
            this.teamStarterPackResult.write(protocol);
        }
        protocol.writeByte((byte) 0);
    }
}
