/*
 * Turns the device address book into recipient items, split into an email list and a phone list.
 * Both lists come from one Contacts query run on a pooled background thread. The pair is kept in a
 * static, weakly held map shared by every instance, so a fetch for either kind can reuse the query
 * made for the other kind. Each fetch builds or copies that map under one lock and returns the
 * list for its own kind. Phone numbers are kept only in E.164 form and only for contacts not
 * already listed by email, and entries the account already links are left out. Any non-null list
 * given to onFailure is passed on to the callback.
 */
package app.recipient;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.util.PhoneNumberUtilReflect;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;

import app.auth.Contact2;
import app.auth.ContactType;
import app.recipient2.RecipientAdapter;

import app.callback.RecipientCallback;
import logging.Logger2;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsProvider implements RecipientProvider {
  /**
   * Shared by both kinds and held weakly, so the map lasts only while something else still refers
   * to it, such as the results field of the provider that ran the query; null or cleared means the
   * next fetch queries Contacts again.
   */
  protected static WeakReference<Map<ContactKind, List<RecipientItem>>> cachedResults;
  protected static final Logger2 LOG = new Logger2(ContactsProvider.class.getSimpleName(), null);
  /**
   * The loop below reads these by position, so the order matters: 0 contact id, 1 display name, 2
   * photo URI, 3 data1 (the address on email rows), 4 mimetype, 5 data4 (the normalized number on
   * phone rows).
   */
  protected static final String[] CONTACT_COLUMNS = new String[] {"contact_id", "display_name", "photo_uri", "data1", "mimetype", "data4"};
  /**
   * A number that is valid for any of these regions makes normalizeNumber return null, so that
   * phone row is dropped.
   */
  private static final String[] EXCLUDED_REGIONS = new String[] {"US", "KR"};
  protected final ContactKind kind;
  /**
   * Guards both the cache check and the query, so concurrent fetches wait for one query and then
   * reuse its map while it is still reachable.
   */
  protected static final Object CACHE_LOCK = new Object();
  /**
   * Map last built or copied by this instance; after the lock is released it is read to pick this
   * kind's list.
   */
  Map<ContactKind, List<RecipientItem>> results;

  ContactsProvider(ContactKind kind) {
    this.kind = kind;
  }

  @Override
  public String getName() {
    // The returned names match the ProviderType constants, so each kind reports the constant that
    // holds it.
    return kind == ContactKind.PHONE ?
        ProviderType.PhoneContacts.name() :
        ProviderType.EmailContacts.name();
  }

  @Override
  public void fetch(final Context context, final BaseAccount account, final String query, final RecipientCallback callback) {

    new GenericAsyncTask<List<RecipientItem>>(new Task<List<RecipientItem>>() {

      @Override
      public void onStart() {}

      @Override
      public List<RecipientItem> compute() throws Exception {

        // Use the cached results if in cache
        synchronized (CACHE_LOCK) {
          // On a cache hit both lists are copied into a fresh map, so changes to the returned list
          // never reach the shared cached lists.
          final WeakReference<Map<ContactKind, List<RecipientItem>>> syncResultsRef = cachedResults;
          if (syncResultsRef != null) {
            final Map<ContactKind, List<RecipientItem>> syncResults = syncResultsRef.get();
            if (syncResults != null) {
              results = new HashMap<ContactKind, List<RecipientItem>>();
              results.put(ContactKind.EMAIL, new ArrayList<RecipientItem>(syncResults.get(ContactKind.EMAIL)));
              results.put(ContactKind.PHONE, new ArrayList<RecipientItem>(syncResults.get(ContactKind.PHONE)));
              return results.get(kind);
            }
          }
          // Otherwise, start from the beginning
          long start = System.currentTimeMillis();
          final Set<Long> alreadyFound = new HashSet<>();
          final List<RecipientItem> emailItems = new ArrayList<>();
          final List<RecipientItem> phoneItems = new ArrayList<>();
          final Map<ContactKind, List<RecipientItem>> queryResults = new HashMap<>();
          queryResults.put(ContactKind.EMAIL, emailItems);
          queryResults.put(ContactKind.PHONE, phoneItems);

          // first find email values AND phone numbers
          Cursor cursor = null;
          // Counts phone rows dropped because the same contact was already added by email; it is
          // only logged.
          int skipped = 0;
          // One reused Contact2 carries the id and type for each linked check and is never handed
          // out.
          final Contact2 tmpContact = new Contact2();

          PermissionManager.Result status = PermissionManager.Result.GRANTED;
          // Without the contacts permission, ask through an explanation screen. Any result other
          // than GRANTED skips the query and leaves both lists empty, and that empty map is still
          // cached below.
          if (!PermissionManager.getInstance().isGranted(Permission.CONTACTS)) {
            status = PermissionExplanationActivity.requestWithExplanation(context, Permission.CONTACTS, PermissionExplanationActivity.ExplanationType.CONTACTS_WORK_CHAT_THREAD);
          }
          if (status != PermissionManager.Result.GRANTED) {
            LOG.debug("READ_CONTACTS permission not granted", null);
          } else {
            try {
              // Selects only email and phone data rows, sorted by mimetype and then display name,
              // which the email-before-phone skip above relies on.
              cursor = Evernote.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                  CONTACT_COLUMNS,
                  "mimetype IN (?,?)",
                  new String[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                  "mimetype, display_name");
              if ((cursor != null) && cursor.moveToFirst()) {
                LOG.debug("Time to query Contacts DB type:" + kind.name() + " row count: " + cursor.getCount() + " time=" + (System.currentTimeMillis() - start), null);
                do {
                  long longContactId = cursor.getLong(0);
                  String mimeType = cursor.getString(4);

                  // Skip phone numbers of contacts already added by email. Rows are sorted by
                  // mimetype, so a contact's emails come before its phone numbers.
                  if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType) && alreadyFound.contains(longContactId)) {
                    skipped++;
                    continue;
                  }

                  String contactId = null;
                  ContactType contactType = null;

                  if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String emailAddress = cursor.getString(3);
                    if (!TextUtils.isEmpty(emailAddress)) {
                      contactId = emailAddress;
                      contactType = ContactType.EMAIL;
                    }
                  } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String phoneNumber = cursor.getString(5);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                      Phonenumber.PhoneNumber phone = null;
                      // Parsing with a null region only works for numbers that carry their own
                      // country code, so only numbers starting with + are tried. A parse failure
                      // is printed and leaves phone null, which drops the row.
                      if (phoneNumber != null && phoneNumber.startsWith("+")) {
                        try {
                          phone = PhoneNumberUtil.getInstance().parse(phoneNumber, null);
                        } catch (NumberParseException e) {
                          e.printStackTrace();
                        }
                      }
                      if (phone != null) {
                        // Example: a number valid for region US gives null here and the row is
                        // dropped, while one valid for neither excluded region is formatted as
                        // E.164 and becomes an SMS recipient.
                        String normalized = normalizeNumber(phone);
                        if (normalized != null) {
                          contactId = normalized;
                          contactType = ContactType.SMS;
                        }
                      }
                    }
                  }
                  // Rows with an empty address, or a number that is empty, unparsable or in an
                  // excluded region, stop here with nothing added.
                  if ((contactId != null) && (contactType != null)) {
                    tmpContact.setType(contactType);
                    tmpContact.setId(contactId);
                    // Contacts the account already links are skipped; the check uses the same id
                    // and type the item would carry.
                    if (!account.getContactNameUtil().isContactLinked(tmpContact.getId(), tmpContact.getType())) {
                      String name = cursor.getString(1);
                      final RecipientItem recipientItem = new RecipientItem(ContactsProvider.this, name, contactId, contactType);
                      String phoneUri = cursor.getString(2);
                      // When Contacts has no photo, fall back to the URI from the account's
                      // contact name utility.
                      if (phoneUri == null) {
                        phoneUri = account.getContactNameUtil().uri();
                      }
                      recipientItem.mPhotoUrl = phoneUri;
                      recipientItem.mExtra = contactId;
                      if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        emailItems.add(recipientItem);
                        // Only an added email marks the contact, so a contact whose emails were
                        // all linked or empty can still get phone items.
                        alreadyFound.add(longContactId);
                      } else {
                        phoneItems.add(recipientItem);
                      }
                    }
                  }
                } while (cursor.moveToNext());
              }
            } finally {
              if (cursor != null) {
                cursor.close();
              }
            }
          }

          // This instance keeps a strong reference, and the map is published weakly for the next
          // fetch of either kind.
          results = queryResults;
          cachedResults = new WeakReference<>(results);
          LOG.debug("Time to query ContactsProvider=" + (System.currentTimeMillis() - start) + " skipped=" + skipped, null);
        }
        return results.get(kind);
      }

      @Override
      public void onFailure(Exception e, List<RecipientItem> items) {
        if (e != null) {
          LOG.error("error fetching contacts", e);
        }
        if (items != null) {
          ((RecipientAdapter) callback).onRecipientsFetched(ContactsProvider.this, query, items);
        }
      }
    }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public boolean isDuplicate(RecipientItem recipient, RecipientField.Mode mode) {
    return false;
  }

  /**
   * Takes a parsed number as Object and works through PhoneNumberUtilReflect. It returns null when
   * the number is valid in an excluded region, and otherwise the E164-formatted string.
   */
  protected String normalizeNumber(Object numberToE164Reflect) {
    for (String country : EXCLUDED_REGIONS) {
      if (PhoneNumberUtilReflect.isValidForRegion(numberToE164Reflect, country)) {
        return null;
      }
    }
    return PhoneNumberUtilReflect.formatNumber(numberToE164Reflect, "E164");
  }

  @Override
  public boolean isSuggested(RecipientItem item) {
    return false;
  }

  /**
   * Selects which list a provider returns; a single query always fills both lists.
   */
  public enum ContactKind {
    PHONE, EMAIL
  }
  ;
}
