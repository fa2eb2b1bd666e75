/*
 * Holds eleven boolean switches, each paired with a flag that records whether it was ever
 * assigned, and moves them to and from a Thrift protocol stream. A setter stores the value and
 * raises its flag. read does the same for each recognised field it meets. write emits only the
 * flagged fields, in ascending field-id order, and ends with a stop marker. The flag decides
 * presence, not the value: a switch assigned false is still sent, while one never assigned is left
 * out.
 */
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which note fields a notes-metadata search returns (EDAM NotesMetadataResultSpec; field ids as in EDAM). Read and written as a Thrift struct (unset fields are left out).
 */
public class NotesMetadataSpec implements TBase<NotesMetadataSpec> {

  /**
   * Wire descriptors giving each field's name, Thrift type and id. The ids are not consecutive (2,
   * 5 to 8, 10 to 12, 14, 20, 21) and must match the ids that read dispatches on, or a written
   * field would be skipped when read back.
   */
  private static final TField INCLUDETITLE_FIELD = new TField("includeTitle", TType.BOOL, (short) 2);
  private static final TField INCLUDECONTENTLENGTH_FIELD = new TField("includeContentLength", TType.BOOL, (short) 5);
  private static final TField INCLUDECREATED_FIELD = new TField("includeCreated", TType.BOOL, (short) 6);
  private static final TField INCLUDEUPDATED_FIELD = new TField("includeUpdated", TType.BOOL, (short) 7);
  private static final TField INCLUDEDELETED_FIELD = new TField("includeDeleted", TType.BOOL, (short) 8);
  private static final TField INCLUDEUPDATESEQUENCENUM_FIELD = new TField("includeUpdateSequenceNum", TType.BOOL, (short) 10);
  private static final TField INCLUDENOTEBOOKGUID_FIELD = new TField("includeNotebookGuid", TType.BOOL, (short) 11);
  private static final TField INCLUDETAGGUIDS_FIELD = new TField("includeTagGuids", TType.BOOL, (short) 12);
  private static final TField INCLUDEATTRIBUTES_FIELD = new TField("includeAttributes", TType.BOOL, (short) 14);
  private static final TField INCLUDELARGESTRESOURCEMIME_FIELD = new TField("includeLargestResourceMime", TType.BOOL, (short) 20);
  private static final TField INCLUDELARGESTRESOURCESIZE_FIELD = new TField("includeLargestResourceSize", TType.BOOL, (short) 21);

  /**
   * Each value has a companion IsSet flag. A false value with its flag down means absent; a false
   * value with its flag up means an explicit false.
   */
  private boolean includeTitle;
  private boolean includeTitleIsSet;
  private boolean includeContentLength;
  private boolean includeContentLengthIsSet;
  private boolean includeCreated;
  private boolean includeCreatedIsSet;
  private boolean includeUpdated;
  private boolean includeUpdatedIsSet;
  private boolean includeDeleted;
  private boolean includeDeletedIsSet;
  private boolean includeUpdateSequenceNum;
  private boolean includeUpdateSequenceNumIsSet;
  private boolean includeNotebookGuid;
  private boolean includeNotebookGuidIsSet;
  private boolean includeTagGuids;
  private boolean includeTagGuidsIsSet;
  private boolean includeAttributes;
  private boolean includeAttributesIsSet;
  private boolean includeLargestResourceMime;
  private boolean includeLargestResourceMimeIsSet;
  private boolean includeLargestResourceSize;
  private boolean includeLargestResourceSizeIsSet;

  /**
   * Every flag starts down, so write on a fresh instance emits only the stop marker.
   */
  public NotesMetadataSpec() {
  }

  /**
   * Returns false while the field is unset, the same as an explicit false; isSetIncludeTitle tells
   * the two apart.
   */
  public boolean isIncludeTitle() {
    return includeTitle;
  }

  /**
   * Raises the flag even for false, so the field is written either way. Nothing in this class
   * lowers a flag again, so only a new instance returns the field to unset.
   */
  public void setIncludeTitle(boolean value) {
    this.includeTitle = value;
    this.includeTitleIsSet = true;
  }

  public boolean isSetIncludeTitle() {
    return includeTitleIsSet;
  }

  public boolean isIncludeContentLength() {
    return includeContentLength;
  }

