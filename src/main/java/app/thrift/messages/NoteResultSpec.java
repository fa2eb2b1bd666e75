/*
 * Carries five optional on/off choices for a note fetch over the Thrift protocol. Each boolean has
 * a companion IsSet flag so that false and absent differ: only a setter or read turns a flag on,
 * nothing turns it off, and write sends exactly the flagged fields in id order followed by STOP.
 * read routes every matching field through the setters, so a spec read from a stream writes back
 * the same fields.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What a note fetch from the note store includes: the note content, the resources' data,
 * recognition and alternate data, and the note's sharing state. Unset flags are left out of the
 * request (the service default applies).
 */
public class NoteResultSpec implements TBase<NoteResultSpec> {

    private static final TField INCLUDE_CONTENT_FIELD = new TField("includeContent", TType.BOOL, (short) 1);
    private static final TField INCLUDE_RESOURCES_DATA_FIELD = new TField("includeResourcesData", TType.BOOL, (short) 2);
    private static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD = new TField("includeResourcesRecognition", TType.BOOL, (short) 3);
    private static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD = new TField("includeResourcesAlternateData", TType.BOOL, (short) 4);
    private static final TField INCLUDE_SHARED_NOTES_FIELD = new TField("includeSharedNotes", TType.BOOL, (short) 5);

    /**
     * The value alone can't tell absent from false, hence the flag beside each; isIncludeContent
     * returns false in both cases, so callers that care check isSetIncludeContent.
     */
    private boolean includeContent;
    private boolean includeContentIsSet;
    private boolean includeResourcesData;
    private boolean includeResourcesDataIsSet;
    private boolean includeResourcesRecognition;
    private boolean includeResourcesRecognitionIsSet;
    private boolean includeResourcesAlternateData;
    private boolean includeResourcesAlternateDataIsSet;
    private boolean includeSharedNotes;
    private boolean includeSharedNotesIsSet;

    public NoteResultSpec() {
    }

    public boolean isIncludeContent() { return this.includeContent; }
    /**
     * Calling with false still marks the field present, so setIncludeContent(false) sends an
     * explicit false while never calling it sends nothing.
     */
    public void setIncludeContent(boolean value) { this.includeContent = value; this.includeContentIsSet = true; }
    public boolean isSetIncludeContent() { return this.includeContentIsSet; }

    public boolean isIncludeResourcesData() { return this.includeResourcesData; }
    public void setIncludeResourcesData(boolean value) { this.includeResourcesData = value; this.includeResourcesDataIsSet = true; }
    public boolean isSetIncludeResourcesData() { return this.includeResourcesDataIsSet; }

    public boolean isIncludeResourcesRecognition() { return this.includeResourcesRecognition; }
    public void setIncludeResourcesRecognition(boolean value) { this.includeResourcesRecognition = value; this.includeResourcesRecognitionIsSet = true; }
    public boolean isSetIncludeResourcesRecognition() { return this.includeResourcesRecognitionIsSet; }

    public boolean isIncludeResourcesAlternateData() { return this.includeResourcesAlternateData; }
    public void setIncludeResourcesAlternateData(boolean value) { this.includeResourcesAlternateData = value; this.includeResourcesAlternateDataIsSet = true; }
    public boolean isSetIncludeResourcesAlternateData() { return this.includeResourcesAlternateDataIsSet; }

    public boolean isIncludeSharedNotes() { return this.includeSharedNotes; }
    public void setIncludeSharedNotes(boolean value) { this.includeSharedNotes = value; this.includeSharedNotesIsSet = true; }
    public boolean isSetIncludeSharedNotes() { return this.includeSharedNotesIsSet; }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Nothing is reset first, so a flag turned on earlier stays on when the stream omits that
        // field.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Both id and wire type must match; a field with id 1 but a non-BOOL type falls to the
            // skip branch and leaves includeContent and its flag unchanged.
            if (field.id == 1 && field.type == TType.BOOL) {
                setIncludeContent(iprot.readBool());
            } else if (field.id == 2 && field.type == TType.BOOL) {
                setIncludeResourcesData(iprot.readBool());
            } else if (field.id == 3 && field.type == TType.BOOL) {
                setIncludeResourcesRecognition(iprot.readBool());
            } else if (field.id == 4 && field.type == TType.BOOL) {
                setIncludeResourcesAlternateData(iprot.readBool());
            } else if (field.id == 5 && field.type == TType.BOOL) {
                setIncludeSharedNotes(iprot.readBool());
            } else {
                // Any other id, or a known id with another type, is skipped whole so the next
                // readFieldBegin lands on a field header.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Example: after only setIncludeContent(true) and setIncludeSharedNotes(false), write
        // sends id 1 true, id 5 false, then STOP, and ids 2 to 4 are left out.
        if (this.includeContentIsSet) {
            oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD); oprot.writeBool(this.includeContent); oprot.writeFieldEnd();
        }
        if (this.includeResourcesDataIsSet) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD); oprot.writeBool(this.includeResourcesData); oprot.writeFieldEnd();
        }
        if (this.includeResourcesRecognitionIsSet) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD); oprot.writeBool(this.includeResourcesRecognition); oprot.writeFieldEnd();
        }
        if (this.includeResourcesAlternateDataIsSet) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD); oprot.writeBool(this.includeResourcesAlternateData); oprot.writeFieldEnd();
        }
        if (this.includeSharedNotesIsSet) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD); oprot.writeBool(this.includeSharedNotes); oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the reader's loop; without it a reader would take the
        // following bytes as another field header.
        oprot.writeFieldStop();
    }
}
