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
}
