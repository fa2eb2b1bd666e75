package app.recipient;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.UserProfileManager;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import app.auth.Contact2;
import app.auth.ContactType;

import app.callback.RecipientCallback;
import app.recipient2.RecipientAdapter;
import logging.Logger2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queries the session for contacts and a linked notebook owner matching the query.
 */
public class RelatedPeopleProvider implements RecipientProvider {
  protected static final Logger2 LOG = new Logger2(RelatedPeopleProvider.class.getSimpleName(), null);

  @Override
  public String getName() {
    return ProviderType.RelatedPeople.name();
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
        if (!TextUtils.isEmpty(query)) {
          List<Contact2> contacts = null;
          com.evernote.client.EvernoteSession session = com.evernote.client.EvernoteService.getSessionForAccount(account);
          com.evernote.client.NoteStoreConnection client = session.getSyncConnection();
          try {
            contacts = session.findContacts(client, query);
          } finally {
            client.shutdown();
          }
          if (contacts.isEmpty()) {
            LOG.warn("doInBackground - contacts is null; returning empty list", null);
            items = Collections.emptyList();
          } else {
            items = new ArrayList<>(contacts.size());
            for (Contact2 contact : contacts) {
              // Drops contacts that are the account's own user, by id or by user name.
              if (contact.getName() != null && !String.valueOf(account.getUserId()).equals(contact.getId()) &&
                  (account.getInfo().getUserName() == null || !account.getInfo().getUserName().equals(contact.getName()))) {
                final RecipientItem recipientItem = new RecipientItem(RelatedPeopleProvider.this, contact.getName(), contact.getId(), contact.getType());
                // Only Evernote contacts get a photo URL.
                if (contact.getType() == ContactType.EVERNOTE) {
                  recipientItem.mPhotoUrl = contact.getPhotoUrl();
                }
                items.add(recipientItem);
              }
            }
            // Adds the owner of a matching linked notebook as an Evernote recipient. The lookup
            // only runs when findContacts found something.
            LinkedNotebookInfo lambient = account.getSession().findLinkedNotebook(query);
            if (lambient != null) {
              final String id = String.valueOf(lambient.ownerUserId);
              final RecipientItem recipientItem = new RecipientItem(RelatedPeopleProvider.this, lambient.linkedNotebook.getUsername(), id, ContactType.EVERNOTE);
              recipientItem.mUserId = lambient.ownerUserId;
              recipientItem.mPhotoUrl = UserProfileManager.getInstance().getPhotoUrl(account, recipientItem.mUserId);
              items.add(recipientItem);
            }
            LOG.debug("Time to query RelatedPeopleProvider=" + (System.currentTimeMillis() - start), null);
          }
        }
        return items;
      }

      @Override
      public void onFailure(Exception e, List<RecipientItem> items) {
        if (e != null) {
          LOG.error("error fetching related people", e);
        }
        if (items != null) {
          ((RecipientAdapter) callback).onRecipientsFetched(RelatedPeopleProvider.this, query, items);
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
    // Every item from this provider counts as suggested.
    return true;
  }
}
