/*
 * Gives note-store access at a given URL and token that are borrowed from a personal session,
 * which keeps control of the account. It never asks for re-authentication, and refreshing does
 * nothing, so the token passed in is used for the client's whole life. Emailing a note loads it
 * from the local database and sends it through the personal session's own connection and token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract.NoteUris;

import java.util.List;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import logging.Logger2;
import app.thrift.messages.RequestParameters;
import app.auth.Note;

public class SessionNoteClient extends BaseSession {
    /**
     * Log lines are tagged with LinkedNoteStoreClient's simple name.
     */
    protected static final Logger2 LOGGER = new Logger2(LinkedNoteStoreClient.class.getSimpleName(), null);
    protected Context mContext;
    protected EvernoteSession mEvernoteSession;

    public SessionNoteClient(Context mContext, String noteStoreUrl, EvernoteSession evernoteSession, String authToken) throws com.evernote.thrift.ThriftException, UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, AuthException, AlreadyLinkedException {
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        this.mEvernoteSession = evernoteSession;
        this.mNoteStoreUrl = noteStoreUrl;
        // The web prefix is everything before "notestore"; e.g. "X/notestore" gives "X/". The URL
        // must contain "notestore", because indexOf otherwise returns -1 and substring throws.
        this.mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        this.mUser = evernoteSession.getUser();
        this.mAuthToken = authToken;
        // Copies the personal session's utility URL before updateUtilityUrl runs.
        this.mUtilityUrl = evernoteSession.mUtilityUrl;
        updateUtilityUrl();
        this.mContext = mContext;
    }

    /**
     * Uses the personal session's own token.
     */
    public SessionNoteClient(Context context, String noteStoreUrl, EvernoteSession evernoteSession) throws com.evernote.thrift.ThriftException, UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, AuthException, AlreadyLinkedException {
        this(context, noteStoreUrl, evernoteSession, evernoteSession.getAuthenticationToken());
    }

    @Override // com.evernote.client.BaseSession
    public boolean needReauthentication() {
        return false;
    }

    @Override // com.evernote.client.BaseSession
    public void refreshAuthentication() throws ServiceException, AuthException, com.evernote.thrift.ThriftException, AlreadyLinkedException {
    }

    @Override // com.evernote.client.BaseSession
    @Nullable
    public BaseAccount getLoggedInAccount() {
        return this.mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws ServiceException, AuthException, AlreadyLinkedException, com.evernote.thrift.ThriftException {
        BaseAccount loggedInAccount = getLoggedInAccount();
        NoteStoreConnection noteStoreConnection = null;
        Note note = null;
        // Load the linked note locally; the mail is sent even if it cannot be found
        if (loggedInAccount != null) {
            Cursor cursor = null;
            try {
                cursor = loggedInAccount.getQueryHelper().query(NoteUris.NOTES_URI, null, "guid=?", new String[]{guid}, null);
                // A missing row is only logged, and the request then carries a null note.
                if (cursor == null || !cursor.moveToFirst()) {
                    LOGGER.error("linked note not found: " + guid, null);
                } else {
                    note = SyncService.noteFromCursor(loggedInAccount, cursor, true);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to load linked note: " + guid, e);
                throw new ServiceException();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        RequestParameters requestParameters = new RequestParameters();
        requestParameters.setNote(note);
        requestParameters.setToAddresses(toAddresses);
        requestParameters.setCcAddresses(ccAddresses);
        requestParameters.setSubject(subject);
        requestParameters.setMessage(message);
        try {
            // Sends through the personal session's connection and token, not this client's
            // note-store URL.
            noteStoreConnection = this.mEvernoteSession.getSyncConnection();
            noteStoreConnection.getClient().emailNote(this.mEvernoteSession.getAuthenticationToken(), requestParameters);
        } catch (Throwable th) {
            if (noteStoreConnection != null) {
                noteStoreConnection.release();
            }
            throw th;
        }
        noteStoreConnection.release();
    }
}
