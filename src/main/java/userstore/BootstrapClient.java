package userstore;

import app.auth.ShareRecord;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import edam.BootstrapInfo;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import notestore.ThriftClient;

/**
 * Client of the user store: version check, bootstrap profiles, login (password, token, two
 * factor), token refresh and the user's data and URLs (calls as described in
 * {@link ThriftClient}).
 */
public class BootstrapClient extends ThriftClient {

  public BootstrapClient(TProtocol prot) {
    super(prot);
  }

  public BootstrapClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  /** Whether the service accepts a client of this protocol version. */
  public boolean checkVersion(String clientName, short majorVersion, short minorVersion)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    Boolean accepted = call("checkVersion", Boolean.FALSE, clientName, (int) majorVersion,
        (int) minorVersion);
    return accepted != null && accepted;
  }

  public BootstrapInfo getBootstrapInfo(String locale)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getBootstrapInfo", new BootstrapInfo(), locale);
  }

  /** The bootstrap profiles of the China service. */
  public BootstrapInfo getYxBootstrapInfo(String locale)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getYxBootstrapInfo", new BootstrapInfo(), locale);
  }

  public AuthenticationResult authenticate(AuthenticationParameters parameters)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("authenticate", new AuthenticationResult(), parameters);
  }

  /** Login with a token from another sign-in (WeChat, phone, partner). */
  public AuthenticationResult authenticateWithToken(String token)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("authenticateWithToken", new AuthenticationResult(), token);
  }

  public AuthenticationResult completeTwoFactorAuthentication(String authToken, String oneTimeCode,
      String deviceIdentifier, String deviceDescription)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("completeTwoFactorAuthentication", new AuthenticationResult(), authToken,
        oneTimeCode, deviceIdentifier, deviceDescription);
  }

  public AuthenticationResult refreshAuthentication(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("refreshAuthentication", new AuthenticationResult(), authToken);
  }

  public ShareRecord getUser(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getUser", new ShareRecord(), authToken);
  }

  /** The user's subscription (paid level, renewal and expiry). */
  public app.auth.SubscriptionStatus getSubscriptionInfo(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getSubscriptionInfo", new app.auth.SubscriptionStatus(), authToken);
  }

  /** How the user name or e-mail of the request can sign in, and the identities found for it. */
  public identity.EmailCheckResult checkEmail(edam.EmailCheckRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("checkEmail", new identity.EmailCheckResult(), request);
  }

  /** Signs the user in to their business: a token for the business note store. */
  public AuthenticationResult authenticateToBusiness(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("authenticateToBusiness", new AuthenticationResult(), authToken);
  }

  /** Revokes the auth token on the service (later calls with it fail as unauthenticated). */
  public void revokeToken(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("revokeToken", null, authToken);
  }

  /** Registers this device's push registration id; the answer carries the shared secret. */
  public PushRegistration registerDevice(String authToken, PushRegistration registration)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("registerDevice", new PushRegistration(), authToken, registration);
  }

  /** Removes this device's push registration. */
  public void unregisterDevice(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("unregisterDevice", null, authToken);
  }

  public UserUrls getUserUrls(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getUserUrls", new UserUrls(), authToken);
  }

  public SyncState getPublicUserInfo(String username)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getPublicUserInfo", new SyncState(), username);
  }

  /** The profiles of the business's users (those of userIds; all when userIds is null). */
  public java.util.List<app.auth.UserProfile> getUserProfiles(String authToken, java.util.List<Integer> userIds)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getUserProfiles", listOf(app.auth.UserProfile::new), authToken, userIds);
  }

  /** The limits (mail, note and resource sizes, counts, upload) of one service level. */
  public model.AccountLimitValues getAccountLimits(app.auth.ServiceLevel serviceLevel)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getAccountLimits", new model.AccountLimitValues(), serviceLevel.getValue());
  }

  /**
   * The marketing (promotion) cards for this client: the service answers with a JSON array of
   * cards (backGroundColor, dueDate, pageBannerUrl, pageBannerX2Url, url, eventLabel, pid and the
   * darkMode* variants); an empty answer gives an empty list.
   */
  public java.util.List<model.PromotionItem> getMarketingCards(marketing.CardRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException,
      org.json.JSONException {
    String json = call("getMarketingCards", "", request);
    return parsePromotionItems(json);
  }

  /**
   * The marketing promotion list for this device and app version: the same JSON answer as
   * {@link #getMarketingCards}; an answer that is not such a list fails as a protocol error.
   */
  public java.util.List<model.PromotionItem> getMarketingPromotions(
      marketing.PromotionListRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    String json = call("getMarketingPromotions", "", request);
    try {
      return parsePromotionItems(json);
    } catch (org.json.JSONException e) {
      throw new TException("getMarketingPromotions: unreadable answer", e);
    }
  }

  /**
   * Expunges the user's account, confirmed by the verification code the user received; true when
   * the service removed it.
   */
  public boolean dralaLio(String authToken, String verifyCode)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    Boolean done = call("dralaLio", Boolean.FALSE, authToken, verifyCode);
    return done != null && done;
  }

  private static java.util.List<model.PromotionItem> parsePromotionItems(String json)
      throws org.json.JSONException {
    java.util.List<model.PromotionItem> cards = new java.util.ArrayList<>();
    if (json == null || json.trim().isEmpty()) {
      return cards;
    }
    org.json.JSONArray array = new org.json.JSONArray(json);
    for (int i = 0; i < array.length(); i++) {
      org.json.JSONObject o = array.getJSONObject(i);
      model.PromotionItem item = new model.PromotionItem();
      item.setBackGroundColor(o.optString("backGroundColor", null));
      item.setDueDate(o.optString("dueDate", null));
      item.setPageBannerUrl(o.optString("pageBannerUrl", null));
      item.setPageBannerX2Url(o.optString("pageBannerX2Url", null));
      item.setUrl(o.optString("url", null));
      item.setEventLabel(o.optString("eventLabel", null));
      item.setPid(o.optInt("pid", 0));
      item.setDarkModePageBannerUrl(o.optString("darkModePageBannerUrl", null));
      item.setDarkModePageBannerX2Url(o.optString("darkModePageBannerX2Url", null));
      item.setDarkModebackGroundColor(o.optString("darkModebackGroundColor", null));
      cards.add(item);
    }
    return cards;
  }

  /**
   * Checks the one-time code the user typed against the session it was sent in (request's
   * sessionId and code); true when the service accepts it for this account's bound phone.
   */
  public boolean verifyOneTimePassword(String authToken, identity.TemplateGalleryState request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    Boolean ok = call("verifyOneTimePassword", Boolean.FALSE, authToken, request);
    return ok != null && ok;
  }

  /** Exchanges an account auth token for a short-lived session token. */
  public String createSessionAuthenticationToken(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createSessionAuthenticationToken", "", authToken);
  }
}
