/*
 * Builds the intents behind a scanned business card: tap listeners that open a map, mail, dialer,
 * text or Twitter screen for one field value, and a prefilled system "insert contact" intent built
 * from all the fields. Every listener is made by startOnClick, which copies a template intent on
 * each tap, picks a context, adds a new-task flag when that context is not an activity, and turns
 * a missing handler app into a log line and a short toast. createInsertIntent reads the fields
 * once: single-valued extras keep the first value seen, repeated kinds become data rows, and notes
 * are joined.
 */
package com.evernote.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.ContactNoteDataField;

import java.util.ArrayList;

import logging.Logger2;

/**
 * Intents of a scanned business card: the click listeners of its fields (map, mail, call, text,
 * Twitter) and the "add to contacts" intent built from all its fields.
 */
public class ContactIntentHelper {

    /**
     * Used only when no installed app can handle a tapped intent.
     */
    private static final Logger2 LOG = Logger2.forClass(ContactIntentHelper.class);

    /**
     * Fallback for starting activities when a tap arrives without a view.
     */
    private final Context context;

    public ContactIntentHelper(Context context) {
        this.context = context;
    }

    /** Opens the address in a maps app. */
    public View.OnClickListener createMapListener(final String address) {
        // The address is URI-encoded so spaces and commas stay inside the query; a null address
        // gives an empty query.
        return startOnClick(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(nonNull(address)))));
    }

    /** Starts a mail to the address. */
    public View.OnClickListener createEmailListener(final String email) {
        // Uri.fromParts escapes the trimmed address as the scheme-specific part; a null address
        // yields a mail screen with no recipient.
        return startOnClick(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", nonNull(email).trim(), null)));
    }

    /** Opens the dialer with the number (the user still presses call). */
    public View.OnClickListener createDialListener(final String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        return startOnClick(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", nonNull(phone).trim(), null)));
    }

    /** Starts a text message to the number. */
    public View.OnClickListener createSmsListener(final String phone) {
        return startOnClick(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", nonNull(phone).trim(), null)));
    }

    /** Opens the Twitter profile of the handle ("@name", "name" or a profile URL). */
    public View.OnClickListener createTwitterListener(final String handle) {
        // Trimmed first so a stray leading space doesn't stop the URL or "@" checks below from
        // matching.
        String value = nonNull(handle).trim();
        Uri uri;
        // A full profile URL is used as written, without encoding.
        if (value.startsWith("http://") || value.startsWith("https://")) {
            uri = Uri.parse(value);
        } else {
            if (value.startsWith("@")) {
                value = value.substring(1);
            }
            uri = Uri.parse("https://twitter.com/" + Uri.encode(value));
        }
        return startOnClick(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The system "insert contact" screen filled with the card: the first name, title and company,
     * every e-mail, phone (work / mobile / fax), address and web address, and the notes.
     */
    public Intent createInsertIntent(ContactNoteData data) {
        // ACTION_INSERT on the contacts URI opens the system editor, which reads the extras added
        // below.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // With no card or no fields the editor opens empty.
        if (data == null || data.getFields() == null) {
            return intent;
        }
        // Each entry becomes one contacts data row passed through Insert.DATA, which lets a card
        // carry any number of mails, phones, addresses and sites.
        ArrayList<ContentValues> rows = new ArrayList<>();
        StringBuilder notes = new StringBuilder();
        for (ContactNoteDataField field : data.getFields()) {
            String value = field.getValue();
            // Null or empty values are skipped so no blank rows or extras are added.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            switch (field.getType()) {
                case NAME:
                    // The first name wins: with fields "A" then "B", the extra stays "A". Title
                    // and company follow the same rule.
                    if (!intent.hasExtra(ContactsContract.Intents.Insert.NAME)) {
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, value);
                    }
                    break;
                case TITLE:
                    if (!intent.hasExtra(ContactsContract.Intents.Insert.JOB_TITLE)) {
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, value);
                    }
                    break;
                case COMPANY:
                    if (!intent.hasExtra(ContactsContract.Intents.Insert.COMPANY)) {
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, value);
                    }
                    break;
                case EMAIL:
                    // Every mail is kept, duplicates included, and marked as a work address.
                    rows.add(row(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.ADDRESS, value,
                            ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK));
                    break;
                case PHONE:
                    rows.add(phone(value, ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
                    break;
                case MOBILE:
                    rows.add(phone(value, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                    break;
                case FAX:
                    rows.add(phone(value, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK));
                    break;
                case ADDRESS:
                    rows.add(row(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, value,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK));
                    break;
                // All web and social kinds are stored as work websites with the value as scanned;
                // a Twitter handle is not turned into a URL here.
                case URL:
                case WEB:
                case TWITTER:
                case WEIBO:
                case LINKEDIN:
                case FACEBOOK:
                    rows.add(row(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Website.URL, value,
                            ContactsContract.CommonDataKinds.Website.TYPE,
                            ContactsContract.CommonDataKinds.Website.TYPE_WORK));
                    break;
                case NOTE:
                    // Notes are joined with newlines, e.g. "x" and "y" give "x\ny".
                    if (notes.length() > 0) {
                        notes.append('\n');
                    }
                    notes.append(value);
                    break;
                // Field kinds not listed above are dropped.
                default:
                    break;
            }
        }
        // Extras are only added when there is content, so a card with only empty values gives the
        // same bare intent as no card.
        if (notes.length() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, notes.toString());
        }
        if (!rows.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows);
        }
        return intent;
    }

    /**
     * Phone numbers share one mime type; only the type (work, mobile, work fax) differs.
     */
    private static ContentValues phone(String number, int type) {
        return row(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, number,
                ContactsContract.CommonDataKinds.Phone.TYPE, type);
    }

    /**
     * One data row: MIMETYPE picks the kind, and the caller names the columns for the value and
     * for its type.
     */
    private static ContentValues row(String mimeType, String valueColumn, String value, String typeColumn, int type) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(valueColumn, value);
        row.put(typeColumn, type);
        return row;
    }

    private View.OnClickListener startOnClick(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A copy per tap, so the flag added below never builds up on the shared template
                // intent.
                Intent start = new Intent(intent);
                // The tapped view's context is preferred; the constructor's context is used when
                // the view is null.
                Context ctx = view != null ? view.getContext() : context;
                if (ctx == null) {
                    return;
                }
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK or
                // the platform refuses.
                if (!(ctx instanceof android.app.Activity)) {
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    ctx.startActivity(start);
                } catch (ActivityNotFoundException e) {
                    // With no handler app the tap only logs and shows a toast; nothing is thrown
                    // to the view.
                    LOG.warn("no app for " + start, e);
                    ToastUtils.showShortMessage(com.obnevio.evertask.R.string.no_activity_found);
                }
            }
        };
    }

    /**
     * Turns null into an empty string so trim and encode calls never see null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
