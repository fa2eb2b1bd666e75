/*
 * Suggests recipients from identities the account has exchanged messages with, read from the
 * account's local database on a pooled background thread. An identity counts only if it takes part
 * in a thread that has messages, and the account's own identity is left out by user id. An empty
 * or null query lists all such identities; otherwise the name or contact id must contain the
 * query. Rows become recipient items with fallbacks for a missing name or photo, and any non-null
 * list given to onFailure is passed to the callback.
 */
package app.recipient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import app.auth.ContactType;

import app.callback.RecipientCallback;
import app.recipient2.RecipientAdapter;
import logging.Logger2;
import java.util.ArrayList;
import java.util.List;

public class IdentityProvider implements RecipientProvider {
  protected static final Logger2 LOG = new Logger2(IdentityProvider.class.getSimpleName(), null);

  @Override
  public String getName() {
    return ProviderType.Identities.name();
  }

  @Override
  public void fetch(final Context context, final BaseAccount account, String inputQuery, final RecipientCallback callback) {

    // Null is treated as empty, which selects the unfiltered query below.
    final String query = inputQuery == null ? "" : inputQuery;

    // Arguments for the filtered query, in placeholder order: name pattern, contact id pattern,
    // then the account's user id, which is filled in once the task runs. Example: query ann gives
    // %ann%, which matches a name such as Joanna.
    final String[] argsSubquery = new String[] {
        "%" + query + "%",
        "%" + query + "%",
        null
    };


    new GenericAsyncTask<List<RecipientItem>>(new Task<List<RecipientItem>>() {

      @Override
      public void onStart() {
      }

      @Override
      public List<RecipientItem> compute() throws Exception {
        long start = System.currentTimeMillis();

        Cursor cursor = null;

        List<RecipientItem> items = new ArrayList<>();

        try {
          // The third slot is set here rather than when the array is created; only the filtered
          // query uses this array.
          argsSubquery[2] = String.valueOf(account.getUserId());
          SQLiteDatabase db = account.getDatabase().getReadableDatabase();

          // Joins each identity to the threads it takes part in and to their messages, keeps one
          // row per identity through GROUP BY and orders by send time, newest first. Identities
          // whose user_id equals the account's are excluded, while a null user_id is kept.
          String rawQueryAllIdentities =
              "SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, " +
                  "message_thread_participants.participant_id, " +
                  "message_thread_participants.message_thread_id, " +
                  "messages.message_thread_id, " +
                  "messages.sent_at " +
                  "FROM identities, message_thread_participants, messages " +
                  "WHERE message_thread_participants.message_thread_id = messages.message_thread_id " +
                  "AND message_thread_participants.participant_id = identities.identity_id " +
                  "AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) " +
                  "GROUP BY identities.identity_id " +
                  "ORDER BY messages.sent_at DESC";

          // Same as the query above, plus the name or contact id LIKE match, so its three
          // placeholders line up with argsSubquery.
          String rawQueryForTerm =
              "SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, " +
                  "message_thread_participants.participant_id, " +
                  "message_thread_participants.message_thread_id, " +
                  "messages.message_thread_id, " +
                  "messages.sent_at " +
                  "FROM identities, message_thread_participants, messages " +
                  "WHERE message_thread_participants.message_thread_id = messages.message_thread_id " +
                  "AND message_thread_participants.participant_id = identities.identity_id " +
                  "AND ((identities.name LIKE ?) " +
                  "OR (identities.contact_id LIKE ?)) " +
                  "AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) " +
                  "GROUP BY identities.identity_id " +
                  "ORDER BY messages.sent_at DESC";

          cursor =
              TextUtils.isEmpty(query) ?
                  db.rawQuery(rawQueryAllIdentities, new String[] {String.valueOf(account.getUserId())}) :
                  db.rawQuery(rawQueryForTerm, argsSubquery);
          if ((cursor != null) && cursor.moveToFirst()) {
            do {
              String name = cursor.getString(1);
              String photoUrl = cursor.getString(2);
              // Columns are read by their position in the SELECT list; contact_type is stored as
              // an int and mapped back to ContactType.
              ContactType contactType = ContactType.findByValue(cursor.getInt(3));
              String contactId = cursor.getString(4);
              String userId = cursor.getString(5);
              // Rows without a contact id are skipped. A missing name falls back to the contact
              // id, and a missing photo falls back to the account's default URI.
              if (contactId != null) {
                if (name == null) {
                  name = contactId;
                }
                if (photoUrl == null) {
                  photoUrl = account.getContactNameUtil().uri();
                }
                final RecipientItem recipientItem = new RecipientItem(IdentityProvider.this, name, contactId, contactType);
                recipientItem.mPhotoUrl = photoUrl;
                // user_id is read as text and parsed to an int; it stays unset for identities
                // without a user id.
                if (userId != null) {
                  recipientItem.mUserId = Integer.parseInt(userId);
                }

                items.add(recipientItem);
              }
            } while (cursor.moveToNext());
          }
        } finally {
          // Runs on success or failure: the cursor is closed and the elapsed time is logged.
          if (cursor != null) {
            cursor.close();
          }
          LOG.debug("Time to query IdentityProvider=" + (System.currentTimeMillis() - start), null);
        }

        return items;
      }

      @Override
      public void onFailure(Exception e, List<RecipientItem> items) {

        if (e != null) {
          LOG.error("error retrieving Identity contacts", e);
        }

        if (items != null) {
          ((RecipientAdapter) callback).onRecipientsFetched(IdentityProvider.this, query, items);
        }
      }
    }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public boolean isDuplicate(RecipientItem recipient, RecipientField.Mode mode) {
    return false;
  }

  @Override
  public boolean isSuggested(RecipientItem item) {
    return false;
  }
}
