/*
 * Turns contacts that the account's session finds for the query into recipient items, on a pooled
 * background thread. A sync connection is opened from the session, used for one findContacts call
 * and shut down even if that call throws. Contacts lacking a name or id, and those of type
 * EVERNOTE, are dropped. A null contact list yields a null result, which onFailure does not pass
 * on.
 */
package app.recipient;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import notestore.NoteStoreClient;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import app.auth.Contact2;
import app.auth.ContactType;

import app.callback.RecipientCallback;
import app.recipient2.RecipientAdapter;
import logging.Logger2;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries NoteStore.findContacts.
 */
public class NoteStoreProvider implements RecipientProvider {
  protected static final Logger2 LOG = new Logger2(NoteStoreProvider.class.getSimpleName(), null);

  @Override
  public String getName() {
    return ProviderType.NoteStore.name();
  }

  @Override
  public void fetch(final Context context, final BaseAccount account, final String query, final RecipientCallback callback) {
    new GenericAsyncTask<List<RecipientItem>>(new Task<List<RecipientItem>>() {

      @Override
      public void onStart() {}

      @Override
      public List<RecipientItem> compute() throws Exception {
        long start = System.currentTimeMillis();
        List<RecipientItem> items = null;
        BaseSession session = EvernoteService.getSession2(context, account.getInfo());
        com.evernote.client.NoteStoreConnection client = session.getSyncConnection();
        List<Contact2> contacts = null;
        try {
          contacts = session.findContacts(client, query);
        } finally {
          client.shutdown();
        }

        if (contacts != null) {
          // Sized for every contact, though contacts that fail the filter are not added.
          items = new ArrayList<>(contacts.size());

          for (Contact2 contact : contacts) {
            if (contact.getName() != null && contact.getId() != null && contact.getType() != ContactType.EVERNOTE) {
              final RecipientItem recipientItem = new RecipientItem(NoteStoreProvider.this, contact.getName(), contact.getId(), contact.getType());
              recipientItem.mPhotoUrl = contact.getPhotoUrl();
              items.add(recipientItem);
            }
          }
          // The elapsed time is logged only when contacts came back.
          LOG.debug("Time to query NoteStoreProvider=" + (System.currentTimeMillis() - start), null);
        }
        return items;
      }

      @Override
      public void onFailure(Exception e, List<RecipientItem> items) {

        if (e != null) {
          LOG.error("error fetching NoteStore contacts", e);
        }

        if (items != null) {
          ((RecipientAdapter) callback).onRecipientsFetched(NoteStoreProvider.this, query, items);
        }
      }
    }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public boolean isDuplicate(RecipientItem item, RecipientField.Mode mode) {
    return false;
  }

  @Override
  public boolean isSuggested(RecipientItem item) {
    return false;
  }
}
