/*
 * Session bound to one linked notebook. It starts from the parent session's service and user-store
 * URLs, takes the note store and web API URLs from the linked notebook, and then authenticates to
 * the shared notebook, which yields its own token, user and URLs. Emailing a note uses the parent
 * session's connection and token. Link lookups use this session's own connection and token. Every
 * connection opened here is shut down in a finally block.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import logging.Logger2;
import notestore.NoteStoreClient;
import app.thrift.messages.RequestParameters;
import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NoteRefStruct;
import app.auth.SharedNotebook;
import userstore.AuthenticationResult;

import java.io.IOException;
import java.util.List;

public class LinkedNoteStoreClient extends BaseSession {
    protected static final Logger2 LOGGER = new Logger2(LinkedNoteStoreClient.class.getSimpleName(), null);
    private LinkedNotebook mLinkedNotebook;
    protected EvernoteSession mEvernoteSession;
    protected Context mContext;

    /**
     * Makes a network authentication call before returning, so construction can fail with any of
     * the declared exceptions.
     */
    public LinkedNoteStoreClient(Context context, LinkedNotebook linkedNotebook, EvernoteSession session) throws ThriftException, UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, AlreadyLinkedException, AuthException {
        super(session.getServiceUrl(), session.getUserStoreUrl());
        mLinkedNotebook = linkedNotebook;
        mEvernoteSession = session;
        if(linkedNotebook != null) {
            mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
            // Called after the note store and web prefix URLs are replaced, so it sees the linked
            // notebook's URLs.
            updateUtilityUrl();
        }
        mContext = context;
        // Runs last, after the notebook, session and context fields are set.
        refreshAuthentication();
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String note) throws ServiceException, AlreadyLinkedException, AuthException, ThriftException {
        // Stays null unless the logged-in account has a local row for this note.
        Note nt = null;
        String linkedNotebookGuid = mLinkedNotebook.getGuid();
        BaseAccount acct = getLoggedInAccount();
        if(acct != null) {
            Cursor c = null;
            try {
                // Looks up the note by its guid together with the linked notebook guid, because a
                // linked note is stored per linked notebook.
                c = acct.getDataProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, null, "guid=? AND linked_notebook_guid=?", new String[] {guid, linkedNotebookGuid}, null);
                if(c != null && c.moveToFirst()) {
                    nt = SyncService.buildNote(acct, c, true, false);
                } else {
                    LOGGER.error("linked note not found: " + guid + ", from linked notebook: " + linkedNotebookGuid, null);
                }
            } catch (IOException e) {
                LOGGER.error("Unable to load linked note: " + guid + ", from linked notebook: " + linkedNotebookGuid, e);
                throw new ServiceException();
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        RequestParameters sendMessageRequestParameters = new RequestParameters();
        sendMessageRequestParameters.setNote(nt);
        sendMessageRequestParameters.setToAddresses(toAddresses);
        sendMessageRequestParameters.setCcAddresses(ccAddresses);
        sendMessageRequestParameters.setSubject(subject);
        sendMessageRequestParameters.setMessage(note);

        NoteStoreConnection client = null;
        try {
            // Sent through the parent session's connection and with its token, not this linked
            // session's token.
            client = mEvernoteSession.getSyncConnection();
            client.getClient().emailNote(mEvernoteSession.getAuthenticationToken(), sendMessageRequestParameters);
        } finally {
            if(client != null) {
                client.shutdown();
            }
        }
    }

    @Override
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws ServiceException, ThriftException, AlreadyLinkedException, AuthException {
        SharedNotebook sharedNotebook;
        NoteRefStruct notebook;
        NoteStoreConnection client = null;
        String notebookGuid = null;
        try {
            client = getSyncConnection();

            if(getLoggedInAccount() != null) {
                // The notebook guid comes from local linked-notebook data when an account is
                // logged in.
                notebookGuid = getLoggedInAccount().getLinkedNotebookHelper().getWorkspaceGuid(linkedNotebook.getGuid());
            }

            LinkedNotebookInfo linkedInfo = new LinkedNotebookInfo(linkedNotebook);
            // When no local guid is known, the shared notebook is fetched with this session's
            // token to learn the guid, and it is kept in the result.
            if(notebookGuid == null) {
                sharedNotebook = client.getClient().getSharedNotebookByAuth(getAuthenticationToken());
                notebookGuid = sharedNotebook.getNotebookGuid();
                linkedInfo.sharedNotebook = sharedNotebook;
            }
            notebook = client.getClient().getNotebook(getAuthenticationToken(), notebookGuid);
            linkedInfo.notebook = notebook;

            return linkedInfo;
        } finally {
            if(client != null) {
                client.shutdown();
            }
        }
    }

    @Nullable
    @Override
    public BaseAccount getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public boolean needReauthentication() {
        // True when either the parent session or this linked session needs to authenticate again.
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws ServiceException, AlreadyLinkedException, ThriftException, AuthException {
        // Holds the user-store lock so concurrent refreshes don't interleave their field updates.
        synchronized(mUserStoreLock) {
            // With a shared notebook global id, the parent session's token is exchanged for a
            // token scoped to that shared notebook.
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                NoteStoreClient client = null;
                NoteStoreConnection noteStoreClient = null;
                try {
                    noteStoreClient = this.getSyncConnection();
                    client = noteStoreClient.getClient();
                    AuthenticationResult result = client.authenticateToSharedNotebook(this.mLinkedNotebook.getSharedNotebookGlobalId(), this.mEvernoteSession.getAuthenticationToken());
                    // Stores a lifetime measured on the server's clock: expiration 5000 with
                    // current time 2000 gives 3000 ms.
                    this.setAuthExpired(result.getExpiration() - result.getCurrentTime());
                    this.mUser = result.getUser();
                    this.mNoteStoreUrl = result.getNoteStoreUrl();
                    this.mWebPrefixUrl = result.getWebApiUrlPrefix();
                    this.mAuthToken = result.getAuthenticationToken();
                    this.storeUrls(result.getUrls());
                    this.updateUtilityUrl();
                    // Listeners are notified only after the user, URLs and token have all been
                    // replaced.
                    this.userInfoUpdated();
                } finally {
                    if (noteStoreClient != null) {
                        noteStoreClient.shutdown();
                    }

                }
            } else if (TextUtils.isEmpty(this.mLinkedNotebook.getUri())) {
                LOGGER.debug("share key is null, throwing an exception", (Throwable)null);
                throw new ServiceException();
            }
        }
    }
}
