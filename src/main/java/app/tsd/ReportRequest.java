/*
 * Holds a feedback report as six optional strings and a tag list, and converts it to and from a
 * Thrift protocol. write emits each non-null field in id order through a shared helper and ends
 * with STOP; read dispatches on field id and wire type until STOP. equals and hashCode compare
 * every field by value, and the copy constructor gives the copy its own tag list.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A support ticket / feedback report: app, OS, device and carrier information, a subject, the
 * issue description and tags. Every field is optional and present when non-null.
 */
public class ReportRequest implements TBase<ReportRequest> {

    private static final TField APPLICATION_VERSION_FIELD = new TField("applicationVersion", TType.STRING, (short) 1);
    private static final TField OS_INFO_FIELD = new TField("osInfo", TType.STRING, (short) 2);
    private static final TField DEVICE_INFO_FIELD = new TField("deviceInfo", TType.STRING, (short) 3);
    private static final TField CARRIER_INFO_FIELD = new TField("carrierInfo", TType.STRING, (short) 4);
    private static final TField SUBJECT_FIELD = new TField("subject", TType.STRING, (short) 5);
    private static final TField ISSUE_DESCRIPTION_FIELD = new TField("issueDescription", TType.STRING, (short) 6);
    private static final TField TAGS_FIELD = new TField("tags", TType.LIST, (short) 7);

    private String applicationVersion;
    private String osInfo;
    private String deviceInfo;
    private String carrierInfo;
    private String subject;
    private String issueDescription;
    private List<String> tags;

    public ReportRequest() {
    }

    /**
     * Strings are shared because they are immutable; the tag list is copied, so addToTags on
     * either object leaves the other's list unchanged. A null source list stays null and does not
     * become empty.
     */
    public ReportRequest(ReportRequest other) {
        this.applicationVersion = other.applicationVersion;
        this.osInfo = other.osInfo;
        this.deviceInfo = other.deviceInfo;
        this.carrierInfo = other.carrierInfo;
        this.subject = other.subject;
        this.issueDescription = other.issueDescription;
        this.tags = other.tags == null ? null : new ArrayList<>(other.tags);
    }

    public String getApplicationVersion() { return this.applicationVersion; }
    public void setApplicationVersion(String value) { this.applicationVersion = value; }
    public String getOsInfo() { return this.osInfo; }
    public void setOsInfo(String value) { this.osInfo = value; }
    public String getDeviceInfo() { return this.deviceInfo; }
    public void setDeviceInfo(String value) { this.deviceInfo = value; }
    public String getCarrierInfo() { return this.carrierInfo; }
    public void setCarrierInfo(String value) { this.carrierInfo = value; }
    public String getSubject() { return this.subject; }
    public void setSubject(String value) { this.subject = value; }
    public String getIssueDescription() { return this.issueDescription; }
    public void setIssueDescription(String value) { this.issueDescription = value; }
    public List<String> getTags() { return this.tags; }
    public void setTags(List<String> tags) { this.tags = tags; }

    /**
     * Creates the list on first use, so a report that never gets a tag keeps tags null and write
     * leaves field 7 out; after addToTags("a") the list is [a] and is written.
     */
    public void addToTags(String tag) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.add(tag);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportRequest)) return false;
        ReportRequest that = (ReportRequest) o;
        // A null tag list and an empty one are unequal here, matching write, which sends an empty
        // list but omits a null one.
        return Objects.equals(applicationVersion, that.applicationVersion)
                && Objects.equals(osInfo, that.osInfo)
                && Objects.equals(deviceInfo, that.deviceInfo)
                && Objects.equals(carrierInfo, that.carrierInfo)
                && Objects.equals(subject, that.subject)
                && Objects.equals(issueDescription, that.issueDescription)
                && Objects.equals(tags, that.tags);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal reports hash alike.
        return Objects.hash(applicationVersion, osInfo, deviceInfo, carrierInfo, subject, issueDescription, tags);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Ids 1 to 6 share one branch that reads the string once and then stores it; the
            // default arm can only be id 6 because of this range check.
            if (field.type == TType.STRING && field.id >= 1 && field.id <= 6) {
                String value = iprot.readString();
                switch (field.id) {
                    case 1: this.applicationVersion = value; break;
                    case 2: this.osInfo = value; break;
                    case 3: this.deviceInfo = value; break;
                    case 4: this.carrierInfo = value; break;
                    case 5: this.subject = value; break;
                    default: this.issueDescription = value; break;
                }
            } else if (field.id == 7 && field.type == TType.LIST) {
                // Reading field 7 replaces any earlier tag list, so a repeated field keeps only
                // the last one.
                TList list = iprot.readListBegin();
                // The capacity is clamped at zero because ArrayList rejects a negative initial
                // capacity; with a negative size the loop below reads nothing.
                this.tags = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    this.tags.add(iprot.readString());
                }
                iprot.readListEnd();
            } else {
                // Any other id, or a known id with the wrong wire type (say field 7 sent as a
                // string), is skipped whole.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes one optional string field as header, value and footer when non-null, and nothing at
     * all when null, so a null never reaches the protocol.
     */
    private static void writeString(TProtocol oprot, TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        writeString(oprot, APPLICATION_VERSION_FIELD, this.applicationVersion);
        writeString(oprot, OS_INFO_FIELD, this.osInfo);
        writeString(oprot, DEVICE_INFO_FIELD, this.deviceInfo);
        writeString(oprot, CARRIER_INFO_FIELD, this.carrierInfo);
        writeString(oprot, SUBJECT_FIELD, this.subject);
        writeString(oprot, ISSUE_DESCRIPTION_FIELD, this.issueDescription);
        if (this.tags != null) {
            oprot.writeFieldBegin(TAGS_FIELD);
            // The list header carries the element type and the count ahead of the elements, so the
            // count must come from the same list that is then iterated.
            oprot.writeListBegin(new TList(TType.STRING, this.tags.size()));
            for (String tag : this.tags) {
                oprot.writeString(tag);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
