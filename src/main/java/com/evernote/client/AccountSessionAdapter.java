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
import content.ContentStore;

import java.io.IOException;

/**
 * Account session that hands each component request to the wrapped account rather than building
 * its own. Several overridden method names differ from the account getter they call. The getter
 * that is actually called is what decides the result.
 */
final class AccountSessionAdapter extends AccountSession {

  private final BaseAccount account;

  /**
   * The account's info is passed to the superclass, and the account itself is kept for delegation.
   */
  AccountSessionAdapter(@NonNull BaseAccount account, boolean showLoading) {
    super(account.getInfo(), showLoading);
    this.account = account;
  }

  @NonNull
  @Override
  protected AppAccountInfo getUserInfo() {
    return account.getInfo();
  }

  @Override
  protected AccountPrefs getAccountSettings() {
    return account.getAccountPrefs();
  }

  @Override
  protected AvatarImageFetcher getAvatarFetcher() {
    return account.getAvatarFetcher();
  }

  @Override
  protected BillingUtil getBillingUtil() {
    return account.getBillingUtil();
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper getDatabase2() throws IOException {
    // Uses the account's database rather than the helper that the superclass would create.
    return account.getDatabase();
  }

  @NonNull
  @Override
  protected DeleteHelper getSyncStore() {
    return account.getDeleteHelper();
  }

  @Override
  protected DownloadManager getHttpClient() {
    return account.getDownloadManager();
  }

  @NonNull
  @Override
  protected FileHelper getNoteProvider() {
    return account.getFileHelper();
  }

  @Override
  protected ContactNameUtil getMessageManager() {
    return account.getContactNameUtil();
  }

  @NonNull
  @Override
  protected SyvoTroManager getCacheManager() {
    return account.getSyvoTroManager();
  }

  @NonNull
  @Override
  protected NoteHelper getUiHelper() {
    return account.getNoteHelper();
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper getLinkedDatabase() throws IOException {
    // Returns the account's secondary database, not the helper the superclass would create.
    return account.getSecondaryDatabase();
  }

  @NonNull
  @Override
  protected NoteQueryHelper getLinkedProvider() {
    return account.getNoteQueryHelper();
  }

  @NonNull
  @Override
  protected ContentStore getAccountStore() {
    return account.getContentStore();
  }

  @NonNull
  @Override
  protected SearchHelper getSearchHelper() {
    return account.getSearchHelper();
  }

  @Override
  protected SessionTracker2 getPreferenceStore() {
    return account.getSessionTracker();
  }

  @NonNull
  @Override
  protected SharingHelper getCache() {
    return account.getSharingHelper();
  }

  @Override
  protected ShortcutUtils getSyncStatusProvider() {
    return account.getShortcutUtils();
  }

  @Override
  protected SingleNoteShareClient getTaskManager() {
    return account.getSingleNoteShareClient();
  }

  @Override
  protected UsnState getNotebookDao() {
    return account.getUsnState();
  }

  @Override
  protected WorkspaceRepository getNoteDao() {
    return account.getWorkspaceRepository();
  }

  @NonNull
  @Override
  protected ProviderWriteHelper getCacheStore() {
    return account.getProviderWriteHelper();
  }

  @NonNull
  @Override
  protected SharedPreferences getPreferences() {
    // Uses the account's preferences rather than a file named after the user id.
    return account.getPreferences();
  }

  /**
   * Invalidation is passed on to the wrapped account.
   */
  @Override
  void invalidate() {
    account.invalidate();
  }
}
