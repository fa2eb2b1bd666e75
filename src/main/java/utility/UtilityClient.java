package utility;

import app.auth.Note;
import app.auth.Resource2;
import app.auth.TokenRequest;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import notestore.ThriftClient;

/**
 * Client of the utility service: e-mail confirmation, OpenID links, ENEX import, workspaces and
 * other account services (calls as described in {@link ThriftClient}).
 */
public class UtilityClient extends ThriftClient {

  public UtilityClient(TProtocol prot) {
    super(prot);
  }

  public UtilityClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  public void confirmEmail(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("confirmEmail", null, authToken);
  }

  public void sendVerificationEmail(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("sendVerificationEmail", null, authToken);
  }

  /** Links the OpenID (e.g. Google) identity of the token request to the user. */
  public void associateOpenId(String authToken, TokenRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("associateOpenId", null, authToken, request);
  }

  public void dissociateOpenId(String authToken, TokenRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("dissociateOpenId", null, authToken, request);
  }

  public void importNotesFromEnex(String authToken, String notebookGuid, String enexFilePath,
      boolean createNotebooks, boolean createResources, boolean createTagsAsContext)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("importNotesFromEnex", null, authToken, notebookGuid, enexFilePath, createNotebooks,
        createResources, createTagsAsContext);
  }

  public void leaveWorkspace(String authToken, String workspaceGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("leaveWorkspace", null, authToken, workspaceGuid);
  }

  /** When the user's business-card scanning allowance ends (ms since the epoch). */
  public long getUserCardScanningEndDate(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getUserCardScanningEndDate", 0L, authToken);
  }

  /** The requested preference values as a JSON object (key to value). */
  /** Whether (and how) the tier selection dialog should be offered to the user. */
  public app.tsd.SpaceRepository getTsdEligibility(String authToken, TsdEligibilityRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getTsdEligibility", new app.tsd.SpaceRepository(), authToken, request);
  }

  public String getPreferences(String authToken, KeysRequest keys)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getPreferences", "", authToken, keys);
  }

  /** Adds the resource to its note; returns the updated note. */
  public Note addResource(String authToken, Resource2 resource)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("addResource", new Note(), authToken, resource);
  }

  public void sendAppFeedback(String authToken, model.AppFeedback feedback)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("sendAppFeedback", null, authToken, feedback);
  }

  /** The state of the named promotions for the user. */
  public java.util.List<model.PromotionStatus> getPromotionStatus(String authToken,
      java.util.List<String> promotionIds)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getPromotionStatus", listOf(model.PromotionStatus::new), authToken, promotionIds);
  }

  /** Records that the promotions were shown; returns their new state. */
  public java.util.List<model.PromotionStatus> promotionsShown(String authToken,
      java.util.List<String> promotionIds)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("promotionsShown", listOf(model.PromotionStatus::new), authToken, promotionIds);
  }

  public void setRelatedContentSourceActivated(String authToken, String sourceId, boolean activated)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("setRelatedContentSourceActivated", null, authToken, sourceId, activated);
  }

  public java.util.List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(
      String authToken) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getRelatedContentSourcePreferences", listOf(RelatedContentSourcePreference::new),
        authToken);
  }

  public space.Workspace createWorkspace(String authToken, space.Workspace workspace)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createWorkspace", new space.Workspace(), authToken, workspace);
  }

  public space.Workspace updateWorkspace(String authToken, space.Workspace workspace)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateWorkspace", new space.Workspace(), authToken, workspace);
  }

  public void sendMarketingEmail(String authToken, MarketingEmailRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("sendMarketingEmail", null, authToken, request);
  }

  public void fileSupportTicket(String authToken, app.tsd.ReportRequest reportRequest)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("fileSupportTicket", null, authToken, reportRequest);
  }

  /** Stores a third-party OAuth credential for the user; returns it as stored. */
  public oauth.OAuthCredential setOAuthCredential(String authToken, oauth.OAuthCredential credential)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("setOAuthCredential", new oauth.OAuthCredential(), authToken, credential);
  }

  /** The stored OAuth credential of the service with the given id. */
  public oauth.OAuthCredential getOAuthCredential(String authToken, short serviceId)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getOAuthCredential", new oauth.OAuthCredential(), authToken, serviceId);
  }

  public void deleteOAuthCredential(String authToken, short serviceId)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("deleteOAuthCredential", null, authToken, serviceId);
  }

  /** A Google OAuth credential of the user limited to the requested scope. */
  public oauth.OAuthCredential getScopedGoogleOAuthCredential(String authToken, String scope)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getScopedGoogleOAuthCredential", new oauth.OAuthCredential(), authToken, scope);
  }

  public void setUserFullName(String authToken, String fullName)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("setUserFullName", null, authToken, fullName);
  }

  public void setUserProfilePhoto(String authToken, byte[] photo)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("setUserProfilePhoto", null, authToken, photo);
  }

  public void moveNotebookToAccount(String authToken, String notebookGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("moveNotebookToAccount", null, authToken, notebookGuid);
  }

  /** Whether each of the features is available to the user. */
  public java.util.List<FeatureAvailability> checkFeatures(String authToken,
      java.util.List<com.evernote.util.FeatureFlags.Feature> features)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("checkFeatures", listOf(FeatureAvailability::new), authToken, features);
  }

  /** The values of the configuration keys as one JSON object (key to value). */
  public String getConfigValues(String authToken, ConfigKeys keys)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getConfigValues", "", authToken, keys);
  }

  public Note createNote(String authToken, Note note, NoteCreateOptions options)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createNote", new Note(), authToken, note, options);
  }

  /** Updates a note written in the rich-text editor if its update sequence number still matches. */
  public notestore.NoteUpdateResult updateRteNoteIfUsnMatches(String authToken, Note note,
      RteUpdateOptions options)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateRteNoteIfUsnMatches", new notestore.NoteUpdateResult(), authToken, note,
        options);
  }
}
