package notestore;

import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NoteRefStruct;
import app.auth.Resource2;
import app.auth.SharedNotebook;
import app.thrift.messages.SessionInfo;
import app.auth.Tag;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import errors.AlreadyLinkedException;
import userstore.AuthenticationResult;
import errors.AuthException;
import errors.ServiceException;

import java.util.List;

/**
 * Client of the note store service (calls as described in {@link ThriftClient}).
 */
public class NoteStoreClient extends ThriftClient implements NoteStoreIface {

  public NoteStoreClient(TProtocol prot) {
    super(prot);
  }

  public NoteStoreClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  // ---------------------------------------------------------------- notes

  public Note getNote(String authToken, String guid, boolean withContent,
      boolean withResourcesData, boolean withResourcesRecognition,
      boolean withResourcesAlternateData) throws ServiceException, AuthException,
      AlreadyLinkedException, TException {
    return call("getNote", new Note(), authToken, guid, withContent, withResourcesData,
        withResourcesRecognition, withResourcesAlternateData);
  }

  /** The parts of a note's content that the spec asks for (e.g. its rich-text editor content). */
  public edam.EnhancedNoteContent getEnhancedNoteContent(String authToken,
      app.auth.EnhancedNoteContentSpec spec) throws ServiceException, AuthException,
      AlreadyLinkedException, TException {
    return call("getEnhancedNoteContent", new edam.EnhancedNoteContent(), authToken, spec);
  }

