/*
 * Holds what the user store returns from a login, a token refresh or a business sign-in, and
 * converts it to and from a Thrift field stream. read consumes fields until the stop marker. For
 * each of the three struct fields it builds a new nested object through readStruct. write emits
 * set fields in ascending id order, handing nested ones to their own write. Strings and nested
 * objects count as set when non-null, while the two longs and the boolean carry separate IsSet
 * flags.
 */
package userstore;

import app.auth.ShareRecord;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The result of a login or token refresh: the token and its lifetime, the user, the service URLs, public user info, and whether a second factor is still needed. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class AuthenticationResult implements TBase<AuthenticationResult> {

  /**
   * Descriptors used by write. Ids 4, 9 and 10 are typed STRUCT, so read passes those to
   * readStruct instead of reading a scalar.
   */
  private static final TField CURRENTTIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
  private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 2);
  private static final TField EXPIRATION_FIELD = new TField("expiration", TType.I64, (short) 3);
  private static final TField USER_FIELD = new TField("user", TType.STRUCT, (short) 4);
  private static final TField NOTESTOREURL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 5);
  private static final TField WEBAPIURLPREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 6);
  private static final TField SECONDFACTORREQUIRED_FIELD = new TField("secondFactorRequired", TType.BOOL, (short) 7);
  private static final TField SECONDFACTORDELIVERYHINT_FIELD = new TField("secondFactorDeliveryHint", TType.STRING, (short) 8);
  private static final TField URLS_FIELD = new TField("urls", TType.STRUCT, (short) 9);
  private static final TField PUBLICUSERINFO_FIELD = new TField("publicUserInfo", TType.STRUCT, (short) 10);

  /**
   * A zero with the flag unset means the field was never received or set. getCurrentTime and
   * getExpiration still return 0 in that case, so check isSetCurrentTime or isSetExpiration first.
   */
  private long currentTime;
  private boolean currentTimeIsSet;
  private String authenticationToken;
  private long expiration;
  private boolean expirationIsSet;
  /**
   * For the nested structs, null means absent, and write hands the object's content to its own
   * write between field begin and end.
   */
  private ShareRecord user;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  /**
   * For example, a result read with field 7 present as false gives isSecondFactorRequired() false
   * and isSetSecondFactorRequired() true. With field 7 absent, both return false.
   */
  private boolean secondFactorRequired;
  private boolean secondFactorRequiredIsSet;
  private String secondFactorDeliveryHint;
  private UserUrls urls;
  private SyncState publicUserInfo;

  public AuthenticationResult() {
  }

  public long getCurrentTime() {
    return currentTime;
  }

  public void setCurrentTime(long value) {
    this.currentTime = value;
    this.currentTimeIsSet = true;
  }

  public boolean isSetCurrentTime() {
    return currentTimeIsSet;
  }

  public String getAuthenticationToken() {
    return authenticationToken;
  }

  public void setAuthenticationToken(String value) {
    // Replaces the token. A null value makes isSetAuthenticationToken false and drops field 2 from
    // write.
    this.authenticationToken = value;
  }

  public boolean isSetAuthenticationToken() {
    return authenticationToken != null;
  }

  public long getExpiration() {
    return expiration;
  }

  /**
   * Setting a value also marks it present, and nothing here clears the flag, so once set the field
   * is always written.
   */
  public void setExpiration(long value) {
    this.expiration = value;
    this.expirationIsSet = true;
  }

  public boolean isSetExpiration() {
    return expirationIsSet;
  }

  public ShareRecord getUser() {
    return user;
  }

  public void setUser(ShareRecord value) {
    this.user = value;
  }

  public boolean isSetUser() {
    return user != null;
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

  public boolean isSecondFactorRequired() {
    return secondFactorRequired;
  }

  public void setSecondFactorRequired(boolean value) {
    this.secondFactorRequired = value;
    this.secondFactorRequiredIsSet = true;
  }

  public boolean isSetSecondFactorRequired() {
    return secondFactorRequiredIsSet;
  }

  public String getSecondFactorDeliveryHint() {
    return secondFactorDeliveryHint;
  }

  public void setSecondFactorDeliveryHint(String value) {
    this.secondFactorDeliveryHint = value;
  }

  public boolean isSetSecondFactorDeliveryHint() {
    return secondFactorDeliveryHint != null;
  }

  public UserUrls getUrls() {
    return urls;
  }

  public void setUrls(UserUrls value) {
    this.urls = value;
  }

  public boolean isSetUrls() {
    return urls != null;
  }

  public SyncState getPublicUserInfo() {
    return publicUserInfo;
  }

  public void setPublicUserInfo(SyncState value) {
    this.publicUserInfo = value;
  }

  public boolean isSetPublicUserInfo() {
    return publicUserInfo != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Reads until the stop marker without clearing first, so a reused instance keeps its earlier
    // values for any id the stream lacks.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A known id with a different wire type is skipped. For example, field 3 arriving as a
          // string is discarded, leaving expiration at its prior value and its flag unchanged.
          if (field.type == TType.I64) {
            currentTime = in.readI64();
            currentTimeIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            authenticationToken = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.I64) {
            expiration = in.readI64();
            expirationIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRUCT) {
            // Each struct case builds a fresh object and lets it read its own fields, so a nested
            // value replaces the previous one instead of merging into it.
            user = readStruct(new ShareRecord(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            noteStoreUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            webApiUrlPrefix = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.BOOL) {
            secondFactorRequired = in.readBool();
            secondFactorRequiredIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.STRING) {
            secondFactorDeliveryHint = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 9:
          if (field.type == TType.STRUCT) {
            urls = readStruct(new UserUrls(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 10:
          if (field.type == TType.STRUCT) {
            publicUserInfo = readStruct(new SyncState(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          // Unknown ids are skipped with a nesting limit of 64, so fields that a newer service
          // adds do not stop the read.
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Called after every field, whether it was read or skipped, so the loop stays aligned with
      // the stream.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // The I64 and boolean fields test their IsSet flags, while strings and nested structs test for
    // null, so an empty token string is still sent.
    if (currentTimeIsSet) {
      out.writeFieldBegin(CURRENTTIME_FIELD);
      out.writeI64(currentTime);
      out.writeFieldEnd();
    }
    if (authenticationToken != null) {
      out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
      out.writeString(authenticationToken);
      out.writeFieldEnd();
    }
    if (expirationIsSet) {
      out.writeFieldBegin(EXPIRATION_FIELD);
      out.writeI64(expiration);
      out.writeFieldEnd();
    }
    if (user != null) {
      out.writeFieldBegin(USER_FIELD);
      user.write(out);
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
    if (secondFactorRequiredIsSet) {
      out.writeFieldBegin(SECONDFACTORREQUIRED_FIELD);
      out.writeBool(secondFactorRequired);
      out.writeFieldEnd();
    }
    if (secondFactorDeliveryHint != null) {
      out.writeFieldBegin(SECONDFACTORDELIVERYHINT_FIELD);
      out.writeString(secondFactorDeliveryHint);
      out.writeFieldEnd();
    }
    if (urls != null) {
      out.writeFieldBegin(URLS_FIELD);
      urls.write(out);
      out.writeFieldEnd();
    }
    if (publicUserInfo != null) {
      out.writeFieldBegin(PUBLICUSERINFO_FIELD);
      publicUserInfo.write(out);
      out.writeFieldEnd();
    }
    // Ends the struct. read on the other side loops until it sees this marker.
    out.writeFieldStop();
  }

  /**
   * Fills the given empty instance from the stream and returns it, so each struct case in read can
   * construct, read and assign in one expression. Because S is bounded by TBase, any struct type
   * fits.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
