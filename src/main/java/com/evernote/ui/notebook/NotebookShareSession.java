/*
 * Wraps the note store connection and authentication used to share one notebook. That notebook may
 * be a linked notebook, reached through its own session. The constructor resolves which guid and
 * session to use. For a linked notebook the given guid is kept as linkedGuid, the link info is
 * loaded or re-linked, and the session and notebook guid switch to the linked notebook's. Remote
 * calls then pass the resolved session's authentication token, local lookups go through the
 * account's notebook helper, and close or cancelSync shuts the connection down.
 */
package com.evernote.ui.notebook;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.auth.NoteRefStruct;
import app.auth.ContactType;
import app.auth.UserIdentity;
import sharing.BitmapTransformer2;
import app.thrift.messages.SharedNotebookDetails;

import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.NoteStoreConnection;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.provider.ProviderQueries;

import logging.Logger2;

public class NotebookShareSession
{
  public static final int NOT_SET = 0;
  private final BaseAccount account;
  private Context context;
  /**
   * The guid passed in for a linked notebook; it stays null for a notebook that is not linked.
   */
  private String linkedGuid = null;
  private boolean isLinked = false;
  private BaseSession session = null;
  /**
   * After construction, for a linked notebook this holds the linked notebook's guid, not the one
   * the caller passed.
   */
  private String notebookGuid = null;
  private NoteStoreConnection syncConnection = null;

  static
  {
    String simpleName = NotebookShareSession.class.getSimpleName();
    new Logger2(simpleName, null);
  }
  
  /**
   * Passes no link info, so a linked notebook's info is looked up through the notebook helper.
   */
  public NotebookShareSession(Context paramContext, BaseAccount paramAccount, String paramString, boolean paramBoolean)
    throws Exception
  {
    this(paramContext, paramAccount, paramString, paramBoolean, null);
  }
  
  public NotebookShareSession(Context paramContext, BaseAccount paramAccount, String paramString, boolean paramBoolean, LinkedNotebookInfo paramLinkedNotebookInfo)
    throws Exception
  {
    notebookGuid = paramString;
    account = paramAccount;
    isLinked = paramBoolean;
    context = paramContext;
    // The account's own session is used first; for a linked notebook it is replaced below.
    EvernoteSession localSession = EvernoteService.getSession2(paramContext, paramAccount.getInfo());
    session = localSession;
    if (isLinked)
    {
      linkedGuid = notebookGuid;
      // Without given info, the stored link info is used. Given info is re-linked first, and the
      // returned linked notebook replaces the one it held.
      if (paramLinkedNotebookInfo == null) {
        paramLinkedNotebookInfo = account.getNotebookHelper().getLinkedNotebookLinkInfo(notebookGuid);
      } else {
        paramLinkedNotebookInfo.linkedNotebook = localSession.linkSharedNotebook(paramLinkedNotebookInfo.linkedNotebook);
      }
      // The cast holds because session still contains the EvernoteSession fetched above.
      session = ((EvernoteSession)session).getLinkedNotebookSession(context, paramLinkedNotebookInfo.linkedNotebook);
      notebookGuid = paramLinkedNotebookInfo.linkedNotebookGuid;
    }
    // Taken from the final session, so a linked notebook's calls go through the linked notebook's
    // connection.
    syncConnection = session.getSyncConnection();
  }
  
  @WorkerThread
  public void cancelSync()
  {
    // A null connection is tolerated, and then nothing is shut down.
    ClientHolder localClientHolder = syncConnection;
    if (localClientHolder != null) {
      localClientHolder.shutdown();
    }
  }
  
  /**
   * Sends the given request as is; unlike share, it does not stamp the notebook guid.
   */
  public app.thrift.messages.ShareUpdateResult getRestrictions(BitmapTransformer2 paramBitmapTransformer2)
    throws Exception
  {
    return syncConnection.getClient().createOrUpdateShares(session.getAuthenticationToken(), paramBitmapTransformer2);
  }
  
  /**
   * Shares this notebook as the request says (privilege, and a message thread or contacts as
   * recipients); the request is stamped with this session's notebook guid.
   */
  public void share(BitmapTransformer2 request)
    throws Exception
  {
    request.setNotebookGuid(notebookGuid);
    syncConnection.getClient().createOrUpdateShares(session.getAuthenticationToken(), request);
  }
  
  public int getNoteCount()
  {
    // Counts notes for the resolved guid together with the linked flag.
    return account.getNotebookHelper().countNotes(notebookGuid, isLinked, true);
  }
  
