/*
 * Mirrors the list of people a notebook is shared with into the account's local SQLite tables
 * user_info and shared_nb. forAccount returns a sync-backed helper for a valid account, or a
 * shared no-op instance that only logs a warning. In the sync-backed helper, shareNotebook,
 * shareLinkedNotebook and updateSharingInfo all end in saveNotebookRecipients, which reconciles
 * shared_nb against a list of SharedNotebook records. updateSharingInfo first fetches that list
 * over a remote session chosen by its business and workspace flags. getUserRowId is the common
 * lookup from a user id to a user_info rowid, with -1 meaning no row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;

import notestore.NoteStoreClient;

import app.auth.LinkedNotebook;
import app.auth.NoteRefStruct;
import app.auth.SharedNotebook;

import userstore.SyncState;

import app.model.enums.SharingLevel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SharingHelper {
  protected static final Logger2 log = new Logger2(TagUtil.class.getSimpleName(), null);
  /**
   * One stateless fallback shared by every invalid account; its getUserRowId returns 0 rather than
   * the -1 that the sync implementation uses for a missing row.
   */
  private static final SharingHelper noOp = new SharingHelper() {

    @Override
    public void shareNotebook(NoteRefStruct notebook) throws Exception {
      log.warn("Called on no-op share util", null);
    }

    @Override
    public void shareLinkedNotebook(LinkedNotebookInfo linkedNotebookInfo, SyncState syncState) throws Exception {
      log.warn("Called on no-op share util", null);
    }

    @Override
    public void updateSharingInfo(String notebookGuid, boolean isWorkspaceMember, boolean businessSession) {
      log.warn("Called on no-op share util", null);
    }

    @Override
    public long getUserRowId(SQLiteDatabase db, int userId) {
      log.warn("Called on no-op share util", null);
      return 0;
    }
  };

  /**
   * A new SyncSharingHelper is built on each call for a valid account, so a helper keeps no state
   * between calls beyond the account.
   */
  public static SharingHelper forAccount(@NonNull BaseAccount account) {
    return account.isValid() ? new SyncSharingHelper(account) : noOp;
  }

  public abstract void shareNotebook(NoteRefStruct notebook) throws Exception;

  public abstract void shareLinkedNotebook(LinkedNotebookInfo linkedNotebookInfo, SyncState syncState) throws Exception;

  public abstract void updateSharingInfo(String notebookGuid, boolean isWorkspaceMember, boolean businessSession);

  public abstract long getUserRowId(SQLiteDatabase db, int userId);

  private static class SyncSharingHelper extends SharingHelper {
    /**
     * Source of the database, content provider, notebook guid lookups and the current user's id
     * and email, which are used to keep the account holder out of the recipient rows.
     */
    BaseAccount account;

    public SyncSharingHelper(@NonNull BaseAccount account) {
      this.account = account;
    }

    @Override
    public long getUserRowId(SQLiteDatabase db, int userId) {
      // Returns the rowid of the first user_info row with this user_id, or -1 when no row matches
      // or the query throws, because errors are logged and swallowed. For example, user 42 with no
      // row gives -1, which callers treat as a signal to insert a new row.
      Cursor c = null;
      long rowId = -1;
      try {
        c = db.query("user_info", new String[]{"rowid"}, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
        if (c != null && c.moveToFirst()) {
          rowId = c.getLong(0);
        }
      } catch (Exception e) {
        log.error(e.toString(), null);
      } finally {
        if (c != null) {
          c.close();
        }
      }
      return rowId;
    }

    @Override
    public void shareLinkedNotebook(LinkedNotebookInfo linkedNotebookInfo, SyncState syncState) throws Exception {
      // Nothing is saved when the info carries no notebook; recipients are stored under the linked
      // notebook's guid, not the source notebook's guid.
      NoteRefStruct srcNotebook = linkedNotebookInfo.notebook;
      if (srcNotebook != null) {
        List<SharedNotebook> sharedNotebooks = srcNotebook.getSharedNotebooks();
        saveNotebookRecipients(linkedNotebookInfo.linkedNotebook.getGuid(), sharedNotebooks);
      }
    }

    @Override
    public void shareNotebook(NoteRefStruct notebook) throws Exception {
      List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
      saveNotebookRecipients(notebook.getGuid(), sharedNotebooks);
    }

    @Override
    public void updateSharingInfo(String notebookGuid, boolean isWorkspaceMember, boolean businessSession) {
      // Session choice: businessSession takes precedence over isWorkspaceMember; workspace members
      // use a linked-notebook session found through the local guid; everyone else uses the main
      // session. Each failed lookup logs and returns, and any throwable is caught and logged, so
      // callers never see an error.
      log.debug("updateSharingInfo", null);
      ClientHolder clientHolder = null;
      try {
        Context context = Evernote.getAppContext();
        EvernoteSession mainSession = EvernoteService.getSession2(context, account.getInfo());
        BaseSession session;

        if (businessSession) {
          session = EvernoteService.getSession2(context, account.getInfo()).getBusinessSession(context);
        } else if(isWorkspaceMember) {
          String wsNbGuid = account.notebooks().getLinkedNotebookGuid(notebookGuid);
          if (wsNbGuid == null) {
            log.error("updateSharingInfo:linked notebook guid is null", null);
            return;
          }
          session = EvernoteService.getSession2(context, account.getInfo()).getLinkedNotebookSession(wsNbGuid);
        } else {
          session = mainSession;
        }

        if (session == null) {
          log.error("updateSharingInfo:session is null", null);
          return;
        }

        // Assigned here so the finally block shuts the connection down on every exit after this
        // point, including the early returns below.
        clientHolder = session.getSyncConnection();
        NoteStoreClient noteStore = (NoteStoreClient) clientHolder.getClient();
        NoteRefStruct notebook;
        Long ownerRowId = null;

        // The isWorkspaceMember flag changes how the caller's guid is mapped to the local notebook
        // guid; a null result ends the update.
        String localNbGuid = account.notebooks().getNotebookGuid(notebookGuid, isWorkspaceMember);
        if (localNbGuid == null) {
          log.error("updateSharingInfo:notebook guid is null", null);
          return;
        }

        // For business and workspace notebooks, the notebook comes from the linked-notebook record
        // rather than from noteStore.getNotebook, and its owner is recorded so that a shared_nb
        // row can tie the notebook to that owner.
        if (businessSession || isWorkspaceMember) {
          SQLiteDatabase db = account.getDatabase().getWritableDatabase();

          LinkedNotebook linkedNb = null;
          Cursor linkedNotebookCursor = null;
          try {
            Uri uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
            // Only a linked notebook whose sync_mode is not REVOKED and whose notebook_guid
            // matches is used, and only the first such row is read.
            linkedNotebookCursor = account.provider().query(uri, SyncService.LINKED_NOTEBOOK_PROJECTION, "sync_mode!=? AND notebook_guid =?", new String[]{String.valueOf(SharingLevel.REVOKED.getValue()), localNbGuid}, null);
            if (linkedNotebookCursor!= null && linkedNotebookCursor.moveToFirst()) {
              linkedNb = SyncService.linkedNotebookFromCursor(linkedNotebookCursor);
            }
          } finally {
            if (linkedNotebookCursor != null) {
              try {
                linkedNotebookCursor.close();
              } catch (Throwable throwable) {
                log.error(throwable, null);
              }
            }
          }
          if (linkedNb != null) {
            LinkedNotebookInfo lbInfo = mainSession.getLinkedNotebookInfo(linkedNb.getShardId(), linkedNb.getSharedNotebookGlobalId());
            notebook = lbInfo.notebook;
            // The owner is stored only when the service reports a nonzero owner id and a shared
            // notebook guid; that guid is written into the name column. An existing row found by
            // getUserRowId is updated, otherwise a new one is inserted, and its rowid is kept for
            // the link written below.
            if (lbInfo.ownerUserId != 0 && lbInfo.sharedNotebookGuid != null) {
              ContentValues values = new ContentValues();
              values.put("user_id", lbInfo.ownerUserId);
              values.put("name", lbInfo.sharedNotebookGuid);
              long rowId = getUserRowId(db, lbInfo.ownerUserId);
              if (rowId >= 0) {
                db.update("user_info", values, "rowid=?", new String[]{String.valueOf(rowId)});
              } else {
                rowId = db.insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
              }

              ownerRowId = rowId;
            }
          } else {
            log.error("updateSharingInfo:linkedNotebook is null", null);
            return;
          }
        } else {
          // Personal notebooks are fetched directly, using the chosen session's authentication
          // token.
          notebook = noteStore.getNotebook(session.getAuthenticationToken(), localNbGuid);
        }

        if (notebook == null) {
          log.error("updateSharingInfo:notebook is null", null);
          return;
        }
        // Reconciliation runs before the owner link is written: saveNotebookRecipients deletes
        // links for anyone missing from the recipient list, so writing the owner link afterwards
        // keeps it from being removed.
        List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
        saveNotebookRecipients(notebook.getGuid(), sharedNotebooks);
        if (ownerRowId != null) {
          ContentValues values = new ContentValues();
          values.put("notebook_guid", notebook.getGuid());
          values.put("user_row_id", ownerRowId);
          account.getDatabase().getWritableDatabase().insertWithOnConflict("shared_nb", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
      } catch (Throwable e) {
        log.error("updateSharingInfo", e);
      } finally {
        if (clientHolder != null) {
          try {
            clientHolder.shutdown();
          } catch (Throwable e2) {
            log.error(e2, null);
          }
        }
      }
    }

    /**
     * Every existing user_row_id for the notebook starts out as a candidate for deletion. Each
     * recipient is matched to a user_info row by user id, then by email; that row is updated or
     * inserted, linked in shared_nb, and taken off the candidate list. Whatever is left is
     * deleted. For example, existing links {5, 7} with recipients that resolve to row 5 and a new
     * row 9 end up as {5, 9}.
     */
    public void saveNotebookRecipients(String notebookGuid, List<SharedNotebook> sharedNotebooks) throws Exception {
      SQLiteDatabase db = account.getDatabase().getWritableDatabase();
      Cursor c;
      // One ContentValues object is reused for both tables and cleared before each use.
      ContentValues values = new ContentValues();

      // read existing rows
      Set<Long> userRowIdsToDelete = new HashSet<>();
      c = null;
      try {
        c = db.query("shared_nb", new String[]{"user_row_id"}, "notebook_guid=?", new String[]{notebookGuid} , null, null, null);
        if (c != null && c.moveToFirst()) {
          do {
            userRowIdsToDelete.add(c.getLong(0));
          } while (c.moveToNext());
        }
      } catch (Exception e) {
        log.error(e.toString(), null);
      } finally {
        if (c != null) {
          c.close();
        }
      }

      if (sharedNotebooks != null && sharedNotebooks.size() > 0) {
        for (SharedNotebook sharedNotebook : sharedNotebooks) {
          // An unset recipient id becomes -1, which also serves as the "no user id" marker in the
          // checks below.
          int userId = sharedNotebook.isSetRecipientUserId() ? sharedNotebook.getRecipientUserId() : -1;
          String username = sharedNotebook.isSetRecipientUsername() ? sharedNotebook.getRecipientUsername() : null;
          String email = sharedNotebook.isSetEmail() ? sharedNotebook.getEmail() : null;

          long rowId = -1;
          // The id lookup is skipped for the account's own user id, so the current user is never
          // matched as a recipient by id.
          if (userId != -1 && account.getUserId() != userId) {
            rowId = getUserRowId(db, userId);
          }

          // The email lookup is only a fallback, used when the id lookup found nothing and the
          // email differs from the account's own email.
          if (rowId == -1 && email != null && !email.equals(account.getInfo().getEmail())) {
            // not myself, query by email
            c = null;
            try {
              c = db.query("user_info", new String[]{"rowid"}, "email=?", new String[]{email}, null, null, null);
              if (c != null && c.moveToFirst()) {
                rowId = c.getLong(0);
              }
            } catch (Exception e) {
              log.error(e.toString(), null);
            } finally {
              if (c != null) {
                c.close();
              }
            }
          }

          values.clear();
          // Unset fields are written as -1 or null, so an update replaces any values already
          // stored in the matched row.
          values.put("user_id", userId);
          values.put("name", username);
          values.put("email", email);

          if (rowId >= 0) {
            db.update("user_info", values, "rowid=?", new String[]{String.valueOf(rowId)});
            userRowIdsToDelete.remove(rowId);
          } else if (userId != account.getUserId() && email != null && !email.equals(account.getInfo().getEmail())) {
            rowId = db.insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
          }

          // The link is written for both updated and newly inserted rows; CONFLICT_REPLACE turns a
          // repeated link into a replacement instead of an error.
          if (rowId >= 0) {
            values.clear();
            values.put("notebook_guid", notebookGuid);
            values.put("user_row_id", rowId);
            db.insertWithOnConflict("shared_nb", null, values, SQLiteDatabase.CONFLICT_REPLACE);
          }
        }
      }

      // remove recipients who has been revoked
      for (Long userRowId : userRowIdsToDelete) {
        // Each stale link is deleted on its own, so one failure is logged and the remaining
        // deletions still run.
        try {
          db.delete("shared_nb", "notebook_guid=? AND user_row_id=?", new String[]{notebookGuid, String.valueOf(userRowId)});
        } catch (Exception e) {
          log.error("Failed to remove revoked notebook sharing: " + e.toString(), null);
        }
      }
    }
  }
}
