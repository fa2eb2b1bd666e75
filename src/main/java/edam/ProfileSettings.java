/*
 * Holds a profile's settings: six strings, ten booleans, three LocalizedString structs and a final
 * string, numbered 1 to 20. Strings and structs count as unset while null. Each boolean has a
 * companion IsSet flag, because a primitive false cannot tell "not sent" from "off". read
 * dispatches on the field id and accepts a value only when its type matches the type declared for
 * that id; everything else is skipped. write walks the ids from 1 to 20 and sends those that are
 * set. Once a boolean is set, no method here clears its flag again.
 */
package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Settings of one bootstrap profile: service host and URLs, login options and enabled sharing features. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class ProfileSettings implements TBase<ProfileSettings> {

  /**
   * These descriptors give each field's id and type on output. read checks the same ids and types
   * in its own cases, so changing one here needs the matching case in read changed too.
   */
  private static final TField SERVICEHOST_FIELD = new TField("serviceHost", TType.STRING, (short) 1);
  private static final TField MARKETINGURL_FIELD = new TField("marketingUrl", TType.STRING, (short) 2);
  private static final TField SUPPORTURL_FIELD = new TField("supportUrl", TType.STRING, (short) 3);
  private static final TField ACCOUNTEMAILDOMAIN_FIELD = new TField("accountEmailDomain", TType.STRING, (short) 4);
  private static final TField WEBUIURL_FIELD = new TField("webUiUrl", TType.STRING, (short) 5);
  private static final TField CARDSCANURL_FIELD = new TField("cardscanUrl", TType.STRING, (short) 6);
  private static final TField ENABLEFACEBOOKSHARING_FIELD = new TField("enableFacebookSharing", TType.BOOL, (short) 7);
  private static final TField ENABLEGIFTSUBSCRIPTIONS_FIELD = new TField("enableGiftSubscriptions", TType.BOOL, (short) 8);
  private static final TField ENABLESUPPORTTICKETS_FIELD = new TField("enableSupportTickets", TType.BOOL, (short) 9);
  private static final TField ENABLESHAREDNOTEBOOKS_FIELD = new TField("enableSharedNotebooks", TType.BOOL, (short) 10);
  private static final TField ENABLESINGLENOTESHARING_FIELD = new TField("enableSingleNoteSharing", TType.BOOL, (short) 11);
  private static final TField ENABLESPONSOREDACCOUNTS_FIELD = new TField("enableSponsoredAccounts", TType.BOOL, (short) 12);
  private static final TField ENABLETWITTERSHARING_FIELD = new TField("enableTwitterSharing", TType.BOOL, (short) 13);
  private static final TField ISSHOWENLOGIN_FIELD = new TField("isShowENLogin", TType.BOOL, (short) 14);
  private static final TField ISSHOWENREGISTER_FIELD = new TField("isShowENRegister", TType.BOOL, (short) 15);
  private static final TField ISSHOWYXLOGIN_FIELD = new TField("isShowYXLogin", TType.BOOL, (short) 16);
  /**
   * Ids 17 to 19 are nested LocalizedString structs, each holding a zh and an en text.
   */
  private static final TField ENLOGINVIEWMSG_FIELD = new TField("eNLoginViewMsg", TType.STRUCT, (short) 17);
  private static final TField YXLOGINVIEWMSG_FIELD = new TField("yXLoginViewMsg", TType.STRUCT, (short) 18);
  private static final TField YXLOGINENENTRANCEMSG_FIELD = new TField("yXLoginENEntranceMsg", TType.STRUCT, (short) 19);
  /**
   * Id 20 is a plain string, not a struct like the three before it. A struct arriving under id 20
   * is skipped rather than read as a LocalizedString.
   */
  private static final TField YXREGISTERVIEWMSG_FIELD = new TField("yXRegisterViewMsg", TType.STRING, (short) 20);

  /**
   * For these strings null means unset. That is why each isSet check is a null test and why
   * setting null unsets the field.
   */
  private String serviceHost;
  private String marketingUrl;
  private String supportUrl;
  private String accountEmailDomain;
  private String webUiUrl;
  private String cardscanUrl;
  /**
   * The boolean alone is false both when the field was never sent and when it was sent as false.
   * Only its IsSet flag tells these cases apart.
   */
  private boolean enableFacebookSharing;
  private boolean enableFacebookSharingIsSet;
  private boolean enableGiftSubscriptions;
  private boolean enableGiftSubscriptionsIsSet;
  private boolean enableSupportTickets;
  private boolean enableSupportTicketsIsSet;
  private boolean enableSharedNotebooks;
  private boolean enableSharedNotebooksIsSet;
  private boolean enableSingleNoteSharing;
  private boolean enableSingleNoteSharingIsSet;
  private boolean enableSponsoredAccounts;
  private boolean enableSponsoredAccountsIsSet;
  private boolean enableTwitterSharing;
  private boolean enableTwitterSharingIsSet;
  private boolean isShowENLogin;
  private boolean isShowENLoginIsSet;
  private boolean isShowENRegister;
  private boolean isShowENRegisterIsSet;
  private boolean isShowYXLogin;
  private boolean isShowYXLoginIsSet;
  /**
   * The getters return these nested objects themselves, so changes made through a returned
   * LocalizedString show in this object and in what write sends.
   */
  private LocalizedString eNLoginViewMsg;
  private LocalizedString yXLoginViewMsg;
  private LocalizedString yXLoginENEntranceMsg;
  private String yXRegisterViewMsg;

  public ProfileSettings() {
  }

  public String getServiceHost() {
    return serviceHost;
  }

  /**
   * Passing null unsets the host; isSetServiceHost then returns false and write leaves field 1
   * out.
   */
  public void setServiceHost(String value) {
    this.serviceHost = value;
  }

  public boolean isSetServiceHost() {
    return serviceHost != null;
  }

  public String getMarketingUrl() {
    return marketingUrl;
  }

  public void setMarketingUrl(String value) {
    this.marketingUrl = value;
  }

  public boolean isSetMarketingUrl() {
    return marketingUrl != null;
  }

  public String getSupportUrl() {
    return supportUrl;
  }

  public void setSupportUrl(String value) {
    this.supportUrl = value;
  }

  public boolean isSetSupportUrl() {
    return supportUrl != null;
  }

  public String getAccountEmailDomain() {
    return accountEmailDomain;
  }

  public void setAccountEmailDomain(String value) {
    this.accountEmailDomain = value;
  }

  public boolean isSetAccountEmailDomain() {
    return accountEmailDomain != null;
  }

  public String getWebUiUrl() {
    return webUiUrl;
  }

  public void setWebUiUrl(String value) {
    this.webUiUrl = value;
  }

  public boolean isSetWebUiUrl() {
    return webUiUrl != null;
  }

  public String getCardscanUrl() {
    return cardscanUrl;
  }

  public void setCardscanUrl(String value) {
    this.cardscanUrl = value;
  }

  public boolean isSetCardscanUrl() {
    return cardscanUrl != null;
  }

  /**
   * Returns false for an unset field too. Call isSetEnableFacebookSharing to tell "unset" from
   * "off".
   */
  public boolean isEnableFacebookSharing() {
    return enableFacebookSharing;
  }

  public void setEnableFacebookSharing(boolean value) {
    // The flag is raised even when the value is false, so an explicit false is kept and sent.
    this.enableFacebookSharing = value;
    this.enableFacebookSharingIsSet = true;
  }

  public boolean isSetEnableFacebookSharing() {
    return enableFacebookSharingIsSet;
  }

  public boolean isEnableGiftSubscriptions() {
    return enableGiftSubscriptions;
  }

  public void setEnableGiftSubscriptions(boolean value) {
    this.enableGiftSubscriptions = value;
    this.enableGiftSubscriptionsIsSet = true;
  }

  public boolean isSetEnableGiftSubscriptions() {
    return enableGiftSubscriptionsIsSet;
  }

  public boolean isEnableSupportTickets() {
    return enableSupportTickets;
  }

  public void setEnableSupportTickets(boolean value) {
    this.enableSupportTickets = value;
    this.enableSupportTicketsIsSet = true;
  }

  public boolean isSetEnableSupportTickets() {
    return enableSupportTicketsIsSet;
  }

  public boolean isEnableSharedNotebooks() {
    return enableSharedNotebooks;
  }

  public void setEnableSharedNotebooks(boolean value) {
    this.enableSharedNotebooks = value;
    this.enableSharedNotebooksIsSet = true;
  }

  public boolean isSetEnableSharedNotebooks() {
    return enableSharedNotebooksIsSet;
  }

  public boolean isEnableSingleNoteSharing() {
    return enableSingleNoteSharing;
  }

  public void setEnableSingleNoteSharing(boolean value) {
    this.enableSingleNoteSharing = value;
    this.enableSingleNoteSharingIsSet = true;
  }

  public boolean isSetEnableSingleNoteSharing() {
    return enableSingleNoteSharingIsSet;
  }

  public boolean isEnableSponsoredAccounts() {
    return enableSponsoredAccounts;
  }

  public void setEnableSponsoredAccounts(boolean value) {
    this.enableSponsoredAccounts = value;
    this.enableSponsoredAccountsIsSet = true;
  }

  public boolean isSetEnableSponsoredAccounts() {
    return enableSponsoredAccountsIsSet;
  }

  public boolean isEnableTwitterSharing() {
    return enableTwitterSharing;
  }

  public void setEnableTwitterSharing(boolean value) {
    this.enableTwitterSharing = value;
    this.enableTwitterSharingIsSet = true;
  }

  public boolean isSetEnableTwitterSharing() {
    return enableTwitterSharingIsSet;
  }

  public boolean isIsShowENLogin() {
    return isShowENLogin;
  }

  public void setIsShowENLogin(boolean value) {
    // Like every boolean setter here, setting false still marks the field as set.
    this.isShowENLogin = value;
    this.isShowENLoginIsSet = true;
  }

  public boolean isSetIsShowENLogin() {
    return isShowENLoginIsSet;
  }

  public boolean isIsShowENRegister() {
    return isShowENRegister;
  }

  public void setIsShowENRegister(boolean value) {
    this.isShowENRegister = value;
    this.isShowENRegisterIsSet = true;
  }

  public boolean isSetIsShowENRegister() {
    return isShowENRegisterIsSet;
  }

  public boolean isIsShowYXLogin() {
    return isShowYXLogin;
  }

  public void setIsShowYXLogin(boolean value) {
    this.isShowYXLogin = value;
    this.isShowYXLoginIsSet = true;
  }

  public boolean isSetIsShowYXLogin() {
    return isShowYXLoginIsSet;
  }

  public LocalizedString getENLoginViewMsg() {
    return eNLoginViewMsg;
  }

  /**
   * Null unsets this message. Any non-null value is written as a nested struct under id 17.
   */
  public void setENLoginViewMsg(LocalizedString value) {
    this.eNLoginViewMsg = value;
  }

  public boolean isSetENLoginViewMsg() {
    return eNLoginViewMsg != null;
  }

  public LocalizedString getYXLoginViewMsg() {
    return yXLoginViewMsg;
  }

  public void setYXLoginViewMsg(LocalizedString value) {
    this.yXLoginViewMsg = value;
  }

  public boolean isSetYXLoginViewMsg() {
    return yXLoginViewMsg != null;
  }

  public LocalizedString getYXLoginENEntranceMsg() {
    return yXLoginENEntranceMsg;
  }

  public void setYXLoginENEntranceMsg(LocalizedString value) {
    this.yXLoginENEntranceMsg = value;
  }

  public boolean isSetYXLoginENEntranceMsg() {
    return yXLoginENEntranceMsg != null;
  }

  /** The message shown on the registration screen, already in the app's language. */
  public String getYXRegisterViewMsg() {
    return yXRegisterViewMsg;
  }

  public void setYXRegisterViewMsg(String value) {
    // Stored as given. Null leaves field 20 out of write.
    this.yXRegisterViewMsg = value;
  }

  public boolean isSetYXRegisterViewMsg() {
    return yXRegisterViewMsg != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // Reads field by field until the stop marker. Fields absent from the input keep what this
    // object held before, IsSet flags included, so reading into a used object does not clear it.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            serviceHost = in.readString();
          } else {
            // A field 1 of another type is skipped, with nesting capped at 64, leaving serviceHost
            // unchanged instead of failing the read. The other cases do the same.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            marketingUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            supportUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            accountEmailDomain = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            webUiUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            cardscanUrl = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 7:
          if (field.type == TType.BOOL) {
            // The value and its flag are set together. For example, id 7 arriving as false makes
            // isSetEnableFacebookSharing true and isEnableFacebookSharing false, and write sends
            // false back.
            enableFacebookSharing = in.readBool();
            enableFacebookSharingIsSet = true;
          } else {
            // A non-bool under id 7 leaves both the value and its flag as they were.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 8:
          if (field.type == TType.BOOL) {
            enableGiftSubscriptions = in.readBool();
            enableGiftSubscriptionsIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 9:
          if (field.type == TType.BOOL) {
            enableSupportTickets = in.readBool();
            enableSupportTicketsIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 10:
          if (field.type == TType.BOOL) {
            enableSharedNotebooks = in.readBool();
            enableSharedNotebooksIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 11:
          if (field.type == TType.BOOL) {
            enableSingleNoteSharing = in.readBool();
            enableSingleNoteSharingIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 12:
          if (field.type == TType.BOOL) {
            enableSponsoredAccounts = in.readBool();
            enableSponsoredAccountsIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 13:
          if (field.type == TType.BOOL) {
            enableTwitterSharing = in.readBool();
            enableTwitterSharingIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 14:
          if (field.type == TType.BOOL) {
            isShowENLogin = in.readBool();
            isShowENLoginIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 15:
          if (field.type == TType.BOOL) {
            isShowENRegister = in.readBool();
            isShowENRegisterIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 16:
          if (field.type == TType.BOOL) {
            isShowYXLogin = in.readBool();
            isShowYXLoginIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 17:
          if (field.type == TType.STRUCT) {
            // Each message is read into a fresh LocalizedString, which replaces any earlier one
            // rather than merging with it.
            eNLoginViewMsg = readStruct(new LocalizedString(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 18:
          if (field.type == TType.STRUCT) {
            yXLoginViewMsg = readStruct(new LocalizedString(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 19:
          if (field.type == TType.STRUCT) {
            yXLoginENEntranceMsg = readStruct(new LocalizedString(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 20:
          if (field.type == TType.STRING) {
            // Id 20 accepts only a string, unlike ids 17 to 19.
            yXRegisterViewMsg = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          // Ids outside 1 to 20 are skipped, so input with more fields than these still reads.
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Fields go out in id order, 1 to 20. Each string is sent only when it is non-null.
    if (serviceHost != null) {
      out.writeFieldBegin(SERVICEHOST_FIELD);
      out.writeString(serviceHost);
      out.writeFieldEnd();
    }
    if (marketingUrl != null) {
      out.writeFieldBegin(MARKETINGURL_FIELD);
      out.writeString(marketingUrl);
      out.writeFieldEnd();
    }
    if (supportUrl != null) {
      out.writeFieldBegin(SUPPORTURL_FIELD);
      out.writeString(supportUrl);
      out.writeFieldEnd();
    }
    if (accountEmailDomain != null) {
      out.writeFieldBegin(ACCOUNTEMAILDOMAIN_FIELD);
      out.writeString(accountEmailDomain);
      out.writeFieldEnd();
    }
    if (webUiUrl != null) {
      out.writeFieldBegin(WEBUIURL_FIELD);
      out.writeString(webUiUrl);
      out.writeFieldEnd();
    }
    if (cardscanUrl != null) {
      out.writeFieldBegin(CARDSCANURL_FIELD);
      out.writeString(cardscanUrl);
      out.writeFieldEnd();
    }
    // Booleans are written by their flag, not their value. After setEnableFacebookSharing(false),
    // field 7 goes out as false, while an object whose field 7 was never set writes nothing for
    // it.
    if (enableFacebookSharingIsSet) {
      out.writeFieldBegin(ENABLEFACEBOOKSHARING_FIELD);
      out.writeBool(enableFacebookSharing);
      out.writeFieldEnd();
    }
    if (enableGiftSubscriptionsIsSet) {
      out.writeFieldBegin(ENABLEGIFTSUBSCRIPTIONS_FIELD);
      out.writeBool(enableGiftSubscriptions);
      out.writeFieldEnd();
    }
    if (enableSupportTicketsIsSet) {
      out.writeFieldBegin(ENABLESUPPORTTICKETS_FIELD);
      out.writeBool(enableSupportTickets);
      out.writeFieldEnd();
    }
    if (enableSharedNotebooksIsSet) {
      out.writeFieldBegin(ENABLESHAREDNOTEBOOKS_FIELD);
      out.writeBool(enableSharedNotebooks);
      out.writeFieldEnd();
    }
    if (enableSingleNoteSharingIsSet) {
      out.writeFieldBegin(ENABLESINGLENOTESHARING_FIELD);
      out.writeBool(enableSingleNoteSharing);
      out.writeFieldEnd();
    }
    if (enableSponsoredAccountsIsSet) {
      out.writeFieldBegin(ENABLESPONSOREDACCOUNTS_FIELD);
      out.writeBool(enableSponsoredAccounts);
      out.writeFieldEnd();
    }
    if (enableTwitterSharingIsSet) {
      out.writeFieldBegin(ENABLETWITTERSHARING_FIELD);
      out.writeBool(enableTwitterSharing);
      out.writeFieldEnd();
    }
    if (isShowENLoginIsSet) {
      out.writeFieldBegin(ISSHOWENLOGIN_FIELD);
      out.writeBool(isShowENLogin);
      out.writeFieldEnd();
    }
    if (isShowENRegisterIsSet) {
      out.writeFieldBegin(ISSHOWENREGISTER_FIELD);
      out.writeBool(isShowENRegister);
      out.writeFieldEnd();
    }
    if (isShowYXLoginIsSet) {
      out.writeFieldBegin(ISSHOWYXLOGIN_FIELD);
      out.writeBool(isShowYXLogin);
      out.writeFieldEnd();
    }
    // Each nested message writes its own fields and its own stop marker inside this field.
    if (eNLoginViewMsg != null) {
      out.writeFieldBegin(ENLOGINVIEWMSG_FIELD);
      eNLoginViewMsg.write(out);
      out.writeFieldEnd();
    }
    if (yXLoginViewMsg != null) {
      out.writeFieldBegin(YXLOGINVIEWMSG_FIELD);
      yXLoginViewMsg.write(out);
      out.writeFieldEnd();
    }
    if (yXLoginENEntranceMsg != null) {
      out.writeFieldBegin(YXLOGINENENTRANCEMSG_FIELD);
      yXLoginENEntranceMsg.write(out);
      out.writeFieldEnd();
    }
    // Field 20 goes out last, as a plain string after the three structs.
    if (yXRegisterViewMsg != null) {
      out.writeFieldBegin(YXREGISTERVIEWMSG_FIELD);
      out.writeString(yXRegisterViewMsg);
      out.writeFieldEnd();
    }
    // The stop marker is always written. An object with nothing set writes only this marker.
    out.writeFieldStop();
  }

  /**
   * Reads a nested struct into the instance it is given and returns it, so fields 17 to 19 can be
   * assigned in one expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
