/*
 * Looks a contact up by e-mail address and fills a ContactsData from the address book. read first
 * resolves the address to one contact id, then reads that contact's data rows for name, company,
 * title, postal address and website, and finally adds a photo URI if the contact has a photo. Each
 * query closes its cursor through try-with-resources. A SecurityException from any query ends
 * reading quietly, so the result may already hold the contact id and some details.
 */
package contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.cardscan.socialsearch.ProfileLocation;
import com.evernote.cardscan.socialsearch.ProfileName;
import com.evernote.cardscan.socialsearch.SocialProfile;

/**
 * Looks a person up in the phone's address book by e-mail address (needs READ_CONTACTS) and
 * collects the contact's name, organisation, postal address and photo.
 */
public class ContactsReader {

    private final Context context;

    public ContactsReader(Context context) {
        // Only the application context is kept, so a stored reader does not keep the caller's
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The data of the first contact with this e-mail address; an empty ContactsData (contactId -1)
     * when there is none, the address is empty or contacts cannot be read.
     */
    public ContactsData read(String email) {
        ContactsData data = new ContactsData();
        if (TextUtils.isEmpty(email)) {
            return data;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // findContact gives -1 both when no row matches and when the lookup returns no cursor.
            long contactId = findContact(resolver, email);
            if (contactId < 0) {
                return data;
            }
            data.contactId = contactId;
            readDetails(resolver, contactId, data);
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The photo URI is built before the check, but it is added to avatarUris only when
            // hasPhoto finds a positive photo id.
            Uri photo = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (hasPhoto(resolver, contactId)) {
                data.avatarUris.add(photo);
            }
        } catch (SecurityException e) {
            // no READ_CONTACTS permission: nothing from the address book
        }
        return data;
    }

    private static long findContact(ContentResolver resolver, String email) {
        // Uri.encode turns the whole address into a single path segment, so characters such as '/'
        // stay part of the lookup key.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                null, null, null)) {
            // Only the first returned row is used. When several contacts share the address, the
            // provider's row order decides which one wins.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static boolean hasPhoto(ContentResolver resolver, long contactId) {
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.PHOTO_ID},
                ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            // A missing cursor, no row, a null PHOTO_ID or an id of 0 or below all mean there is
            // no photo.
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) && cursor.getLong(0) > 0;
        }
    }

    private static void readDetails(ContentResolver resolver, long contactId, ContactsData data) {
        // The cursor indexes 0 to 5 follow this projection. The columns DATA1 to DATA5 mean
        // different things for each MIME type.
        String[] projection = {
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
                ContactsContract.Data.DATA4,
                ContactsContract.Data.DATA5
        };
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            if (cursor == null) {
                return;
            }
            // Rows of different MIME types come in no fixed order. Each name row overwrites the
            // earlier name fields, and company, title and website keep the first non-empty value.
            while (cursor.moveToNext()) {
                String mime = cursor.getString(0);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    String display = cursor.getString(1);
                    if (!TextUtils.isEmpty(display)) {
                        data.formattedName = display;
                        data.names.add(new ProfileName(display, null, SocialProfile.DataSource.ADDRESSBOOK));
                    }
                    // For a StructuredName row, DATA2 is the given name and DATA3 is the family
                    // name. Both are set even when the display name is empty.
                    data.firstName = cursor.getString(2);
                    data.lastName = cursor.getString(3);
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (TextUtils.isEmpty(data.company)) {
                        // DATA1 of an Organization row is the company. If it is null, a later
                        // organization row can still fill it.
                        data.company = cursor.getString(1);
                    }
                    if (TextUtils.isEmpty(data.jobTitle)) {
                        // Organization.TITLE is DATA4
                        data.jobTitle = cursor.getString(4);
                    }
                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    // DATA1 of a postal row is the formatted address. Every non-empty one goes
                    // into locations, and the first also becomes data.address.
                    String address = cursor.getString(1);
                    if (!TextUtils.isEmpty(address)) {
                        if (TextUtils.isEmpty(data.address)) {
                            data.address = address;
                        }
                        data.locations.add(new ProfileLocation(address, null, SocialProfile.DataSource.ADDRESSBOOK));
                    }
                } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (TextUtils.isEmpty(data.website)) {
                        // DATA1 of a Website row is the URL.
                        data.website = cursor.getString(1);
                    }
                }
            }
        }
    }
}