  /**
   * Same pattern as setIncludeTitle: the value is stored, then the flag is raised. A later call
   * overwrites the value and leaves the flag up.
   */
  public void setIncludeContentLength(boolean value) {
    this.includeContentLength = value;
    this.includeContentLengthIsSet = true;
  }

  public boolean isSetIncludeContentLength() {
    return includeContentLengthIsSet;
  }

  public boolean isIncludeCreated() {
    return includeCreated;
  }

  public void setIncludeCreated(boolean value) {
    this.includeCreated = value;
    this.includeCreatedIsSet = true;
  }

  public boolean isSetIncludeCreated() {
    return includeCreatedIsSet;
  }

  public boolean isIncludeUpdated() {
    return includeUpdated;
  }

  public void setIncludeUpdated(boolean value) {
    this.includeUpdated = value;
    this.includeUpdatedIsSet = true;
  }

  public boolean isSetIncludeUpdated() {
    return includeUpdatedIsSet;
  }

  public boolean isIncludeDeleted() {
    return includeDeleted;
  }

  public void setIncludeDeleted(boolean value) {
    this.includeDeleted = value;
    this.includeDeletedIsSet = true;
  }

  public boolean isSetIncludeDeleted() {
    return includeDeletedIsSet;
  }

  /**
   * Like every getter here, this cannot by itself separate an unset field from an explicit false;
   * pair it with isSetIncludeUpdateSequenceNum.
   */
  public boolean isIncludeUpdateSequenceNum() {
    return includeUpdateSequenceNum;
  }

  public void setIncludeUpdateSequenceNum(boolean value) {
    this.includeUpdateSequenceNum = value;
    this.includeUpdateSequenceNumIsSet = true;
  }

  public boolean isSetIncludeUpdateSequenceNum() {
    return includeUpdateSequenceNumIsSet;
  }

  public boolean isIncludeNotebookGuid() {
    return includeNotebookGuid;
  }

  public void setIncludeNotebookGuid(boolean value) {
    this.includeNotebookGuid = value;
    this.includeNotebookGuidIsSet = true;
  }

  public boolean isSetIncludeNotebookGuid() {
    return includeNotebookGuidIsSet;
  }

  public boolean isIncludeTagGuids() {
    return includeTagGuids;
  }

  public void setIncludeTagGuids(boolean value) {
    this.includeTagGuids = value;
    this.includeTagGuidsIsSet = true;
  }

  public boolean isSetIncludeTagGuids() {
    return includeTagGuidsIsSet;
  }

  public boolean isIncludeAttributes() {
    return includeAttributes;
  }

  public void setIncludeAttributes(boolean value) {
    this.includeAttributes = value;
    this.includeAttributesIsSet = true;
  }

  public boolean isSetIncludeAttributes() {
    return includeAttributesIsSet;
  }

  public boolean isIncludeLargestResourceMime() {
    return includeLargestResourceMime;
  }

  public void setIncludeLargestResourceMime(boolean value) {
    this.includeLargestResourceMime = value;
    this.includeLargestResourceMimeIsSet = true;
  }

  public boolean isSetIncludeLargestResourceMime() {
    return includeLargestResourceMimeIsSet;
  }

  /**
   * Getter for field id 21. It returns false on a fresh instance because the field defaults to
   * false.
   */
  public boolean isIncludeLargestResourceSize() {
    return includeLargestResourceSize;
  }

  public void setIncludeLargestResourceSize(boolean value) {
    this.includeLargestResourceSize = value;
    this.includeLargestResourceSizeIsSet = true;
  }

  public boolean isSetIncludeLargestResourceSize() {
    return includeLargestResourceSizeIsSet;
  }