  public NoteRefStruct getNotebook()
    throws Exception
  {
    return syncConnection.getClient().getNotebook(session.getAuthenticationToken(), notebookGuid);
  }
  
  /** The notebook's pending invitations and memberships. */
  public SharedNotebookDetails getNotebookShares()
    throws Exception
  {
    return syncConnection.getClient().getNotebookShares(session.getAuthenticationToken(), notebookGuid);
  }

  /**
   * Same call and result as getNotebookShares.
   */
  public SharedNotebookDetails getShareRelationships()
    throws Exception
  {
    return getNotebookShares();
  }

  /** Ends the session: shuts its connection down. */
  public void close()
  {
    // The session holds nothing else to release.
    cancelSync();
  }
  
  /**
   * Builds a contact search from the recipient identity: a user id becomes an EVERNOTE search on
   * its string form, an email becomes an EMAIL search, and an identity id is resolved through the
   * identities table. A null query, as for any other identity type, gives a null name.
   */
  public String getRecipientName(app.thrift.messages.Invitation paramInvitation)
  {
    UserIdentity localIdentity = paramInvitation.getRecipientUserIdentity();
    ContactNameUtil.SearchQuery localQuery;
    switch (localIdentity.getType())
    {
    case EVERNOTE_USERID: 
      localQuery = new ContactNameUtil.SearchQuery(String.valueOf(localIdentity.getLongIdentifier()), ContactType.EVERNOTE);
      break;
    case EMAIL: 
      localQuery = new ContactNameUtil.SearchQuery(localIdentity.getStringIdentifier(), ContactType.EMAIL);
      break;
    case IDENTITYID: 
      // Reads the contact id and contact type for the identity id, and RecipientCursorConverter
      // turns the first row into the search.
      localQuery = (ContactNameUtil.SearchQuery) ProviderQueries.query("identities").select("contact_id", "contact_type").whereEquals("identity_id", localIdentity.getLongIdentifier()).execute(account).firstOrNull(new RecipientCursorConverter(this));
      break;
    default: 
      localQuery = null;
      break;
    }
    if (localQuery == null) {
      return null;
    }
    return account.contactNameUtil().getDisplayNameFor(localQuery);
  }
  
  public String getRecipientNameFromUserId(app.thrift.messages.UserMembership paramMembership)
  {
    return account.contactNameUtil().getNameForId(paramMembership.getRecipientUserId());
  }
  
  public boolean isSyncEnabled()
  {
    // True unless the helper reports the resolved notebook as being in no-sync mode.
    return !account.getNotebookHelper().isNoneSyncMode(notebookGuid);
  }
  
  public boolean hasLinkedFlag()
  {
    return isLinked;
  }
  
  public boolean hasLinkedNotebookStored()
  {
    // Uses linkedGuid, the caller's guid, which is null for a session that is not linked.
    return account.getNotebookHelper().linkedNotebookExists(linkedGuid);
  }
  
  public app.thrift.messages.MembershipResult inviteRecipients(app.thrift.messages.NotebookRef paramShareRequest)
    throws Exception
  {
    // Stamps the resolved guid and makes the same service call as manageNotebookShares.
    paramShareRequest.setNotebookGuid(notebookGuid);
    return syncConnection.getClient().manageNotebookShares(session.getAuthenticationToken(), paramShareRequest);
  }
  
  public void updateRestrictions(boolean paramBoolean)
    throws Exception
  {
    syncConnection.getClient().updateRestrictions(session.getAuthenticationToken(), notebookGuid, paramBoolean);
  }
  
  /**
   * Sends the membership changes of {@code notebookRef} (unshares, invitations to create or update,
   * memberships to update) for this session's notebook; the ref is stamped with the notebook guid.
   * The result lists the changes that failed.
   */
  public app.thrift.messages.MembershipResult manageNotebookShares(app.thrift.messages.NotebookRef notebookRef)
    throws Exception
  {
    notebookRef.setNotebookGuid(notebookGuid);
    return syncConnection.getClient().manageNotebookShares(session.getAuthenticationToken(), notebookRef);
  }

  /**
   * Sends the struct as given without stamping a guid and returns the service's int result.
   */
  public int updateNotebook(NoteRefStruct paramNoteRefStruct)
    throws Exception
  {
    return syncConnection.getClient().updateNotebook(session.getAuthenticationToken(), paramNoteRefStruct);
  }
}
