/*
 * Models a note or notebook attached to a message and serializes it as a Thrift struct. It holds
 * the guid, kind, title and snippet, plus the shard, user id and service URLs needed to reach the
 * item. String and enum fields use null to mean unset. The int userId needs the separate
 * userIdIsSet flag, which both setUserId and read keep in step. write sends each set field in id
 * order and then a stop marker. read dispatches on field id until the stop marker, skipping
 * anything unknown or mistyped.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A note or notebook attached to a message. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class Attachment2 implements TBase<Attachment2> {

  /**
   * Each id and type here must match the case and the type check in read for the same field.
   */
  private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
  /**
   * type travels as an I32 holding AttachmentType's wire value, not as a name.
   */
  private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 2);
  private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 3);
  private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 4);
  private static final TField SHARDID_FIELD = new TField("shardId", TType.STRING, (short) 5);
  private static final TField USERID_FIELD = new TField("userId", TType.I32, (short) 6);
  private static final TField NOTESTOREURL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 7);
  private static final TField WEBAPIURLPREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 8);

  private String guid;
  private AttachmentType type;
  private String title;
  private String snippet;
  private String shardId;
  /**
   * An int cannot be null, so userIdIsSet records whether a value was given. Once set, 0 is a
   * valid user id that will be sent.
   */
  private int userId;
  private boolean userIdIsSet;
  private String noteStoreUrl;
  private String webApiUrlPrefix;

  public Attachment2() {
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String value) {
    this.guid = value;
  }

  public boolean isSetGuid() {
    return guid != null;
  }

  public AttachmentType getType() {
    return type;
  }

  public void setType(AttachmentType value) {
    this.type = value;
  }

  public boolean isSetType() {
    return type != null;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String value) {
    this.title = value;
  }

  public boolean isSetTitle() {
    return title != null;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(String value) {
    this.snippet = value;
  }

  public boolean isSetSnippet() {
    return snippet != null;
  }

  public String getShardId() {
    return shardId;
  }

  public void setShardId(String value) {
    this.shardId = value;
  }

  public boolean isSetShardId() {
    return shardId != null;
  }

  public int getUserId() {
    return userId;
  }

  /**
   * Setting any value, including 0, marks userId as set so that write will send it. No method here
   * unsets it again.
   */
  public void setUserId(int value) {
    this.userId = value;
    this.userIdIsSet = true;
  }

  public boolean isSetUserId() {
    return userIdIsSet;
  }

  public String getNoteStoreUrl() {
    return noteStoreUrl;
  }

  public void setNoteStoreUrl(String value) {
    this.noteStoreUrl = value;
  }

  public boolean isSetNoteStoreUrl() {
    return noteStoreUrl != null;
  }

  public String getWebApiUrlPrefix() {
    return webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String value) {
    this.webApiUrlPrefix = value;
  }

  public boolean isSetWebApiUrlPrefix() {
    return webApiUrlPrefix != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Fields absent from the stream are not reset, so a reused instance keeps its previous values
    // for them.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            guid = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I32) {
            // findByValue returns null for any value other than 1 or 2. For example, 3 leaves type
            // null, so isSetType is false and write omits the field.
            type = AttachmentType.findByValue(in.readI32());
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            title = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            snippet = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            shardId = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.I32) {
            userId = in.readI32();
            // The flag is set only when an I32 with id 6 is actually read, which keeps isSetUserId
            // accurate after deserialization.
            userIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            noteStoreUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.STRING) {
            webApiUrlPrefix = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Unknown ids are skipped with the same nesting limit of 64 as mismatched types, so extra
        // fields from a sender are ignored.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (guid != null) {
      out.writeFieldBegin(GUID_FIELD);
      out.writeString(guid);
      out.writeFieldEnd();
    }
    // A type that read could not map is null and is dropped here, so an unknown attachment kind
    // does not survive a read-then-write round trip.
    if (type != null) {
      out.writeFieldBegin(TYPE_FIELD);
      out.writeI32(type.getValue());
      out.writeFieldEnd();
    }
    if (title != null) {
      out.writeFieldBegin(TITLE_FIELD);
      out.writeString(title);
      out.writeFieldEnd();
    }
    if (snippet != null) {
      out.writeFieldBegin(SNIPPET_FIELD);
      out.writeString(snippet);
      out.writeFieldEnd();
    }
    if (shardId != null) {
      out.writeFieldBegin(SHARDID_FIELD);
      out.writeString(shardId);
      out.writeFieldEnd();
    }
    // Only the flag decides here, so an unset userId of 0 is left out while an explicitly set 0 is
    // written.
    if (userIdIsSet) {
      out.writeFieldBegin(USERID_FIELD);
      out.writeI32(userId);
      out.writeFieldEnd();
    }
    if (noteStoreUrl != null) {
      out.writeFieldBegin(NOTESTOREURL_FIELD);
      out.writeString(noteStoreUrl);
      out.writeFieldEnd();
    }
    if (webApiUrlPrefix != null) {
      out.writeFieldBegin(WEBAPIURLPREFIX_FIELD);
      out.writeString(webApiUrlPrefix);
      out.writeFieldEnd();
    }
    // The stop marker closes the field list, and it is what ends read's loop on the receiving
    // side.
    out.writeFieldStop();
  }
}
