package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.job.Job;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.android.room.entity.Workspace;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ThumbnailUtil;

import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NoteAttributes;
import app.auth.NoteRefStruct;
import app.auth.Resource2;
import app.thrift.messages.SyncChunk;
import app.auth.ShareRecord;
import notestore.NoteStoreClient;

import errors.AlreadyLinkedException;
import errors.ErrorCode;
import errors.ServiceException;

import io.reactivex.Observable;

import logging.Logger2;

import note.editing.EditSessionManager;

import query.StringConverter;

import sync.WorkspaceSync;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs note-service syncs, one account at a time, on its own work thread. Requests come from all
 * over the app (startSync / requestSync with a reason for the log); a sync talks to the service
 * through the account's session: it stores what changed there, uploads what is dirty and reports
 * progress and the result as
 * SyncBroadcast events. Also holds the sync bookkeeping the note writers use (sync errors, reminder
 * flags) and builds service objects from database rows.
 */
public class SyncService extends EvernoteJobIntentService {

  public static final Logger2 LOGGER = Logger2.forClass(SyncService.class);

  /** How long automatic syncs of an account pause after it failed to sync. */

  static final long SYNC_FAILURE_BACKOFF_MS = 5 * 60 * 1000L;

  public static final String SYNC_ACTION = "com.obnevio.action.SYNC";

  /** Guards sPendingAccounts and sSyncingAccounts. */
  public static final Object sLock = new Object();

  /** Accounts with a sync requested and not started yet. */
  public static final Set<BaseAccount> sPendingAccounts = new HashSet<>();

  /** Accounts whose sync runs now. */
  public static final Set<BaseAccount> sSyncingAccounts = new HashSet<>();

  /** Columns of linked_notebooks read by linkedNotebookFromCursor. */
  public static final String[] LINKED_NOTEBOOK_PROJECTION = {
      "guid", "share_name", "user_name", "shard_id", "share_key", "uri", "notestore_url",
      "web_prefix_url", "stack", "business_id", "usn", "notebook_guid"};

  public static final String[] LINKED_NOTEBOOK_COLUMNS = LINKED_NOTEBOOK_PROJECTION;

  public static final StringConverter<LinkedNotebook> LINKED_NOTEBOOK_CONVERTER =
      new StringConverter<LinkedNotebook>() {
        @Override
        public LinkedNotebook convert(@NonNull Cursor cursor) {
          return linkedNotebookFromCursor(cursor);
        }
      };

  /** Columns of a note row that decide whether it must be uploaded. */
  public static final String[] SYNC_PROJECTION = {"guid", "usn", "dirty", "content_hash",
      "content_length", "notebook_guid"};

  private static volatile boolean running;
  private static volatile boolean paused;
  private static volatile boolean cancelled;
  private static volatile boolean syncEnabled = true;
  private static volatile Thread syncThread;
  private static volatile String lastSyncState = "idle";

  private static volatile boolean remindersDirty;
  private static volatile boolean reminderNotificationsDirty;
  private static volatile boolean calendarRemindersDirty;
  private static volatile boolean reminderDatesChanged;
  private static volatile boolean reminderStatesChanged;
  private static volatile boolean reminderDueChanged;
  private static volatile boolean reminderOrderChanged;
  private static volatile boolean undatedReminders;
  private static volatile boolean groupHeaders;
  private static volatile boolean taskSyncRequested;
  private static volatile boolean reminderSyncRequested;

  /** What started a sync; sent along with SyncDone. */
  public enum SyncType {
    MANUAL, FOREGROUND, BY_APP_IMP, BACKGROUND
  }

  /** What a sync request asks for. */
  public static class SyncOptions {
    @Nullable
    public final BaseAccount account;
    /** Also send the account's messages (work chat) after the notes. */
    public final boolean syncMessages;
    @NonNull
    public final SyncType type;
    /** Run even when the account's back-off time has not passed. */
    public final boolean ignoreBackoff;

    public SyncOptions() {
      this(null, false, SyncType.BY_APP_IMP, false);
    }

    public SyncOptions(@NonNull SyncType type) {
      this(null, false, type, false);
    }

    public SyncOptions(boolean syncMessages, @NonNull SyncType type) {
      this(null, syncMessages, type, false);
    }

    public SyncOptions(@Nullable BaseAccount account, boolean syncMessages,
        @NonNull SyncType type, boolean ignoreBackoff) {
      this.account = account;
      this.syncMessages = syncMessages;
      this.type = type;
      this.ignoreBackoff = ignoreBackoff;
    }

    public SyncType getType() {
      return type;
    }

    @Override
    public String toString() {
      return "SyncOptions{" + type + ", account=" + (account == null ? "all" : account.getUserId())
          + ", messages=" + syncMessages + "}";
    }
  }

  /** The scheduled job that starts a sync later (after a back-off). */
  public static class DelayedSyncJob extends Job {
    @NonNull
    @Override
    protected Result onRunJob(Params params) {
      return startSync(Evernote.getAppContext(), null, "DelayedSyncJob") ? Result.SUCCESS
          : Result.RESCHEDULE;
    }
  }

  // ---------------------------------------------------------------- starting

