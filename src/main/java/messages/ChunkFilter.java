/*
 * Holds the request flags and guid filters of a sync chunk and moves them to and from a Thrift
 * protocol. Each flag is a nullable Boolean with three states: null means unset, the boolean
 * getters fold null into false, and the setters take only a primitive, so once a flag is set the
 * public methods cannot return it to null. read walks fields until STOP, matching each by id and
 * wire type and skipping anything else. write emits only non-null members in ascending id order, 1
 * through 19, and then the STOP marker. The two guid collections are held as sets but go over the
 * wire as Thrift lists of strings.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sync chunk request asks the service to include (notes, resources, notebooks, tags,
 * expunged entries ...), optionally limited to some notebooks or workspaces. An unset flag is left
 * out on write and counts as false.
 */
public class ChunkFilter implements TBase<ChunkFilter> {

  /**
   * Each descriptor gives writeFieldBegin a name, a wire type and an id. The ids must match the
   * case labels in read, because read dispatches only on id and type and never looks at the name.
   */
  private static final TField INCLUDENOTES_FIELD = new TField("includeNotes", TType.BOOL, (short) 1);
  private static final TField INCLUDENOTERESOURCES_FIELD = new TField("includeNoteResources", TType.BOOL, (short) 2);
  private static final TField INCLUDENOTEATTRIBUTES_FIELD = new TField("includeNoteAttributes", TType.BOOL, (short) 3);
  private static final TField INCLUDENOTEBOOKS_FIELD = new TField("includeNotebooks", TType.BOOL, (short) 4);
  private static final TField INCLUDETAGS_FIELD = new TField("includeTags", TType.BOOL, (short) 5);
  private static final TField INCLUDESEARCHES_FIELD = new TField("includeSearches", TType.BOOL, (short) 6);
  private static final TField INCLUDERESOURCES_FIELD = new TField("includeResources", TType.BOOL, (short) 7);
  private static final TField INCLUDELINKEDNOTEBOOKS_FIELD = new TField("includeLinkedNotebooks", TType.BOOL, (short) 8);
  private static final TField INCLUDEEXPUNGED_FIELD = new TField("includeExpunged", TType.BOOL, (short) 9);
  private static final TField INCLUDENOTEAPPLICATIONDATAFULLMAP_FIELD = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short) 10);
  private static final TField INCLUDERESOURCEAPPLICATIONDATAFULLMAP_FIELD = new TField("includeResourceApplicationDataFullMap", TType.BOOL, (short) 11);
  private static final TField INCLUDENOTERESOURCEAPPLICATIONDATAFULLMAP_FIELD = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short) 12);
  private static final TField INCLUDESHAREDNOTES_FIELD = new TField("includeSharedNotes", TType.BOOL, (short) 13);
  private static final TField INCLUDEPREFERENCES_FIELD = new TField("includePreferences", TType.BOOL, (short) 14);
  private static final TField INCLUDEWORKSPACES_FIELD = new TField("includeWorkspaces", TType.BOOL, (short) 15);
  private static final TField INCLUDEWORKSPACESCONTENT_FIELD = new TField("includeWorkspacesContent", TType.BOOL, (short) 16);
  private static final TField INCLUDEVELVITRANOTEBOOK_FIELD = new TField("includeVelviTraNotebook", TType.BOOL, (short) 17);
  /**
   * Ids 18 and 19 are declared as LIST on the wire although the Java side keeps a Set, and write
   * declares the list element type as STRING.
   */
  private static final TField NOTEBOOKGUIDS_FIELD = new TField("notebookGuids", TType.LIST, (short) 18);
  private static final TField WORKSPACEGUIDS_FIELD = new TField("workspaceGuids", TType.LIST, (short) 19);

  /**
   * Null means the flag was never set or read, and write leaves it out. isIncludeNotes then
   * reports false, so the getter cannot tell an absent flag from an explicit false.
   */
  private Boolean includeNotes;
  private Boolean includeNoteResources;
  private Boolean includeNoteAttributes;
  private Boolean includeNotebooks;
  private Boolean includeTags;
  private Boolean includeSearches;
  private Boolean includeResources;
  private Boolean includeLinkedNotebooks;
  private Boolean includeExpunged;
  private Boolean includeNoteApplicationDataFullMap;
  private Boolean includeResourceApplicationDataFullMap;
  private Boolean includeNoteResourceApplicationDataFullMap;
  private Boolean includeSharedNotes;
  private Boolean includePreferences;
  private Boolean includeWorkspaces;
  private Boolean includeWorkspacesContent;
  private Boolean includeVelviTraNotebook;
  /**
   * Null means no notebook filter was set, and the field is not written. An empty set is
   * different: write still emits field 18 with a zero-length list.
   */
  private java.util.Set<String> notebookGuids;
  /**
   * Follows the same null versus empty rule as notebookGuids, under field id 19.
   */
  private java.util.Set<String> workspaceGuids;

  /**
   * Leaves every member null, so a fresh instance writes nothing but the STOP marker.
   */
  public ChunkFilter() {
  }

  public boolean isIncludeNotes() {
    // The null check comes first, so an unset flag yields false instead of throwing on unboxing.
    return includeNotes != null && includeNotes;
  }

  public void setIncludeNotes(boolean value) {
    // Autoboxes the primitive, so after any call the field is non-null and write includes it, even
    // when the value is false.
    this.includeNotes = value;
  }

  public boolean isIncludeNoteResources() {
    return includeNoteResources != null && includeNoteResources;
  }

  public void setIncludeNoteResources(boolean value) {
    this.includeNoteResources = value;
  }

  public boolean isIncludeNoteAttributes() {
    return includeNoteAttributes != null && includeNoteAttributes;
  }

  public void setIncludeNoteAttributes(boolean value) {
    this.includeNoteAttributes = value;
  }

  public boolean isIncludeNotebooks() {
    return includeNotebooks != null && includeNotebooks;
  }

  public void setIncludeNotebooks(boolean value) {
    this.includeNotebooks = value;
  }

  public boolean isIncludeTags() {
    return includeTags != null && includeTags;
  }

  public void setIncludeTags(boolean value) {
    this.includeTags = value;
  }

  public boolean isIncludeSearches() {
    return includeSearches != null && includeSearches;
  }

  public void setIncludeSearches(boolean value) {
    this.includeSearches = value;
  }

  public boolean isIncludeResources() {
    return includeResources != null && includeResources;
  }

  public void setIncludeResources(boolean value) {
    this.includeResources = value;
  }

  public boolean isIncludeLinkedNotebooks() {
    return includeLinkedNotebooks != null && includeLinkedNotebooks;
  }

  public void setIncludeLinkedNotebooks(boolean value) {
    this.includeLinkedNotebooks = value;
  }

  public boolean isIncludeExpunged() {
    return includeExpunged != null && includeExpunged;
  }

  public void setIncludeExpunged(boolean value) {
    this.includeExpunged = value;
  }

  public boolean isIncludeNoteApplicationDataFullMap() {
    return includeNoteApplicationDataFullMap != null && includeNoteApplicationDataFullMap;
  }

  public void setIncludeNoteApplicationDataFullMap(boolean value) {
    this.includeNoteApplicationDataFullMap = value;
  }

  public boolean isIncludeResourceApplicationDataFullMap() {
    return includeResourceApplicationDataFullMap != null && includeResourceApplicationDataFullMap;
  }

  public void setIncludeResourceApplicationDataFullMap(boolean value) {
    this.includeResourceApplicationDataFullMap = value;
  }

  public boolean isIncludeNoteResourceApplicationDataFullMap() {
    return includeNoteResourceApplicationDataFullMap != null && includeNoteResourceApplicationDataFullMap;
  }

  public void setIncludeNoteResourceApplicationDataFullMap(boolean value) {
    this.includeNoteResourceApplicationDataFullMap = value;
  }

  public boolean isIncludeSharedNotes() {
    return includeSharedNotes != null && includeSharedNotes;
  }

  public void setIncludeSharedNotes(boolean value) {
    this.includeSharedNotes = value;
  }

  public boolean isIncludePreferences() {
    return includePreferences != null && includePreferences;
  }

  public void setIncludePreferences(boolean value) {
    this.includePreferences = value;
  }

  public boolean isIncludeWorkspaces() {
    return includeWorkspaces != null && includeWorkspaces;
  }

  public void setIncludeWorkspaces(boolean value) {
    this.includeWorkspaces = value;
  }

  public boolean isIncludeWorkspacesContent() {
    return includeWorkspacesContent != null && includeWorkspacesContent;
  }

  public void setIncludeWorkspacesContent(boolean value) {
    this.includeWorkspacesContent = value;
  }

  public boolean isIncludeVelviTraNotebook() {
    return includeVelviTraNotebook != null && includeVelviTraNotebook;
  }

  public void setIncludeVelviTraNotebook(boolean value) {
    this.includeVelviTraNotebook = value;
  }

  public java.util.Set<String> getNotebookGuids() {
    // Returns the stored set itself, so changes the caller makes show up in the next write.
    return notebookGuids;
  }

  public void setNotebookGuids(java.util.Set<String> value) {
    // Keeps the caller's set by reference. Passing null removes field 18 from the output.
    this.notebookGuids = value;
  }

  public java.util.Set<String> getWorkspaceGuids() {
    return workspaceGuids;
  }

  public void setWorkspaceGuids(java.util.Set<String> value) {
    this.workspaceGuids = value;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      // The header carries only the id and wire type; the value is read after both have been
      // checked.
      TField field = in.readFieldBegin();
      // STOP is the only exit from this loop.
      if (field.type == TType.STOP) {
        break;
      }
      // Dispatch is by numeric id. For each known id the wire type is also checked, and a value
      // with the wrong type is skipped instead of read, which leaves the member unchanged.
      switch (field.id) {
        case 1:
          if (field.type == TType.BOOL) {
            // Stores a boxed Boolean, so a flag present on the wire becomes non-null even when its
            // value is false, and a later write sends it back.
            includeNotes = in.readBool();
          } else {
            // Skips the value of the unexpected type so the protocol is positioned at the next
            // field header, with 64 passed as the nesting limit.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.BOOL) {
            includeNoteResources = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.BOOL) {
            includeNoteAttributes = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.BOOL) {
            includeNotebooks = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.BOOL) {
            includeTags = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.BOOL) {
            includeSearches = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.BOOL) {
            includeResources = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.BOOL) {
            includeLinkedNotebooks = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 9:
          if (field.type == TType.BOOL) {
            includeExpunged = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 10:
          if (field.type == TType.BOOL) {
            includeNoteApplicationDataFullMap = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 11:
          if (field.type == TType.BOOL) {
            includeResourceApplicationDataFullMap = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 12:
          if (field.type == TType.BOOL) {
            includeNoteResourceApplicationDataFullMap = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 13:
          if (field.type == TType.BOOL) {
            includeSharedNotes = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 14:
          if (field.type == TType.BOOL) {
            includePreferences = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 15:
          if (field.type == TType.BOOL) {
            includeWorkspaces = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 16:
          if (field.type == TType.BOOL) {
            includeWorkspacesContent = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 17:
          if (field.type == TType.BOOL) {
            includeVelviTraNotebook = in.readBool();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 18:
          if (field.type == TType.LIST) {
            // The list header gives the element count, and exactly that many strings are consumed
            // after it.
            TList list = in.readListBegin();
            // A fresh HashSet sized from the list count replaces any earlier set. Duplicate
            // strings collapse: a list of three guids with two equal ones yields a set of two.
            notebookGuids = new java.util.HashSet<>(list.size);
            for (int k = 0; k < list.size; k++) {
              notebookGuids.add(in.readString());
            }
            // Closes the list before the enclosing readFieldEnd, in the same order write uses.
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 19:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // Uses the same set-building rule as field 18: earlier contents are discarded and
            // duplicates collapse.
            workspaceGuids = new java.util.HashSet<>(list.size);
            for (int k = 0; k < list.size; k++) {
              workspaceGuids.add(in.readString());
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          // Unknown ids are skipped, so input that carries additional fields can still be read.
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Called after every field, whether it was read or skipped, to pair each readFieldBegin.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Each flag block is guarded only by its null check. A flag holding false is still written, so
    // the receiver sees an explicit false and not an absent field.
    if (includeNotes != null) {
      out.writeFieldBegin(INCLUDENOTES_FIELD);
      out.writeBool(includeNotes);
      out.writeFieldEnd();
    }
    if (includeNoteResources != null) {
      out.writeFieldBegin(INCLUDENOTERESOURCES_FIELD);
      out.writeBool(includeNoteResources);
      out.writeFieldEnd();
    }
    if (includeNoteAttributes != null) {
      out.writeFieldBegin(INCLUDENOTEATTRIBUTES_FIELD);
      out.writeBool(includeNoteAttributes);
      out.writeFieldEnd();
    }
    if (includeNotebooks != null) {
      out.writeFieldBegin(INCLUDENOTEBOOKS_FIELD);
      out.writeBool(includeNotebooks);
      out.writeFieldEnd();
    }
    if (includeTags != null) {
      out.writeFieldBegin(INCLUDETAGS_FIELD);
      out.writeBool(includeTags);
      out.writeFieldEnd();
    }
    if (includeSearches != null) {
      out.writeFieldBegin(INCLUDESEARCHES_FIELD);
      out.writeBool(includeSearches);
      out.writeFieldEnd();
    }
    if (includeResources != null) {
      out.writeFieldBegin(INCLUDERESOURCES_FIELD);
      out.writeBool(includeResources);
      out.writeFieldEnd();
    }
    if (includeLinkedNotebooks != null) {
      out.writeFieldBegin(INCLUDELINKEDNOTEBOOKS_FIELD);
      out.writeBool(includeLinkedNotebooks);
      out.writeFieldEnd();
    }
    if (includeExpunged != null) {
      out.writeFieldBegin(INCLUDEEXPUNGED_FIELD);
      out.writeBool(includeExpunged);
      out.writeFieldEnd();
    }
    if (includeNoteApplicationDataFullMap != null) {
      out.writeFieldBegin(INCLUDENOTEAPPLICATIONDATAFULLMAP_FIELD);
      out.writeBool(includeNoteApplicationDataFullMap);
      out.writeFieldEnd();
    }
    if (includeResourceApplicationDataFullMap != null) {
      out.writeFieldBegin(INCLUDERESOURCEAPPLICATIONDATAFULLMAP_FIELD);
      out.writeBool(includeResourceApplicationDataFullMap);
      out.writeFieldEnd();
    }
    if (includeNoteResourceApplicationDataFullMap != null) {
      out.writeFieldBegin(INCLUDENOTERESOURCEAPPLICATIONDATAFULLMAP_FIELD);
      out.writeBool(includeNoteResourceApplicationDataFullMap);
      out.writeFieldEnd();
    }
    if (includeSharedNotes != null) {
      out.writeFieldBegin(INCLUDESHAREDNOTES_FIELD);
      out.writeBool(includeSharedNotes);
      out.writeFieldEnd();
    }
    if (includePreferences != null) {
      out.writeFieldBegin(INCLUDEPREFERENCES_FIELD);
      out.writeBool(includePreferences);
      out.writeFieldEnd();
    }
    if (includeWorkspaces != null) {
      out.writeFieldBegin(INCLUDEWORKSPACES_FIELD);
      out.writeBool(includeWorkspaces);
      out.writeFieldEnd();
    }
    if (includeWorkspacesContent != null) {
      out.writeFieldBegin(INCLUDEWORKSPACESCONTENT_FIELD);
      out.writeBool(includeWorkspacesContent);
      out.writeFieldEnd();
    }
    if (includeVelviTraNotebook != null) {
      out.writeFieldBegin(INCLUDEVELVITRANOTEBOOK_FIELD);
      out.writeBool(includeVelviTraNotebook);
      out.writeFieldEnd();
    }
    if (notebookGuids != null) {
      out.writeFieldBegin(NOTEBOOKGUIDS_FIELD);
      // The list count is taken from size() before iterating, and the loop writes one string per
      // element. The header and the body agree only if the set is not changed while write runs.
      out.writeListBegin(new TList(TType.STRING, notebookGuids.size()));
      // Iteration follows the set's own order. For a HashSet, such as read builds, the wire order
      // of guids need not match the order in which they were added.
      for (String s : notebookGuids) {
        out.writeString(s);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (workspaceGuids != null) {
      out.writeFieldBegin(WORKSPACEGUIDS_FIELD);
      out.writeListBegin(new TList(TType.STRING, workspaceGuids.size()));
      for (String s : workspaceGuids) {
        out.writeString(s);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    // The STOP marker closes the struct, and read depends on it to leave its loop.
    out.writeFieldStop();
  }
}
