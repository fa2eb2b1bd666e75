/*
 * Wraps an existing BaseAccount so it can be used where an AccountSession is expected. Every
 * create method, and getSharedPreferences, hands back the component the wrapped account already
 * holds instead of building a new one. invalidate is forwarded too, so the adapter and the wrapped
 * account share one set of databases, helpers, preferences and state.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.util.SessionTracker2;
import com.evernote.util.ShortcutUtils;
import com.evernote.database.dao.UsnState;
import com.evernote.database.dao.WorkspaceRepository;
import com.evernote.provider.FileHelper;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.ui.helper.NoteHelper;
import app.data.DeleteHelper;
import app.data.ProviderWriteHelper;
import app.data.SharingHelper;
import app.download.DownloadManager;
import app.syvotro.SyvoTroManager;
import state.AppState;

import java.io.IOException;

final class AccountSessionAdapter extends AccountSession {

  /**
   * The wrapped account, and the source of every component this adapter returns.
   */
  private final BaseAccount account;

  AccountSessionAdapter(@NonNull BaseAccount account, boolean showLoading) {
    // The info passed to super is stored by AccountSession, but createInfo below does not use it
    // here.
    super(account.getInfo(), showLoading);
    this.account = account;
  }

  @NonNull
  @Override
  protected AppAccountInfo createInfo() {
    // Read from the wrapped account on each call, so it follows whatever that account currently
    // returns rather than the value given to super.
    return account.getInfo();
  }

  @Override
  protected AccountPrefs createAccountPrefs() {
    return account.getAccountPrefs();
  }

  @Override
  protected AvatarImageFetcher createAvatarImageFetcher() {
    return account.getAvatarImageFetcher();
  }

  @Override
  protected BillingUtil createBillingUtil() {
    return account.getBillingUtil();
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper createDatabase() throws IOException {
    // Returns the wrapped account's database instead of opening another helper, so reads and
    // writes through either object reach the same database.
    return account.getDatabase();
  }

  @NonNull
  @Override
  protected DeleteHelper createDeleteHelper() {
    return account.getDeleteHelper();
  }

  @Override
  protected DownloadManager createDownloadManager() {
    return account.getDownloadManager();
  }

  @NonNull
  @Override
  protected FileHelper createFileHelper() {
    return account.getFileHelper();
  }

  @Override
  protected ContactNameUtil createContactNameUtil() {
    return account.getContactNameUtil();
  }

  @NonNull
  @Override
  protected SyvoTroManager createSyvoTroManager() {
    return account.getSyvoTroManager();
  }

  @NonNull
  @Override
  protected NoteHelper createNoteHelper() {
    return account.getNoteHelper();
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper createSecondaryDatabase() throws IOException {
    // Same sharing as createDatabase, for the secondary database.
    return account.getSecondaryDatabase();
  }

  @NonNull
  @Override
  protected NoteQueryHelper createNoteQueryHelper() {
    return account.getNoteQueryHelper();
  }

  @NonNull
  @Override
  protected AppState createAppState() {
    return account.getAppState();
  }

  @NonNull
  @Override
  protected SearchHelper createSearchHelper() {
    return account.getSearchHelper();
  }

  @Override
  protected SessionTracker2 createSessionTracker() {
    return account.getSessionTracker();
  }

  @NonNull
  @Override
  protected SharingHelper createSharingHelper() {
    return account.getSharingHelper();
  }

  @Override
  protected ShortcutUtils createShortcutUtils() {
    return account.getShortcutUtils();
  }

  @Override
  protected SingleNoteShareClient createSingleNoteShareClient() {
    return account.getSingleNoteShareClient();
  }

  @Override
  protected UsnState createUsnState() {
    return account.getUsnState();
  }

  @Override
  protected WorkspaceRepository createWorkspaceRepository() {
    // The wrapped account exposes this component as workspaceDao() rather than through a get
    // method.
    return account.workspaceDao();
  }

  @NonNull
  @Override
  protected ProviderWriteHelper createProviderWriteHelper() {
    return account.getProviderWriteHelper();
  }

  @NonNull
  @Override
  protected SharedPreferences getSharedPreferences() {
    // Replaces AccountSession's per-user file lookup, so preferences come from the wrapped
    // account.
    return account.getSharedPreferences();
  }

  @Override
  public void invalidate() {
    // Only the wrapped account is invalidated; super.invalidate() is not called.
    account.invalidate();
  }
}