  /** Changes one of the user's settings (e.g. the timezone or the reminder e-mail choice). */
  public void updateUserSetting(String authToken, app.thrift.messages.UserSetting setting,
      String value) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("updateUserSetting", null, authToken, setting.getValue(), value);
  }

  /** Text snippets (at most maxSnippetLength characters) of the notes, by note guid. */
  public java.util.Map<String, String> getNoteSnippets(String authToken, List<String> noteGuids,
      int maxSnippetLength) throws ServiceException, AuthException, AlreadyLinkedException,
      TException {
    return call("getNoteSnippets", new java.util.HashMap<String, String>(), authToken, noteGuids,
        maxSnippetLength);
  }

  /** Sends a client log record (e.g. a search record) to the service. */
  public void sendLogRequest(String authToken, model.LogRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("sendLogRequest", null, authToken, request);
  }

  /** Notes and related content (articles, profiles) related to a note or a text. */
  public RelatedResult findRelated(String authToken, RelatedQuery query,
      RelatedResultSpec resultSpec) throws ServiceException, AuthException,
      AlreadyLinkedException, TException {
    return call("findRelated", new RelatedResult(), authToken, query, resultSpec);
  }

  public Note createNote(String authToken, Note note)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createNote", new Note(), authToken, note);
  }

  public Note createNoteForCOS(String authToken, Note note)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createNoteForCOS", new Note(), authToken, note);
  }

  public Note updateNote(String authToken, Note note)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateNote", new Note(), authToken, note);
  }

  public Note copyNote(String authToken, String noteGuid, String toNotebookGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("copyNote", new Note(), authToken, noteGuid, toNotebookGuid);
  }

  public int expungeNote(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeNote", 0, authToken, guid);
  }

  public int expungeNotes(String authToken, List<String> guids)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeNotes", 0, authToken, guids);
  }

  public int expungeInactiveNotes(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeInactiveNotes", 0, authToken);
  }

  public String shareNote(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("shareNote", "", authToken, guid);
  }

  public void stopSharingNote(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("stopSharingNote", null, authToken, guid);
  }

  public String getResourceApplicationDataEntry(String authToken, String guid, String key)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getResourceApplicationDataEntry", "", authToken, guid, key);
  }

  public String getResourceSearchText(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getResourceSearchText", "", authToken, guid);
  }

  public byte[] getResourceRecognition(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getResourceRecognition", new byte[0], authToken, guid);
  }

  /** The note's resource with the given content hash. */
  public Resource2 getResource(String authToken, String noteGuid, byte[] contentHash,
      boolean withData, boolean withRecognition, boolean withAlternateData)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getResource", new Resource2(), authToken, noteGuid, contentHash, withData,
        withRecognition, withAlternateData);
  }

  public AuthenticationResult authenticateToSharedNote(String noteGuid, String noteKey,
      String authToken) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("authenticateToSharedNote", new AuthenticationResult(), noteGuid, noteKey,
        authToken);
  }

  // ---------------------------------------------------------------- notebooks and tags

  public AuthenticationResult authenticateToSharedNotebook(String shareKeyOrGlobalId,
      String authToken) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("authenticateToSharedNotebook", new AuthenticationResult(), shareKeyOrGlobalId,
        authToken);
  }

  public SharedNotebook getSharedNotebookByAuth(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getSharedNotebookByAuth", new SharedNotebook(), authToken);
  }

  public NoteRefStruct getPublicNotebook(int userId, String publicUri)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getPublicNotebook", new NoteRefStruct(), userId, publicUri);
  }

  public NoteRefStruct getNotebook(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getNotebook", new NoteRefStruct(), authToken, guid);
  }

  public NoteRefStruct getDefaultNotebook(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getDefaultNotebook", new NoteRefStruct(), authToken);
  }

  public NoteRefStruct createNotebook(String authToken, NoteRefStruct notebook)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createNotebook", new NoteRefStruct(), authToken, notebook);
  }

  public Tag getTag(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getTag", new Tag(), authToken, guid);
  }

  public Tag createTag(String authToken, Tag tag)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createTag", new Tag(), authToken, tag);
  }

  public int updateTag(String authToken, Tag tag)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateTag", 0, authToken, tag);
  }

  public int expungeTag(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeTag", 0, authToken, guid);
  }

  public List<LinkedNotebook> listLinkedNotebooks(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("listLinkedNotebooks", listOf(LinkedNotebook::new), authToken);
  }

  public LinkedNotebook createLinkedNotebook(String authToken, LinkedNotebook linkedNotebook)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createLinkedNotebook", new LinkedNotebook(), authToken, linkedNotebook);
  }

  public int expungeLinkedNotebook(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeLinkedNotebook", 0, authToken, guid);
  }

  // ---------------------------------------------------------------- sync

  public SyncState getSyncStateWithMetrics(String authToken, SessionInfo clientMetrics)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getSyncStateWithMetrics", new SyncState(), authToken, clientMetrics);
  }

  public SyncState getSyncState(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getSyncState", new SyncState(), authToken);
  }

  /** What changed on the service after afterUSN (at most maxEntries objects), as the filter asks. */
  public app.thrift.messages.SyncChunk getFilteredSyncChunk(String authToken, int afterUSN,
      int maxEntries, messages.ChunkFilter filter)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getFilteredSyncChunk", new app.thrift.messages.SyncChunk(), authToken, afterUSN,
        maxEntries, filter);
  }

  /**
   * The server's time zones matching the given one (id, raw offset, DST savings and, when set,
   * the next DST transitions); at most maxResults, best match first.
   */
  public List<app.thrift.messages.TimezoneEntry> findTimeZones(String authToken,
      app.thrift.messages.TimeZoneInfo timeZoneInfo, int maxResults)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findTimeZones", listOf(app.thrift.messages.TimezoneEntry::new), authToken,
        timeZoneInfo, maxResults);
  }

  // ---------------------------------------------------------------- single note shares

  /** The current shares of a note. */
  public NoteShares getNoteShares(String authToken, String noteGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getNoteShares", new NoteShares(), authToken, noteGuid);
  }

  /** Shares a note as the spec says; returns the shares that were created or updated. */
  public List<types.NoteShare> createOrUpdateSharedNotes(String authToken, SharedNoteSpec spec)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createOrUpdateSharedNotes", listOf(types.NoteShare::new), authToken, spec);
  }

  /** Changes or ends shares of a note; returns the resulting shares. */
  public NoteDetails manageNoteShares(String authToken, NoteDetailsRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("manageNoteShares", new NoteDetails(), authToken, request);
  }

  /** Ends every share of the note. */
  public void stopSharingNoteWithRecipients(String authToken, String noteGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("stopSharingNoteWithRecipients", null, authToken, noteGuid);
  }

  /** Contacts of the user whose names start with the query's prefix. */
  public List<app.auth.Contact2> findContacts(String authToken, ContactQuery query)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findContacts", listOf(app.auth.Contact2::new), authToken, query);
  }

  // ---------------------------------------------------------------- search

  /** Notes that match the filter, from offset on, at most maxNotes of them. */
  public NoteList findNotes(String authToken, app.thrift.messages.NoteFilter filter, int offset,
      int maxNotes) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findNotes", new NoteList(), authToken, filter, offset, maxNotes);
  }

  /** Metadata (the fields the spec asks for) of the notes that match the filter. */
  public app.thrift.messages.NoteListResponse findNotesMetadata(String authToken,
      app.thrift.messages.NoteFilter filter, int offset, int maxNotes, NotesMetadataSpec spec)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findNotesMetadata", new app.thrift.messages.NoteListResponse(), authToken, filter,
        offset, maxNotes, spec);
  }

  /** How many notes match the filter in each notebook (with the trash when withTrash is set). */
  public NoteCounts findNoteCounts(String authToken, app.thrift.messages.NoteFilter filter,
      boolean withTrash) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findNoteCounts", new NoteCounts(), authToken, filter, withTrash);
  }

  /** Type-ahead suggestions for the query's prefix. */
  public app.thrift.messages.SearchSuggestionsResponse findSearchSuggestions(String authToken,
      SearchSuggestionsQuery query, SearchSuggestionsSpec spec)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("findSearchSuggestions", new app.thrift.messages.SearchSuggestionsResponse(),
        authToken, query, spec);
  }

  // ---------------------------------------------------------------- more notes and notebooks

  /** E-mails a note as the parameters say (recipients, subject, message). */
  public void emailNote(String authToken, app.thrift.messages.RequestParameters parameters)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("emailNote", null, authToken, parameters);
  }

  /** Updates the note only if the service still holds it at the note's update sequence number. */
  public NoteUpdateResult updateNoteIfUsnMatches(String authToken, Note note)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateNoteIfUsnMatches", new NoteUpdateResult(), authToken, note);
  }

  /** The business notebook that belongs to the user (the one the business made for them). */
  public NoteRefStruct getUserNotebook(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getUserNotebook", new NoteRefStruct(), authToken);
  }

  /** Updates a notebook; returns the new update sequence number. */
  public int updateNotebook(String authToken, NoteRefStruct notebook)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updateNotebook", 0, authToken, notebook);
  }

  /** Removes a notebook (its notes go to the trash of the default notebook); returns the new update sequence number. */
  public int expungeNotebook(String authToken, String guid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("expungeNotebook", 0, authToken, guid);
  }

  /** Turns the restrictions of a shared notebook on or off. */
  public void updateRestrictions(String authToken, String notebookGuid, boolean restricted)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    call("updateRestrictions", null, authToken, notebookGuid, restricted);
  }

  /** A note with the parts the spec asks for (content, resources, ...). */
  public Note getNoteWithResultSpec(String authToken, String guid,
      app.thrift.messages.NoteResultSpec resultSpec)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getNoteWithResultSpec", new Note(), authToken, guid, resultSpec);
  }

  // ---------------------------------------------------------------- note edit locks

  /** Who holds the edit lock of the note now. */
  public app.thrift.messages.SyvoTroStatus getSyvoTroStatus(String authToken, String noteGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getSyvoTroStatus", new app.thrift.messages.SyvoTroStatus(), authToken, noteGuid);
  }

  /** Takes the edit lock of the note; the answer says who holds it afterwards. */
  public app.thrift.messages.SyvoTroStatus acquireSyvoTro(String authToken, String noteGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("acquireSyvoTro", new app.thrift.messages.SyvoTroStatus(), authToken, noteGuid);
  }

  /** Gives the edit lock of the note back. */
  public app.thrift.messages.SyvoTroStatus releaseSyvoTro(String authToken, String noteGuid)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("releaseSyvoTro", new app.thrift.messages.SyvoTroStatus(), authToken, noteGuid);
  }

  /** The shares of a notebook (who it is shared with, and the pending invitations). */
  public app.thrift.messages.SharedNotebookDetails getNotebookShares(String authToken,
      String notebookGuid) throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getNotebookShares", new app.thrift.messages.SharedNotebookDetails(), authToken,
        notebookGuid);
  }

  /** Shares a notebook as the request says (recipients or thread, privilege); the answer lists what failed. */
  public app.thrift.messages.ShareUpdateResult createOrUpdateShares(String authToken,
      sharing.BitmapTransformer2 request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("createOrUpdateShares", new app.thrift.messages.ShareUpdateResult(), authToken, request);
  }

  /**
   * Changes who a notebook is shared with (the ref's unshares, invitations to create or update and
   * memberships to update); the answer lists the changes that failed.
   */
  public app.thrift.messages.MembershipResult manageNotebookShares(String authToken,
      app.thrift.messages.NotebookRef ref)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("manageNotebookShares", new app.thrift.messages.MembershipResult(), authToken, ref);
  }

  /** Changes a note's shares (privileges of memberships/invitations, unshares); the answer lists what failed. */
  public app.thrift.messages.ShareUpdateResult manageNoteShares(String authToken,
      app.thrift.messages.UpdateShareRequest request)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("manageNoteShares", new app.thrift.messages.ShareUpdateResult(), authToken, request);
  }

  /**
   * Sends changed preference lists (name to values; an empty list clears that preference) and
   * returns the account's new preferences update sequence number.
   */
  public int updatePreferences(String authToken, java.util.Map<String, List<String>> preferencesToUpdate)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("updatePreferences", 0, authToken, preferencesToUpdate);
  }

  /** The user's notebooks. */
  public List<NoteRefStruct> listNotebooks(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("listNotebooks", listOf(NoteRefStruct::new), authToken);
  }

  @Override
  public NoteRefStruct setNotebookRecipientSettings(String authToken, String notebookGuid,
      types.RecipientSettings recipientSettings)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("setNotebookRecipientSettings", new NoteRefStruct(), authToken, notebookGuid,
        recipientSettings);
  }
}