  /** Queues a sync; false when syncing is off or paused. */
  public static boolean startSync(Context context, @Nullable SyncOptions options, String reason) {
    if (!syncEnabled || paused) {
      LOGGER.info("startSync refused (" + reason + "): sync " + (paused ? "paused" : "off"), null);
      return false;
    }
    SyncOptions opts = options != null ? options : new SyncOptions();
    Intent intent = new Intent(SYNC_ACTION);
    intent.putExtra("reason", reason);
    intent.putExtra("messages", opts.syncMessages);
    intent.putExtra("type", opts.type.ordinal());
    intent.putExtra("ignore_backoff", opts.ignoreBackoff || opts.type == SyncType.MANUAL);
    if (opts.account != null) {
      AppComponents.accountManager().addAccountExtraToIntent(intent, opts.account);
      synchronized (sLock) {
        sPendingAccounts.add(opts.account);
      }
    }
    LOGGER.info("startSync: " + opts + " reason: " + reason, null);
    enqueueWork(context, SyncService.class, intent);
    return true;
  }

  public static boolean startSync(@Nullable SyncOptions options, String reason) {
    return startSync(Evernote.getAppContext(), options, reason);
  }

  /** Runs one sync of the session's account on the calling thread. */
  public static boolean startSync(BaseSession session, Context context, BaseAccount account,
      Object mode) {
    syncAccount(null, account, context, true);
    return true;
  }

  public static void requestSync(Context context, @Nullable SyncOptions options, String reason) {
    startSync(context, options, reason);
  }

  public static void requestSync(@Nullable SyncOptions options, String reason) {
    startSync(Evernote.getAppContext(), options, reason);
  }

  public static void requestSync(String reason) {
    startSync(Evernote.getAppContext(), null, reason);
  }

  /** With force set, the request also clears a pause. */
  public static void requestSync(boolean force) {
    if (force) {
      paused = false;
    }
    startSync(Evernote.getAppContext(), null, "requestSync");
  }

  public static void requestSync(BaseSession session) {
    startSync(Evernote.getAppContext(), null, "requestSync for session");
  }

  public static void requestSync() {
    startSync(Evernote.getAppContext(), null, "requestSync");
  }

  public static void requestFullSync(boolean force) {
    startSync(Evernote.getAppContext(), new SyncOptions(force, SyncType.MANUAL), "full sync");
  }

  public static void requestSyncWithMessage(Context context, @Nullable SyncOptions options,
      String reason) {
    startSync(context, options, reason);
  }

  public static void runSync(Context context, @Nullable SyncOptions options, String reason) {
    startSync(context, options, reason);
  }

  public static void scheduleSync(Context context, @Nullable SyncOptions options, String reason) {
    startSync(context, options, reason);
  }

  public static void queueSync() {
    startSync(Evernote.getAppContext(), null, "queueSync");
  }

  public static void syncNow() {
    startSync(Evernote.getAppContext(), new SyncOptions(SyncType.MANUAL), "syncNow");
  }

  public static void syncOnce(BaseAccount account) {
    startSync(Evernote.getAppContext(), new SyncOptions(account, false, SyncType.MANUAL, true),
        "syncOnce");
  }

  /** Queues a sync of the account that ignores its back-off (e.g. right after a purchase). */
  public static void prepareForSync(BaseAccount account) {
    startSync(new SyncOptions(account, false, SyncType.BY_APP_IMP, true), "prepareForSync");
  }

  public static boolean startSyncIfAllowed(boolean manual, boolean messages) {
    return startSync(Evernote.getAppContext(),
        new SyncOptions(messages, manual ? SyncType.MANUAL : SyncType.BY_APP_IMP), "if allowed");
  }

  /** Runs a sync of the session's account now, on the calling thread. */
  public static void syncSession(EvernoteSession session) {
    syncAccount(null, session.getAccount(), Evernote.getAppContext(), true);
  }

  /** Blocks until the running sync finished. */
  public static void waitForSync() throws InterruptedException {
    synchronized (sLock) {
      while (running) {
        sLock.wait(500);
      }
    }
  }

  public static void cancelSync() {
    if (running) {
      cancelled = true;
    }
  }

  public static void setPaused(boolean value) {
    paused = value;
  }

  public static boolean isPaused() {
    return paused;
  }

  public static void setSyncFlag(boolean enabled) {
    syncEnabled = enabled;
  }

  public static boolean isRunning() {
    return running;
  }

  public static boolean isSyncing() {
    return running;
  }

  public static boolean isSyncing(BaseAccount account) {
    synchronized (sLock) {
      return sSyncingAccounts.contains(account);
    }
  }

  public static boolean isAccountQueued(BaseAccount account) {
    synchronized (sLock) {
      return sPendingAccounts.contains(account);
    }
  }

  public static boolean isSyncThread() {
    return Thread.currentThread() == syncThread;
  }

  public static String getSyncState() {
    return lastSyncState;
  }

