/*
 * Holds the login request the client sends to the user store and converts it to and from a Thrift
 * field stream. Callers fill it through the setters. write then emits each set field in ascending
 * id order and ends with a stop marker, and read consumes fields until that marker, storing the
 * ones it recognizes. Strings and the credential count as set when non-null, while the two
 * booleans each carry a separate flag because a primitive cannot be null.
 */
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.f_2;

import app.auth.TokenRequest;

/**
 * What a login sends: the user name or e-mail with password, an SSO or OpenID credential, the app's consumer key and secret, and the device. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class AuthenticationParameters implements TBase<AuthenticationParameters> {

  /**
   * Descriptors used by write. Each pairs a wire name and type with the numeric id that read
   * switches on, so an id changed here must also be changed in the matching case of read.
   */
  private static final TField USERNAMEOREMAIL_FIELD = new TField("usernameOrEmail", TType.STRING, (short) 1);
  private static final TField PASSWORD_FIELD = new TField("password", TType.STRING, (short) 2);
  private static final TField SSOLOGINTOKEN_FIELD = new TField("ssoLoginToken", TType.STRING, (short) 3);
  private static final TField CONSUMERKEY_FIELD = new TField("consumerKey", TType.STRING, (short) 4);
  private static final TField CONSUMERSECRET_FIELD = new TField("consumerSecret", TType.STRING, (short) 5);
  private static final TField DEVICEIDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 6);
  private static final TField DEVICEDESCRIPTION_FIELD = new TField("deviceDescription", TType.STRING, (short) 7);
  private static final TField SUPPORTSTWOFACTOR_FIELD = new TField("supportsTwoFactor", TType.BOOL, (short) 8);
  private static final TField SUPPORTSBUSINESSONLYACCOUNTS_FIELD = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 9);

  /**
   * A null string means the field is absent: write skips it and the isSet method reports false. An
   * empty string counts as set and is sent.
   */
  private String usernameOrEmail;
  private String password;
  private String ssoLoginToken;
  private String consumerKey;
  private String consumerSecret;
  private String deviceIdentifier;
  private String deviceDescription;
  /**
   * A primitive cannot be null, so each boolean has a companion IsSet flag. A false value with the
   * flag unset is never written, but false set through the setter is.
   */
  private boolean supportsTwoFactor;
  private boolean supportsTwoFactorIsSet;
  private boolean supportsBusinessOnlyAccounts;
  private boolean supportsBusinessOnlyAccountsIsSet;

  /** The OpenID (e.g. Google) credential; sent as field 10 when the protocol can carry it. */
  private TokenRequest openIdCredential;

  /**
   * Every field starts unset, so writing a fresh instance produces only the stop marker.
   */
  public AuthenticationParameters() {
  }

  public TokenRequest getOpenIdCredential() {
    return openIdCredential;
  }

  public void setOpenIdCredential(TokenRequest openIdCredential) {
    this.openIdCredential = openIdCredential;
  }

  public String getUsernameOrEmail() {
    return usernameOrEmail;
  }

  public void setUsernameOrEmail(String value) {
    this.usernameOrEmail = value;
  }

  public boolean isSetUsernameOrEmail() {
    return usernameOrEmail != null;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) {
    this.password = value;
  }

  public boolean isSetPassword() {
    return password != null;
  }

  public String getSsoLoginToken() {
    return ssoLoginToken;
  }

  public void setSsoLoginToken(String value) {
    this.ssoLoginToken = value;
  }

  public boolean isSetSsoLoginToken() {
    return ssoLoginToken != null;
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public void setConsumerKey(String value) {
    this.consumerKey = value;
  }

  public boolean isSetConsumerKey() {
    return consumerKey != null;
  }

  public String getConsumerSecret() {
    return consumerSecret;
  }

  public void setConsumerSecret(String value) {
    this.consumerSecret = value;
  }

  public boolean isSetConsumerSecret() {
    return consumerSecret != null;
  }

  public String getDeviceIdentifier() {
    return deviceIdentifier;
  }

  public void setDeviceIdentifier(String value) {
    this.deviceIdentifier = value;
  }

  public boolean isSetDeviceIdentifier() {
    return deviceIdentifier != null;
  }

  public String getDeviceDescription() {
    return deviceDescription;
  }

  public void setDeviceDescription(String value) {
    this.deviceDescription = value;
  }

  public boolean isSetDeviceDescription() {
    return deviceDescription != null;
  }

  public boolean isSupportsTwoFactor() {
    return supportsTwoFactor;
  }

  /**
   * For example, setSupportsTwoFactor(false) leaves the value false but turns on the flag, so
   * write then emits field 8 with false instead of leaving it out.
   */
  public void setSupportsTwoFactor(boolean value) {
    this.supportsTwoFactor = value;
    this.supportsTwoFactorIsSet = true;
  }

  public boolean isSetSupportsTwoFactor() {
    return supportsTwoFactorIsSet;
  }

  public boolean isSupportsBusinessOnlyAccounts() {
    return supportsBusinessOnlyAccounts;
  }

  public void setSupportsBusinessOnlyAccounts(boolean value) {
    this.supportsBusinessOnlyAccounts = value;
    this.supportsBusinessOnlyAccountsIsSet = true;
  }

  public boolean isSetSupportsBusinessOnlyAccounts() {
    return supportsBusinessOnlyAccountsIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Nothing is cleared before the loop. A reused instance therefore keeps its earlier values for
    // any id the stream lacks.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // A known id is stored only when its wire type matches. Otherwise, and for any unknown id,
      // TProtocolUtil.skip discards the value with a nesting limit of 64, so fields added by a
      // newer peer are passed over instead of failing the read.
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            usernameOrEmail = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            password = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            ssoLoginToken = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            consumerKey = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            consumerSecret = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            deviceIdentifier = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            deviceDescription = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          // The boolean cases also raise the IsSet flag, so a received false can still be told
          // apart from an absent field.
          if (field.type == TType.BOOL) {
            supportsTwoFactor = in.readBool();
            supportsTwoFactorIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 9:
          if (field.type == TType.BOOL) {
            supportsBusinessOnlyAccounts = in.readBool();
            supportsBusinessOnlyAccountsIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Closes the field on every path, including after a skip, so the next readFieldBegin starts
      // at the following field.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (usernameOrEmail != null) {
      out.writeFieldBegin(USERNAMEOREMAIL_FIELD);
      out.writeString(usernameOrEmail);
      out.writeFieldEnd();
    }
    if (password != null) {
      out.writeFieldBegin(PASSWORD_FIELD);
      out.writeString(password);
      out.writeFieldEnd();
    }
    if (ssoLoginToken != null) {
      out.writeFieldBegin(SSOLOGINTOKEN_FIELD);
      out.writeString(ssoLoginToken);
      out.writeFieldEnd();
    }
    if (consumerKey != null) {
      out.writeFieldBegin(CONSUMERKEY_FIELD);
      out.writeString(consumerKey);
      out.writeFieldEnd();
    }
    if (consumerSecret != null) {
      out.writeFieldBegin(CONSUMERSECRET_FIELD);
      out.writeString(consumerSecret);
      out.writeFieldEnd();
    }
    if (deviceIdentifier != null) {
      out.writeFieldBegin(DEVICEIDENTIFIER_FIELD);
      out.writeString(deviceIdentifier);
      out.writeFieldEnd();
    }
    if (deviceDescription != null) {
      out.writeFieldBegin(DEVICEDESCRIPTION_FIELD);
      out.writeString(deviceDescription);
      out.writeFieldEnd();
    }
    // The booleans are gated on their IsSet flags, not on their values.
    if (supportsTwoFactorIsSet) {
      out.writeFieldBegin(SUPPORTSTWOFACTOR_FIELD);
      out.writeBool(supportsTwoFactor);
      out.writeFieldEnd();
    }
    if (supportsBusinessOnlyAccountsIsSet) {
      out.writeFieldBegin(SUPPORTSBUSINESSONLYACCOUNTS_FIELD);
      out.writeBool(supportsBusinessOnlyAccounts);
      out.writeFieldEnd();
    }
    // Field 10 is written only when a credential is set and out is an instance of f_2. With any
    // other protocol the credential is left out without an error, and the rest of the struct is
    // still written.
    if (openIdCredential != null && out instanceof f_2) {
      // Unlike the other fields, its descriptor is built on each call rather than held in a
      // constant.
      out.writeFieldBegin(new TField("openIdCredential", TType.STRUCT, (short) 10));
      try {
        // The credential writes itself through the cast protocol, between the field begin and end.
        openIdCredential.write((f_2) out);
      } catch (com.evernote.thrift.d_2 e) {
        // A d_2 that is already a TException is rethrown as is, and any other is wrapped, so
        // callers of write see only TException.
        throw e instanceof TException ? (TException) e : new TException(e);
      }
      out.writeFieldEnd();
    }
    // Ends the struct. Without this marker the loop in read on the other side would keep consuming
    // the following bytes as fields.
    out.writeFieldStop();
  }
}
