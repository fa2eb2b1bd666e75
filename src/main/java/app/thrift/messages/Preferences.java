/*
 * Holds a preference snapshot, a change counter plus a map from each name to a list of strings,
 * and converts it to and from the Thrift protocol. read fills the counter through its setter and
 * rebuilds the map entry by entry until STOP; write sends the counter only when flagged, the map
 * only when non-null, then STOP. equals, hashCode and toString all treat an unset counter as
 * absent rather than as 0.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The user's synced preferences carried by a sync chunk (field 15 of {@link SyncChunk}): the
 * update sequence number of the last change (id 1) and the preference values, each name mapped to
 * its list of strings (id 2) — the same shape NoteStoreClient.updatePreferences sends.
 */
public class Preferences implements TBase<Preferences> {

    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 1);
    private static final TField PREFERENCES_FIELD = new TField("preferences", TType.MAP, (short) 2);

    private int updateSequenceNum;
    /**
     * Tells a counter of 0 that was set from one never set; only setUpdateSequenceNum turns it on.
     */
    private boolean updateSequenceNumIsSet;
    private Map<String, List<String>> preferences;

    public Preferences() {
    }

    public int getUpdateSequenceNum() { return this.updateSequenceNum; }
    public void setUpdateSequenceNum(int usn) { this.updateSequenceNum = usn; this.updateSequenceNumIsSet = true; }
    public boolean isSetUpdateSequenceNum() { return this.updateSequenceNumIsSet; }

    public Map<String, List<String>> getPreferences() { return this.preferences; }
    public void setPreferences(Map<String, List<String>> preferences) { this.preferences = preferences; }
    public boolean isSetPreferences() { return this.preferences != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                setUpdateSequenceNum(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.MAP) {
                TMap map = iprot.readMapBegin();
                // The new map replaces any earlier one; a capacity of twice the entry count stays
                // under the default load factor, so filling it doesn't resize.
                this.preferences = new HashMap<>(2 * map.size);
                for (int i = 0; i < map.size; i++) {
                    // Each entry is a name followed by a list header and that many strings; a
                    // repeated name overwrites the earlier list in the HashMap.
                    String name = iprot.readString();
                    TList list = iprot.readListBegin();
                    List<String> values = new ArrayList<>(list.size);
                    for (int j = 0; j < list.size; j++) {
                        values.add(iprot.readString());
                    }
                    iprot.readListEnd();
                    this.preferences.put(name, values);
                }
                iprot.readMapEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.updateSequenceNumIsSet) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (this.preferences != null) {
            oprot.writeFieldBegin(PREFERENCES_FIELD);
            // The map header names STRING keys, LIST values and the entry count; each value then
            // carries its own header, e.g. a name with two values writes the name, a STRING list
            // of size 2, and the two strings.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.preferences.size()));
            // Entries go out in the map's iteration order, which for a HashMap such as the one
            // read builds is not insertion order.
            for (Map.Entry<String, List<String>> entry : this.preferences.entrySet()) {
                oprot.writeString(entry.getKey());
                List<String> values = entry.getValue();
                oprot.writeListBegin(new TList(TType.STRING, values.size()));
                for (String value : values) {
                    oprot.writeString(value);
                }
                oprot.writeListEnd();
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Preferences)) {
            return false;
        }
        Preferences other = (Preferences) o;
        // Flags must match and the counter is compared only when set, so an unset counter never
        // decides the result.
        return this.updateSequenceNumIsSet == other.updateSequenceNumIsSet
                && (!this.updateSequenceNumIsSet || this.updateSequenceNum == other.updateSequenceNum)
                && Objects.equals(this.preferences, other.preferences);
    }

    @Override
    public int hashCode() {
        // An unset counter goes in as null so the hash depends only on what equals compares.
        return Objects.hash(this.updateSequenceNumIsSet ? this.updateSequenceNum : null, this.preferences);
    }

    @Override
    public String toString() {
        // An unset counter prints as unset, e.g. Preferences(updateSequenceNum:unset,
        // preferences:null) for a new object.
        return "Preferences(updateSequenceNum:" + (this.updateSequenceNumIsSet ? this.updateSequenceNum : "unset")
                + ", preferences:" + this.preferences + ")";
    }
}