  /**
   * Loops over fields until the stop marker. A known id is accepted only with the boolean type. A
   * known id with another type, and any unknown id, is skipped with a nesting limit of 64, and
   * that switch keeps its prior state. Flags are only ever raised, so fields absent from the input
   * keep whatever value and flag this instance already had.
   */
  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      // The stop marker ends the struct, so the loop exits without calling readFieldEnd for it.
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        // Example: an input carrying id 2 as boolean true and id 9 of any type sets includeTitle
        // to true and raises its flag. Id 9 falls to the default branch and is skipped.
        case 2:
          if (field.type == TType.BOOL) {
            includeTitle = in.readBool();
            includeTitleIsSet = true;
          } else {
            // Skipping consumes the mismatched payload, so the stream stays aligned on the next
            // field header.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.BOOL) {
            includeContentLength = in.readBool();
            includeContentLengthIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.BOOL) {
            includeCreated = in.readBool();
            includeCreatedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.BOOL) {
            includeUpdated = in.readBool();
            includeUpdatedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.BOOL) {
            includeDeleted = in.readBool();
            includeDeletedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 10:
          if (field.type == TType.BOOL) {
            includeUpdateSequenceNum = in.readBool();
            includeUpdateSequenceNumIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 11:
          if (field.type == TType.BOOL) {
            includeNotebookGuid = in.readBool();
            includeNotebookGuidIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 12:
          if (field.type == TType.BOOL) {
            includeTagGuids = in.readBool();
            includeTagGuidsIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 14:
          if (field.type == TType.BOOL) {
            includeAttributes = in.readBool();
            includeAttributesIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 20:
          if (field.type == TType.BOOL) {
            includeLargestResourceMime = in.readBool();
            includeLargestResourceMimeIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 21:
          if (field.type == TType.BOOL) {
            includeLargestResourceSize = in.readBool();
            includeLargestResourceSizeIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Ids not listed here, such as 1, 3, 4 or 9, are skipped rather than aborting the read.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Closes the field just read, matching the writeFieldEnd the writer emitted.
      in.readFieldEnd();
    }
  }

  /**
   * Emits flagged fields in ascending id order, each as header, boolean and trailer, then the stop
   * marker that read waits for. Example: after setIncludeTitle(false) and
   * setIncludeTagGuids(true), only ids 2 and 12 are written, carrying false and true.
   */
  @Override
  public void write(TProtocol out) throws TException {
    if (includeTitleIsSet) {
      out.writeFieldBegin(INCLUDETITLE_FIELD);
      out.writeBool(includeTitle);
      out.writeFieldEnd();
    }
    if (includeContentLengthIsSet) {
      out.writeFieldBegin(INCLUDECONTENTLENGTH_FIELD);
      out.writeBool(includeContentLength);
      out.writeFieldEnd();
    }
    if (includeCreatedIsSet) {
      out.writeFieldBegin(INCLUDECREATED_FIELD);
      out.writeBool(includeCreated);
      out.writeFieldEnd();
    }
    if (includeUpdatedIsSet) {
      out.writeFieldBegin(INCLUDEUPDATED_FIELD);
      out.writeBool(includeUpdated);
      out.writeFieldEnd();
    }
    if (includeDeletedIsSet) {
      out.writeFieldBegin(INCLUDEDELETED_FIELD);
      out.writeBool(includeDeleted);
      out.writeFieldEnd();
    }
    if (includeUpdateSequenceNumIsSet) {
      out.writeFieldBegin(INCLUDEUPDATESEQUENCENUM_FIELD);
      out.writeBool(includeUpdateSequenceNum);
      out.writeFieldEnd();
    }
    if (includeNotebookGuidIsSet) {
      out.writeFieldBegin(INCLUDENOTEBOOKGUID_FIELD);
      out.writeBool(includeNotebookGuid);
      out.writeFieldEnd();
    }
    if (includeTagGuidsIsSet) {
      out.writeFieldBegin(INCLUDETAGGUIDS_FIELD);
      out.writeBool(includeTagGuids);
      out.writeFieldEnd();
    }
    if (includeAttributesIsSet) {
      out.writeFieldBegin(INCLUDEATTRIBUTES_FIELD);
      out.writeBool(includeAttributes);
      out.writeFieldEnd();
    }
    if (includeLargestResourceMimeIsSet) {
      out.writeFieldBegin(INCLUDELARGESTRESOURCEMIME_FIELD);
      out.writeBool(includeLargestResourceMime);
      out.writeFieldEnd();
    }
    if (includeLargestResourceSizeIsSet) {
      out.writeFieldBegin(INCLUDELARGESTRESOURCESIZE_FIELD);
      out.writeBool(includeLargestResourceSize);
      out.writeFieldEnd();
    }
    // Without the stop marker, a reader would run on into whatever bytes follow the struct.
    out.writeFieldStop();
  }
}