  // ---------------------------------------------------------------- the run

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    BaseAccount requested = AppComponents.accountManager().getAccountFromIntent(intent);
    if (requested != null) {
      synchronized (sLock) {
        sPendingAccounts.remove(requested);
      }
    }
    Iterable<BaseAccount> accounts = requested != null
        ? Collections.singletonList(requested)
        : AppComponents.accountManager().getAccounts(true);
    SyncCallback callback = new SyncCallback(this, getApplicationContext(), intent);
    for (BaseAccount account : accounts) {
      if (!account.isValid() || !account.isLoggedIn()) {
        continue;
      }
      long backoffUntil = account.info().getBackoffTime();
      if (!intent.getBooleanExtra("ignore_backoff", false)
          && backoffUntil > System.currentTimeMillis()) {
        LOGGER.info("sync of " + account.getUserId() + " backed off until " + backoffUntil, null);
        continue;
      }
      try {
        new SyncCompletionTask(callback, account).call();
      } catch (Exception e) {
        new SyncErrorFallback(callback, account).apply(e);
      }
    }
  }

  /**
   * One sync of one account: checks the service's sync state against the account's, syncs the
   * notebooks, stores what changed on the service since the last sync and uploads the new tags and
   * the dirty notes; reports SyncStarted, then SyncDone or SyncError.
   */
  public static void syncAccount(@Nullable SyncService service, @NonNull BaseAccount account,
      Context context, boolean messages) {
    synchronized (sLock) {
      sSyncingAccounts.add(account);
      running = true;
      cancelled = false;
    }
    syncThread = Thread.currentThread();
    lastSyncState = "syncing " + account.getUserId();
    broadcastSyncEvent(new SyncBroadcast.SyncStarted(account), false);
    boolean success = false;
    try {
      EvernoteSession session = EvernoteService.getSessionForAccount(account);
      NoteStoreConnection connection = session.getSyncConnection();
      try {
        notestore.SyncState state = session.getSyncState(connection);
        syncNotebooks(account, false, session, connection);
        downloadChunks(account, session, connection, state.getUpdateCount());
        uploadNewTags(account, session, connection);
        uploadDirtyNotes(account, session, connection);
        success = !cancelled;
      } finally {
        connection.release();
      }
      if (success && session.getBusinessSession() != null) {
        // The account's new and changed workspaces go up through its business session.
        WorkspaceSync workspaces = new WorkspaceSync(account, AppComponents.syncEventSender(), new NotificationUtil());
        for (Workspace dirty : account.workspaceDao().listAllWorkspaces().toList().blockingGet()) {
          workspaces.syncWorkspaceById(dirty.getGuid());
        }
      }
      if (success) {
        account.info().setBackoffTime(0L);
      }
      broadcastSyncEvent(new SyncBroadcast.SyncDone(account, 0, success, SyncType.BY_APP_IMP,
          System.currentTimeMillis(), false, false, -1), false);
    } catch (Exception e) {
      LOGGER.error("syncAccount failed for " + account.getUserId(), e);
      // Automatic syncs of this account wait a while after a failure (manual ones ignore it).
      account.info().setBackoffTime(System.currentTimeMillis() + SYNC_FAILURE_BACKOFF_MS);
      handleSyncError(context, account, e);
    } finally {
      synchronized (sLock) {
        sSyncingAccounts.remove(account);
        running = !sSyncingAccounts.isEmpty();
        sLock.notifyAll();
      }
      syncThread = null;
      lastSyncState = success ? "done" : "failed";
    }
    if (messages && success) {
      MessageSyncService.startSync(account);
    }
  }

  /**
   * Stores what changed on the service after the account's last update count (notes with their
   * resources, tags, resources changed on their own), chunk by chunk up to the service's update
   * count, and keeps the count each chunk reaches for the next sync.
   */
  private static void downloadChunks(BaseAccount account, BaseSession session,
      NoteStoreConnection connection, int serviceCount) throws Exception {
    int after = SyncUsnStore.getUsn(account);
    while (after < serviceCount && !cancelled) {
      SyncChunk chunk = connection.getClient().getFilteredSyncChunk(
          session.getAuthenticationToken(), after, 100,
          after == 0 ? SyncFilters.getDefaultFilter() : SyncFilters.getExpungedFilter());
      if (chunk.getTags() != null) {
        Map<String, app.auth.Tag> tags = new java.util.HashMap<>();
        for (app.auth.Tag tag : chunk.getTags()) {
          tags.put(tag.getGuid(), tag);
        }
        addPersonalTags(account, tags, false);
      }
      if (chunk.getNotes() != null) {
        NoteSyncHelper.updateNotes2(account, chunk.getNotes(), session, connection);
      }
      if (chunk.getResources() != null) {
        for (Resource2 resource : chunk.getResources()) {
          NoteSyncHelper.updateResource2(account, session, connection, resource.getGuid(), resource);
        }
      }
      if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= after) {
        break;
      }
      after = chunk.getChunkHighUSN();
      SyncUsnStore.setUsn(account, after);
    }
  }

  /** Sends every dirty personal note of the account to the service. */
  private static void uploadDirtyNotes(BaseAccount account, BaseSession session,
      NoteStoreConnection connection) throws Exception {
    SQLiteDatabase db = account.getDatabase().getReadableDatabase();
    Cursor cursor = db.query("notes", new String[] {"guid"}, "dirty=?", new String[] {"1"},
        null, null, null);
    try {
      while (cursor.moveToNext() && !cancelled) {
        uploadNote(account, false, session, connection, cursor.getString(0), false);
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Creates the account's new personal tags (dirty, never uploaded) on the service; a tag that the
   * service keeps under another guid takes that guid, in the notes' links too.
   */
  private static void uploadNewTags(BaseAccount account, BaseSession session,
      NoteStoreConnection connection) throws Exception {
    SQLiteDatabase db = account.getDatabase().getWritableDatabase();
    Cursor cursor = db.query("tags_table", new String[] {"guid", "name", "parent_guid"},
        "dirty=? AND usn=?", new String[] {"1", "0"}, null, null, null);
    try {
      while (cursor.moveToNext() && !cancelled) {
        app.auth.Tag tag = new app.auth.Tag();
        tag.setGuid(cursor.getString(0));
        tag.setName(cursor.getString(1));
        tag.setParentGuid(cursor.getString(2));
        app.auth.Tag saved = session.createTag(connection, tag);
        ContentValues values = new ContentValues();
        values.put("guid", saved.getGuid());
        values.put("usn", saved.getUpdateSequenceNum());
        values.put("dirty", false);
        db.update("tags_table", values, "guid=?", new String[] {tag.getGuid()});
        if (!tag.getGuid().equals(saved.getGuid())) {
          ContentValues link = new ContentValues();
          link.put("tag_guid", saved.getGuid());
          db.update("note_tag", link, "tag_guid=?", new String[] {tag.getGuid()});
        }
      }
    } finally {
      cursor.close();
    }
  }

  // ---------------------------------------------------------------- steps

  public static void prepareSync(boolean full, BaseAccount account, BaseSession session,
      NoteStoreConnection connection) throws Exception {
    session.getSyncState(connection);
  }

  public static void prepareBusinessSync(BaseAccount account, BusinessSession session,
      NoteStoreConnection connection, boolean full) throws Exception {
    session.getSyncState(connection);
  }

  /**
   * Uploads one note with its tags and resources: created on the service when it has no usn yet,
   * updated otherwise. A note whose content the device holds (cached) but can't read yet stays
   * dirty for the next sync.
   */
  public static void uploadNote(BaseAccount account, boolean personal, BaseSession session,
      NoteStoreConnection connection, String noteGuid, boolean force) throws Exception {
    Cursor cursor = account.getDatabase().getReadableDatabase().query("notes", null, "guid=?",
        new String[] {noteGuid}, null, null, null);
    try {
      if (!cursor.moveToFirst()) {
        return;
      }
      Note note = buildNote(account, cursor, true, true);
      File enml = new File(account.fileHelper().getContentPath(noteGuid, false, false, false));
      if (enml.exists()) {
        note.setContent(new String(Files.readAllBytes(enml.toPath()), StandardCharsets.UTF_8));
      } else if (cursor.getInt(cursor.getColumnIndex("cached")) != 0) {
        // the device holds the content but it can't be read now: the note stays dirty
        return;
      }
      byte[] sentHash = cursor.getBlob(cursor.getColumnIndex("content_hash"));
      Note saved = note.getUpdateSequenceNum() == 0 ? session.createNote(connection, note)
          : session.updateNote(connection, note);
      ContentValues values = new ContentValues();
      values.put("usn", saved.getUpdateSequenceNum());
      // an open draft of the note takes the new usn (its save then merges nothing), under the
      // note's edit lock from the row's new usn on, so no save in between writes the draft's older
      // usn back; the lock first, as the draft takes it inside renameDraft's hold of the manager
      EditSessionManager.getInstance().lockEditing(noteGuid);
      try {
        account.getDatabase().getWritableDatabase().update("notes", values, "guid=?",
            new String[] {noteGuid});
        EditSessionManager.getInstance().renameDraft(saved.getUpdateSequenceNum(), noteGuid, noteGuid);
      } finally {
        EditSessionManager.getInstance().unlockEditing(noteGuid);
      }
      // clean only when no save changed the content while it went up; else the next sync sends it
      values.clear();
      values.put("dirty", false);
      account.getDatabase().getWritableDatabase().update("notes", values,
          "guid=? AND lower(hex(content_hash))=?",
          new String[] {noteGuid, sentHash == null ? "" : EdamClients.toHex(sentHash)});
      // the note's resources are synced with it: the service's usn, no longer dirty
      if (saved.getResources() != null) {
        for (Resource2 resource : saved.getResources()) {
          ContentValues synced = new ContentValues();
          synced.put("usn", resource.getUpdateSequenceNum());
          synced.put("dirty", false);
          account.getDatabase().getWritableDatabase().update("resources", synced,
              "note_guid=? AND lower(hex(hash))=?",
              new String[] {noteGuid, EdamClients.toHex(resource.getData().getBodyHash())});
        }
      }
      if (saved.getGuid() != null && !saved.getGuid().equals(noteGuid)) {
        NoteSyncHelper.addGuidUpdate2(account, noteGuid, saved.getGuid(),
            saved.getUpdateSequenceNum());
      }
      broadcastSyncEvent(new SyncBroadcast.NoteUploaded(account, saved.getGuid(), noteGuid,
          note.getTitle(), saved.getUpdateSequenceNum(), -1, -1, 0, null, null, null, true, false,
          true, note.getNotebookGuid()), false);
    } finally {
      cursor.close();
    }
  }

  public static void uploadLinkedNote(BaseAccount account, Object notebook, boolean business,
      Object client, Object session, NoteStoreConnection connection, boolean force,
      Object backgroundSession, String noteGuid, boolean forceUpload) throws Exception {
    LOGGER.info("uploadLinkedNote " + noteGuid + ": linked notes go up with their notebook's sync",
        null);
  }

  /**
   * Syncs the account's personal notebooks: uploads the new local ones, stores those the service
   * lists that the account lacks, and takes the service's default notebook when the account has
   * none.
   */
  public static void syncNotebooks(BaseAccount account, boolean full, BaseSession session,
      NoteStoreConnection connection) throws Exception {
    uploadNotebooks(account, full, session, connection);
    SQLiteDatabase db = account.getDatabase().getReadableDatabase();
    for (NoteRefStruct notebook : session.listNotebooks(connection)) {
      if (DatabaseUtils.queryNumEntries(db, "notebooks", "guid=?",
          new String[] {notebook.getGuid()}) == 0) {
        ContentValues values = EvernoteService.createNotebookValues(notebook.getName(),
            notebook.getStack(), notebook.isPublished());
        values.put("guid", notebook.getGuid());
        values.put("usn", notebook.getUpdateSequenceNum());
        values.put("dirty", false);
        values.put("service_created", notebook.getServiceCreated());
        values.put("service_updated", notebook.getServiceUpdated());
        account.provider().insert(ProviderContract.NotebookUris.NOTEBOOKS_URI, values);
      }
    }
    if (TextUtils.isEmpty(account.info().getDefaultNotebook())) {
      String guid = session.getDefaultNotebookGuid(connection);
      if (!TextUtils.isEmpty(guid)) {
        account.info().setDefaultNotebook(guid);
      }
    }
  }

  public static void syncLinkedNotebooks(BaseAccount account, boolean full, boolean business,
      BaseSession session, NoteStoreConnection connection) throws Exception {
    session.getSyncState(connection);
  }

  /**
   * Creates on the service each personal notebook made on the device (dirty, usn 0) and keeps the
   * service's guid and usn for it (one caller at a time, so none goes up twice); a notebook the
   * service holds that was changed on the device (dirty, usn > 0) is updated there, or expunged
   * when it was deleted.
   */
  public static synchronized void uploadNotebooks(BaseAccount account, boolean full, Object noteStore,
      NoteStoreConnection connection) throws Exception {
    SQLiteDatabase db = account.getDatabase().getWritableDatabase();
    Cursor cursor = db.query("notebooks", new String[] {"guid", "name", "stack", "published"},
        "dirty=? AND usn=? AND deleted=?", new String[] {"1", "0", "0"}, null, null, null);
    try {
      while (cursor.moveToNext()) {
        String guid = cursor.getString(0);
        NoteRefStruct saved = ((BaseSession) noteStore).createNotebook(connection, notebookFromRow(cursor));
        ContentValues values = new ContentValues();
        values.put("guid", saved.getGuid());
        values.put("usn", saved.getUpdateSequenceNum());
        values.put("dirty", false);
        db.update("notebooks", values, "guid=?", new String[] {guid});
        if (!guid.equals(saved.getGuid())) {
          values.clear();
          values.put("notebook_guid", saved.getGuid());
          db.update("notes", values, "notebook_guid=?", new String[] {guid});
          if (guid.equals(account.info().getDefaultNotebook())) {
            account.info().setDefaultNotebook(saved.getGuid());
          }
        }
      }
    } finally {
      cursor.close();
    }
    NoteStoreClient client = connection.getClient();
    String token = ((BaseSession) noteStore).getAuthenticationToken();
    cursor = db.query("notebooks", new String[] {"guid", "name", "stack", "published", "deleted"},
        "dirty=? AND usn>?", new String[] {"1", "0"}, null, null, null);
    try {
      while (cursor.moveToNext()) {
        String guid = cursor.getString(0);
        ContentValues values = new ContentValues();
        if (cursor.getInt(4) != 0) {
          values.put("usn", client.expungeNotebook(token, guid));
        } else {
          values.put("usn", client.updateNotebook(token, notebookFromRow(cursor)));
        }
        values.put("dirty", false);
        db.update("notebooks", values, "guid=?", new String[] {guid});
      }
    } finally {
      cursor.close();
    }
  }

  /** The notebook of a notebooks row read as guid, name, stack, published (in that order). */
  private static NoteRefStruct notebookFromRow(Cursor cursor) {
    NoteRefStruct notebook = new NoteRefStruct();
    notebook.setGuid(cursor.getString(0));
    notebook.setName(cursor.getString(1));
    notebook.setStack(cursor.getString(2));
    notebook.setPublished(cursor.getInt(3) != 0);
    return notebook;
  }

  public static void uploadLinkedNotebooks(BaseAccount account, boolean full, boolean business,
      Object noteStore, NoteStoreConnection connection) throws Exception {
    LOGGER.info("uploadLinkedNotebooks for " + account.getUserId(), null);
  }

  public static void syncBusinessNotebook(BaseAccount account, Object notebook,
      BaseSession session, boolean full) throws Exception {
    startSync(new SyncOptions(account, false, SyncType.BY_APP_IMP, true), "business notebook");
  }

  public static void syncSharedNotebook(BaseAccount account, LinkedNotebook linkedNotebook,
      BaseSession session, Object sharingLevel) throws Exception {
    startSync(new SyncOptions(account, false, SyncType.BY_APP_IMP, true), "shared notebook");
  }

  /** Syncs one notebook (by guid) of the account. */
  void syncNotebook(Context context, BaseAccount account, EvernoteSession session, String guid,
      boolean full) throws Exception {
    NoteStoreConnection connection = session.getSyncConnection();
    try {
      session.getNotebook(connection, guid);
    } finally {
      connection.release();
    }
  }

  public static void syncUser(BaseSession session) throws Exception {
    session.refreshUser();
  }

  public static void updateUserInfo(BaseSession session, Context context, Object user,
      BaseAccount account) throws Exception {
    session.refreshUser();
  }

  /** Stores the user's name and e-mail from the service user on the session's account. */
  public static void updateUserAndPremiumInfo(BaseSession session, Context context,
      ShareRecord user, @Nullable Object extra) {
    BaseAccount account = session.getAccount();
    if (account == null || user == null) {
      return;
    }
    account.getInfo().setUsername(user.getUsername(), false);
    account.getInfo().setEmail(user.getEmail(), true);
  }

  public static void refreshUserAndPremiumInfo(BaseSession session) throws Exception {
    session.refreshUser();
  }

  /** Stores the service's tags (name, parent, usn) as the account's personal tags. */
  public static void addPersonalTags(BaseAccount account, Map<String, app.auth.Tag> tags,
      boolean dirty) {
    SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
    for (app.auth.Tag tag : tags.values()) {
      ContentValues values = new ContentValues();
      values.put("name", tag.getName());
      values.put("parent_guid", tag.getParentGuid());
      values.put("usn", tag.getUpdateSequenceNum());
      values.put("dirty", dirty);
      if (db.update("tags_table", values, "guid=?", new String[] {tag.getGuid()}) == 0) {
        values.put("guid", tag.getGuid());
        db.insert("tags_table", null, values);
      }
    }
  }

  public static void addBusinessTags(BaseAccount account, Map<String, app.auth.Tag> tags,
      boolean dirty) {
    LOGGER.debug("addBusinessTags " + tags.size(), null);
  }

  public static void addLinkedNotebookTags(BaseAccount account, Map<String, app.auth.Tag> tags,
      boolean dirty, String notebookGuid) {
    LOGGER.debug("addLinkedNotebookTags " + tags.size() + " for " + notebookGuid, null);
  }

  // ---------------------------------------------------------------- errors

  /** Records the failure as a SyncError event. */
  public static void handleSyncError(Context context, BaseAccount account, Throwable error) {
    broadcastSyncEvent(new SyncBroadcast.SyncError(account, String.valueOf(error.getMessage()),
        error.getClass().getName(), System.currentTimeMillis(), false, false, null, -1, null),
        false);
  }

  /**
   * Reports the failure as a sync error and tells whether it is one the sync takes care of (a
   * revoked share or a business that requires single sign-on); other errors are the caller's.
   */
  public static boolean handleSyncException(BaseAccount account, Throwable error) {
    handleSyncError(Evernote.getAppContext(), account, error);
    return isRevokedError(error) || isBusinessSsoRequired(account, error);
  }

  public static void reportSyncError(Context context, @Nullable BaseAccount account,
      String message) {
    LOGGER.error("sync error: " + message, null);
    if (account != null) {
      broadcastSyncEvent(new SyncBroadcast.SyncError(account, message, null,
          System.currentTimeMillis(), false, false, null, -1, null), false);
    }
  }

  /** True when a linked notebook is no longer shared with the user (not found or no rights). */
  public static boolean isRevokedError(Throwable error) {
    return error instanceof AlreadyLinkedException
        || (error instanceof ServiceException
            && ((ServiceException) error).getErrorCode() == ErrorCode.PERMISSION_DENIED);
  }

  public static boolean isRevocationError(Throwable error) {
    return isRevokedError(error);
  }

  /** True when the business requires a single sign-on login. */
  public static boolean isBusinessSsoRequired(BaseAccount account, Throwable error) {
    return error instanceof ServiceException
        && ((ServiceException) error).getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED;
  }

  public static boolean checkSsoRequired(BaseAccount account, Throwable error) {
    return isBusinessSsoRequired(account, error);
  }

  /** Removes the sync errors recorded for a note. */
  public static void clearErrorTable(BaseAccount account, String guid,
      @Nullable String linkedNotebookGuid) {
    SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
    if (linkedNotebookGuid == null) {
      db.delete("sync_errors", "guid=?", new String[] {guid});
    } else {
      db.delete("sync_errors", "guid=? AND linked_notebook_guid=?",
          new String[] {guid, linkedNotebookGuid});
    }
  }

  public static void clearSyncErrors(BaseAccount account, String guid,
      @Nullable String linkedNotebookGuid) {
    clearErrorTable(account, guid, linkedNotebookGuid);
  }

  public static void removeFromErrorTable(BaseAccount account, String guid,
      @Nullable String linkedNotebookGuid) {
    clearErrorTable(account, guid, linkedNotebookGuid);
  }

  // ---------------------------------------------------------------- tags

  /** True when no local note of the linked notebook still uses the tag. */
  public static boolean canDropLinkedTag(BaseAccount account, String tagGuid,
      String linkedNotebookGuid) {
    Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
        "SELECT COUNT(*) FROM linked_note_tag WHERE tag_guid=?", new String[] {tagGuid});
    try {
      return !cursor.moveToFirst() || cursor.getInt(0) == 0;
    } finally {
      cursor.close();
    }
  }

  /** Deletes the tag when no note uses it; false when it is still in use. */
  /** {@link #deleteTagIfUnused(BaseAccount, String, String, boolean)} for a personal tag. */
  public static boolean deleteTagIfUnused(BaseAccount account, String tagGuid,
      @Nullable String linkedNotebookGuid) {
    return deleteTagIfUnused(account, tagGuid, linkedNotebookGuid, false);
  }

  public static boolean deleteTagIfUnused(BaseAccount account, String tagGuid,
      @Nullable String linkedNotebookGuid, boolean business) {
    if (linkedNotebookGuid != null) {
      if (!canDropLinkedTag(account, tagGuid, linkedNotebookGuid)) {
        return false;
      }
      account.getTagUtil().deleteUnusedLinkedTag(tagGuid, linkedNotebookGuid, business);
      return true;
    }
    Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
        "SELECT COUNT(*) FROM note_tag WHERE tag_guid=?", new String[] {tagGuid});
    try {
      if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
        return false;
      }
    } finally {
      cursor.close();
    }
    account.getTagUtil().deleteUnusedTag(tagGuid);
    return true;
  }

  // ---------------------------------------------------------------- reminder flags

  public static void setRemindersDirty(boolean value) {
    remindersDirty = value;
  }

  public static void setReminderNotificationsDirty(boolean value) {
    reminderNotificationsDirty = value;
  }

  public static void setCalendarRemindersDirty(boolean value) {
    calendarRemindersDirty = value;
  }

  public static void setReminderDatesChanged(boolean value) {
    reminderDatesChanged = value;
  }

  public static void setReminderStatesChanged(boolean value) {
    reminderStatesChanged = value;
  }

  public static void setReminderDueChanged(boolean value) {
    reminderDueChanged = value;
  }

  public static void setReminderOrderChanged(boolean value) {
    reminderOrderChanged = value;
  }

  public static void setHasUndatedReminders(boolean value) {
    undatedReminders = value;
  }

  public static void showGroupHeaders(boolean value) {
    groupHeaders = value;
  }

  public static void requestTaskSync(boolean value) {
    taskSyncRequested = value;
  }

  public static void requestReminderSync(boolean value) {
    reminderSyncRequested = value;
  }

  // ---------------------------------------------------------------- events

  public static void broadcastSyncEvent(SyncBroadcast event, boolean ordered) {
    AppComponents.syncEventSender().setSyncState(event, ordered);
  }

  public static void broadcast(SyncBroadcast event, boolean ordered) {
    broadcastSyncEvent(event, ordered);
  }

  public static void postBroadcast(SyncBroadcast event, boolean ordered) {
    broadcastSyncEvent(event, ordered);
  }

  public static void sendContentBroadcast(SyncBroadcast event, boolean ordered) {
    broadcastSyncEvent(event, ordered);
  }

  public static <T extends SyncBroadcast> Observable<T> observeEvents(Class<T> type) {
    return AppComponents.syncEventSender().observeSyncEvents().ofType(type);
  }

  public static <T extends SyncBroadcast> Observable<T> observeBroadcasts(Class<T> type) {
    return observeEvents(type);
  }

  public static <T extends SyncBroadcast> Observable<T> observeSyncEvent(Class<T> type) {
    return observeEvents(type);
  }

  // ---------------------------------------------------------------- rows to service objects

  /** A note (metadata, no content) from a notes or linked_notes row. */
  public static Note noteFromCursor(BaseAccount account, Cursor cursor, boolean withTags) {
    Note note = new Note();
    note.setGuid(string(cursor, "guid"));
    note.setTitle(string(cursor, "title"));
    String notebookGuid = string(cursor, "notebook_guid");
    if (notebookGuid == null) {
      notebookGuid = string(cursor, "linked_notebook_guid");
    }
    note.setNotebookGuid(notebookGuid);
    int usn = cursor.getColumnIndex("usn");
    if (usn >= 0) {
      note.setUpdateSequenceNum(cursor.getInt(usn));
    }
    int created = cursor.getColumnIndex("created");
    if (created >= 0) {
      note.setCreated(cursor.getLong(created));
    }
    int updated = cursor.getColumnIndex("updated");
    if (updated >= 0) {
      note.setUpdated(cursor.getLong(updated));
    }
    int length = cursor.getColumnIndex("content_length");
    if (length >= 0) {
      note.setContentLength(cursor.getInt(length));
    }
    int hash = cursor.getColumnIndex("content_hash");
    if (hash >= 0 && !cursor.isNull(hash)) {
      note.setContentHash(cursor.getBlob(hash));
    }
    note.setAttributes(attributesFromCursor(cursor));
    // no resources are read from the row: the note's list is empty (a copy iterates it)
    note.setResources(new ArrayList<>());
    int active = cursor.getColumnIndex("is_active");
    note.setActive(active < 0 || cursor.getInt(active) != 0);
    int deleted = present(cursor, "deleted");
    if (deleted >= 0 && cursor.getLong(deleted) > 0) {
      note.setDeleted(cursor.getLong(deleted));
    }
    return note;
  }

  /** The note's attributes that the row holds (its kind: source and content class; place, reminder). */
  private static NoteAttributes attributesFromCursor(Cursor cursor) {
    NoteAttributes attributes = new NoteAttributes();
    attributes.setSource(string(cursor, "source"));
    attributes.setSourceURL(string(cursor, "source_url"));
    attributes.setSourceApplication(string(cursor, "source_app"));
    attributes.setAuthor(string(cursor, "author"));
    attributes.setPlaceName(string(cursor, "place_name"));
    attributes.setConflictSourceNoteGuid(string(cursor, "conflict_guid"));
    String contentClass = string(cursor, "content_class");
    if (contentClass != null && !contentClass.isEmpty()) {
      attributes.setContentClass(contentClass);
    }
    int i;
    if ((i = present(cursor, "subject_date")) >= 0) {
      attributes.setSubjectDate(cursor.getLong(i));
    }
    if ((i = present(cursor, "latitude")) >= 0) {
      attributes.setLatitude(cursor.getDouble(i));
    }
    if ((i = present(cursor, "longitude")) >= 0) {
      attributes.setLongitude(cursor.getDouble(i));
    }
    if ((i = present(cursor, "altitude")) >= 0) {
      attributes.setAltitude(cursor.getDouble(i));
    }
    if ((i = present(cursor, "task_date")) >= 0) {
      attributes.setReminderOrder(cursor.getLong(i));
    }
    if ((i = present(cursor, "task_due_date")) >= 0) {
      attributes.setReminderTime(cursor.getLong(i));
    }
    if ((i = present(cursor, "task_complete_date")) >= 0) {
      attributes.setReminderDoneTime(cursor.getLong(i));
    }
    return attributes;
  }

  public static Note linkedNoteFromCursor(BaseAccount account, Cursor cursor, boolean withTags) {
    return noteFromCursor(account, cursor, withTags);
  }

  /**
   * A note from a notes or linked_notes row; with withTags its tag guids are read from the
   * account's note_tag / linked_note_tag table, with withResources its resources rows with their
   * files' bytes (only the hash for a file the device does not hold that the service already has;
   * a new one without its file is left out).
   */
  public static Note buildNote(BaseAccount account, Cursor cursor, boolean withTags,
      boolean withResources) throws IOException {
    Note note = noteFromCursor(account, cursor, withTags);
    if (withTags) {
      boolean linked = cursor.getColumnIndex("linked_notebook_guid") >= 0;
      Cursor tags = account.getDatabase().getReadableDatabase().query(
          linked ? "linked_note_tag" : "note_tag", new String[] {"tag_guid"}, "note_guid=?",
          new String[] {note.getGuid()}, null, null, null);
      try {
        List<String> tagGuids = new ArrayList<>();
        while (tags.moveToNext()) {
          tagGuids.add(tags.getString(0));
        }
        note.setTagGuids(tagGuids);
      } finally {
        tags.close();
      }
    }
    if (withResources) {
      Cursor rows = account.getDatabase().getReadableDatabase().query("resources",
          new String[] {"guid", "mime", "width", "height", "hash", "filename", "attachment", "usn"},
          "note_guid=?", new String[] {note.getGuid()}, null, null, null);
      try {
        while (rows.moveToNext()) {
          File file = new File(account.fileHelper().getResourcePathForGuid(rows.getString(0), false, false));
          if (!file.exists() && rows.getInt(7) <= 0) {
            continue;
          }
          model.ResourceData data = new model.ResourceData();
          if (file.exists()) {
            data.setBody(Files.readAllBytes(file.toPath()));
            data.setSize(data.getBody().length);
          }
          data.setBodyHash(rows.getBlob(4));
          app.auth.ResourceAttributes attributes = new app.auth.ResourceAttributes();
          attributes.setFileName(rows.getString(5));
          attributes.setAttachment(rows.getInt(6) != 0);
          Resource2 resource = new Resource2();
          resource.setGuid(rows.getString(0));
          resource.setNoteGuid(note.getGuid());
          resource.setMime(rows.getString(1));
          resource.setWidth((short) rows.getInt(2));
          resource.setHeight((short) rows.getInt(3));
          resource.setData(data);
          resource.setAttributes(attributes);
          note.getResources().add(resource);
        }
      } finally {
        rows.close();
      }
    }
    return note;
  }

  /** A linked notebook from a linked_notebooks row (columns looked up by name). */
  public static LinkedNotebook linkedNotebookFromCursor(Cursor cursor) {
    LinkedNotebook notebook = new LinkedNotebook();
    notebook.setGuid(string(cursor, "guid"));
    notebook.setShareName(string(cursor, "share_name"));
    notebook.setUsername(string(cursor, "user_name"));
    notebook.setShardId(string(cursor, "shard_id"));
    notebook.setUri(string(cursor, "uri"));
    notebook.setNoteStoreUrl(string(cursor, "notestore_url"));
    notebook.setWebApiUrlPrefix(string(cursor, "web_prefix_url"));
    notebook.setStack(string(cursor, "stack"));
    int usn = cursor.getColumnIndex("usn");
    if (usn >= 0) {
      notebook.setUpdateSequenceNum(cursor.getInt(usn));
    }
    int business = cursor.getColumnIndex("business_id");
    if (business >= 0 && !cursor.isNull(business)) {
      notebook.setBusinessId(cursor.getInt(business));
    }
    return notebook;
  }

  public static LinkedNotebook buildLinkedNotebook(Cursor cursor) {
    return linkedNotebookFromCursor(cursor);
  }

  public static LinkedNotebook toLinkedNotebook(Cursor cursor) {
    return linkedNotebookFromCursor(cursor);
  }

  /** The column's index, or -1 when the row lacks it or holds null there. */
  private static int present(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? -1 : index;
  }

  @Nullable
  private static String string(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
  }

  // ---------------------------------------------------------------- misc

  /** The name to show for who shared the notebook: its contact's name, else the user name. */
  public static String getSharerName(NoteRefStruct notebook, String userName) {
    ShareRecord contact = notebook != null ? notebook.getContact() : null;
    if (contact != null && contact.getName() != null) {
      return contact.getName();
    }
    return userName;
  }

  /** The contact (sharer) of a notebook, or the fallback when it has none. */
  @Nullable
  public static ShareRecord getNotebookContact(NoteRefStruct notebook,
      @Nullable ShareRecord fallback) {
    ShareRecord contact = notebook != null ? notebook.getContact() : null;
    return contact != null ? contact : fallback;
  }

  /** The help page about notes that could not be synced, on the current service host. */
  public static Uri getUnsyncedNotesGuideUri() {
    return Uri.parse(EvernoteService.getServiceScheme()
        + BootstrapManager.getInstance().getServiceHost() + "/help/unsynced-notes");
  }

  /** The upgrade page on the current service host. */
  public static String getUpgradeUrl() {
    return EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost()
        + "/upgrade";
  }

  /**
   * Records the downloaded thumbnail of the note (its type and the note usn it belongs to); a
   * download without data counts as a failure. False when the stored thumbnail already was for
   * this usn.
   */
  public static boolean saveThumbnail(BaseAccount account, String noteGuid, boolean linked,
      int usn, ThumbnailUtil.ThumbnailInfo info) {
    SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
    int failures = 0;
    Cursor cursor = db.query("note_thumbnails", new String[] {"usn", "download_failure_count"},
        "note_guid=?", new String[] {noteGuid}, null, null, null);
    try {
      if (cursor.moveToFirst()) {
        if (cursor.getInt(0) == usn && info.data != null) {
          return false;
        }
        failures = cursor.getInt(1);
      }
    } finally {
      cursor.close();
    }
    ContentValues values = new ContentValues();
    values.put("note_guid", noteGuid);
    values.put("mime_type", info.type);
    values.put("usn", usn);
    values.put("download_failure_count", info.data == null ? failures + 1 : 0);
    db.insertWithOnConflict("note_thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return info.data != null;
  }
}
