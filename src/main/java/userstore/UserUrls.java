/*
 * Holds up to eight service URL strings for a user and moves them to and from a Thrift protocol
 * stream. Each field has a getter, a setter and an isSet check, and a null value is what marks a
 * field as absent. write emits the non-null fields in id order and ends with a stop marker. read
 * consumes fields until it meets that marker, storing string fields by id and skipping anything
 * else.
 */
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The service URLs of the user: note store, web prefix, user store, utility, message store, web socket, communication engine and workspace dashboard. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class UserUrls implements TBase<UserUrls> {

  /**
   * These descriptors are written ahead of each value; the short is the field id that read matches
   * in its switch, so ids 1 to 8 here must stay in step with the cases in read and with the peer's
   * schema.
   */
  private static final TField NOTESTOREURL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 1);
  private static final TField WEBAPIURLPREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 2);
  private static final TField USERSTOREURL_FIELD = new TField("userStoreUrl", TType.STRING, (short) 3);
  private static final TField UTILITYURL_FIELD = new TField("utilityUrl", TType.STRING, (short) 4);
  private static final TField MESSAGESTOREURL_FIELD = new TField("messageStoreUrl", TType.STRING, (short) 5);
  private static final TField USERWEBSOCKETURL_FIELD = new TField("userWebSocketUrl", TType.STRING, (short) 6);
  private static final TField COMMUNICATIONENGINEURL_FIELD = new TField("communicationEngineUrl", TType.STRING, (short) 7);
  private static final TField WORKSPACEDASHBOARDURL_FIELD = new TField("workspaceDashboardUrl", TType.STRING, (short) 8);

  /**
   * Each URL is null until set, and null doubles as the unset state, so setting a field to null
   * removes it from the next write.
   */
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private String userStoreUrl;
  private String utilityUrl;
  private String messageStoreUrl;
  private String userWebSocketUrl;
  private String communicationEngineUrl;
  private String workspaceDashboardUrl;

  /**
   * All eight fields start null, so a fresh instance writes only the stop marker.
   */
  public UserUrls() {
  }

  public String getNoteStoreUrl() {
    return noteStoreUrl;
  }

  public void setNoteStoreUrl(String value) {
    this.noteStoreUrl = value;
  }

  /**
   * Presence is only a null test, so an empty string counts as set and is written.
   */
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

  public String getUserStoreUrl() {
    return userStoreUrl;
  }

  public void setUserStoreUrl(String value) {
    this.userStoreUrl = value;
  }

  public boolean isSetUserStoreUrl() {
    return userStoreUrl != null;
  }

  public String getUtilityUrl() {
    return utilityUrl;
  }

  public void setUtilityUrl(String value) {
    this.utilityUrl = value;
  }

  public boolean isSetUtilityUrl() {
    return utilityUrl != null;
  }

  public String getMessageStoreUrl() {
    return messageStoreUrl;
  }

  public void setMessageStoreUrl(String value) {
    this.messageStoreUrl = value;
  }

  public boolean isSetMessageStoreUrl() {
    return messageStoreUrl != null;
  }

  public String getUserWebSocketUrl() {
    return userWebSocketUrl;
  }

  public void setUserWebSocketUrl(String value) {
    this.userWebSocketUrl = value;
  }

  public boolean isSetUserWebSocketUrl() {
    return userWebSocketUrl != null;
  }

  public String getCommunicationEngineUrl() {
    return communicationEngineUrl;
  }

  public void setCommunicationEngineUrl(String value) {
    this.communicationEngineUrl = value;
  }

  public boolean isSetCommunicationEngineUrl() {
    return communicationEngineUrl != null;
  }

  public String getWorkspaceDashboardUrl() {
    return workspaceDashboardUrl;
  }

  public void setWorkspaceDashboardUrl(String value) {
    this.workspaceDashboardUrl = value;
  }

  public boolean isSetWorkspaceDashboardUrl() {
    return workspaceDashboardUrl != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Loops field by field until the stop marker; fields are assigned only when they appear, so
    // any field absent from the input keeps the value it held before read was called.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A matching id with a non-string type is skipped rather than read, which leaves the
          // field unchanged; the third argument to skip caps how deeply nested the skipped value
          // may be, here 64 levels.
          if (field.type == TType.STRING) {
            noteStoreUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            webApiUrlPrefix = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            userStoreUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            utilityUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            messageStoreUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            userWebSocketUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            communicationEngineUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.STRING) {
            workspaceDashboardUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Ids this class does not handle, such as 9, are skipped so the rest of the struct can
        // still be read.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Each field must be closed before the next readFieldBegin, skipped ones included.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Writes in id order and leaves out null fields: with only noteStoreUrl and utilityUrl set,
    // the output is field 1, field 4, then the stop marker.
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
    if (userStoreUrl != null) {
      out.writeFieldBegin(USERSTOREURL_FIELD);
      out.writeString(userStoreUrl);
      out.writeFieldEnd();
    }
    if (utilityUrl != null) {
      out.writeFieldBegin(UTILITYURL_FIELD);
      out.writeString(utilityUrl);
      out.writeFieldEnd();
    }
    if (messageStoreUrl != null) {
      out.writeFieldBegin(MESSAGESTOREURL_FIELD);
      out.writeString(messageStoreUrl);
      out.writeFieldEnd();
    }
    if (userWebSocketUrl != null) {
      out.writeFieldBegin(USERWEBSOCKETURL_FIELD);
      out.writeString(userWebSocketUrl);
      out.writeFieldEnd();
    }
    if (communicationEngineUrl != null) {
      out.writeFieldBegin(COMMUNICATIONENGINEURL_FIELD);
      out.writeString(communicationEngineUrl);
      out.writeFieldEnd();
    }
    if (workspaceDashboardUrl != null) {
      out.writeFieldBegin(WORKSPACEDASHBOARDURL_FIELD);
      out.writeString(workspaceDashboardUrl);
      out.writeFieldEnd();
    }
    // The stop marker ends the struct; it is what breaks the reading loop in read on the other
    // side.
    out.writeFieldStop();
  }
}
