package notestore;

import app.auth.NoteRefStruct;

import com.evernote.thrift.TException;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import types.RecipientSettings;

/**
 * The note store as the code that runs calls through a session's connection sees it
 * (BaseSession.callNoteStore); {@link NoteStoreClient} implements it.
 */
public interface NoteStoreIface {

  /** Sets how a shared notebook appears to its recipient (e.g. not in the recipient's list). */
  NoteRefStruct setNotebookRecipientSettings(String authToken, String notebookGuid,
      RecipientSettings recipientSettings)
      throws ServiceException, AuthException, AlreadyLinkedException, TException;
}
