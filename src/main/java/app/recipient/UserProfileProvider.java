/*
 * Builds recipient suggestions and single profiles from the local user-profiles content provider.
 * fetch lists every profile except the account's own user, sorted by name. When a query is given,
 * it keeps only rows whose name or email contains it. fetchProfile looks up one user by id. Both
 * run as background tasks on the thread pool, and both turn cursor rows into RecipientItems
 * through buildRecipient, which reads columns by their position in PROJECTION_COLUMNS.
 */
package app.recipient;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.auth.ContactType;
import app.callback.ProfileCallback;
import app.callback.RecipientCallback;
import app.recipient2.RecipientAdapter;

import logging.Logger2;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the UserProfiles table, and maps the fields into RecipientItems
 */
public class UserProfileProvider implements RecipientProvider {
    protected static final Logger2 LOGGER = new Logger2( UserProfileProvider.class.getSimpleName(), null);


    /**
     * Order matters: columns are read by index (0 user_id, 1 name, 2 email, 3 photo_url, 4
     * same_business). Reordering this array changes what buildRecipient and getProfile read.
     */
    protected static final String[] PROJECTION_COLUMNS = new String[] {
            "user_id",
            "name",
            "email",
            "photo_url",
            "same_business"
    };

    @Override
    public String getName() {
        return ProviderType.UserProfiles.name();
    }

    @Override
    public boolean isDuplicate(RecipientItem ri, RecipientField.Mode mode) {
        return false;
    }

    @Override
    public boolean isSuggested(RecipientItem ri) {
        return false;
    }

    @Override
    public void fetch(final Context context, final BaseAccount account, final String query, final RecipientCallback callback) {
        new GenericAsyncTask<>(new Task() {

            @Override
            public Object compute() throws Exception {
                long timePointStart = System.currentTimeMillis();

                final List<RecipientItem> recipients = new ArrayList<>();
                // The account's own id, used to leave the current user out of the suggestions.
                final String userId = String.valueOf(account.getUserId());
                Cursor cursor = null;

                try {
                    // A null or empty query lists all other profiles with no name or email filter.
                    if (TextUtils.isEmpty(query)) {
                        cursor = account.getQueryHelper().query(ProviderContract.UserProfilesUris.USER_PROFILES_URI, PROJECTION_COLUMNS,
                                "user_id!= ?",
                                new String[] {
                                        userId
                                }, "name");
                    } else {
                        // Wrapping the query in % on both sides makes LIKE a contains match, so
                        // "ann" matches the name "Joanna".
                        final String arg = "%" + query + "%";
                        cursor = account.getQueryHelper().query(ProviderContract.UserProfilesUris.USER_PROFILES_URI, PROJECTION_COLUMNS,
                                "(name LIKE ? OR email LIKE ?) AND user_id!= ?",
                                new String[] {
                                        arg,
                                        arg,
                                        userId
                                }, "name");
                    }

                    // moveToFirst returns false when there are no rows. Rows that buildRecipient
                    // rejects are skipped rather than added as null.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final RecipientItem ri = buildRecipient(cursor, account.getInfo());
                            if (ri != null) {
                                recipients.add(ri);
                            }
                        } while (cursor.moveToNext());
                    }
                }finally {
                    // The cursor is closed even when the query or the row mapping throws.
                    if(cursor != null) {
                        cursor.close();
                    }
                }

                long timePointEnd = System.currentTimeMillis();

                long timeDiff = timePointEnd - timePointStart;

                LOGGER.debug("Time to query UserProfileProvider=" + timeDiff, null);

                return recipients;
            }

            @Override
            public void onFailure(Exception exception, Object result) {
                // Success and failure both arrive here. An exception is only logged; otherwise the
                // list goes to the callback, which is cast to RecipientAdapter.
                final List<RecipientItem> recipients = (List<RecipientItem>) result;
                if(exception != null){
                    LOGGER.error("error retrieving UserProfile contacts", exception);
                }else if (recipients != null) {
                    ((RecipientAdapter) callback).onRecipientsFetched(UserProfileProvider.this, query, recipients);
                }
            }

            @Override
            public void onStart() {
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs getProfile on a background task. The callback is reached only when a profile row was
     * found and no exception was reported.
     */
    public void fetchProfile(final BaseAccount account, final String userId, final ProfileCallback callback) {
        new GenericAsyncTask<>(new Task() {

            @Override
            public Object compute() throws Exception {
                return getProfile(account, userId);
            }

            @Override
            public void onFailure(Exception exception, Object result) {
                final ProfileResult pr = (ProfileResult) result;
                if(exception != null) {
                    LOGGER.error("error retrieving UserProfile", exception);
                }else if (pr != null) {
                    callback.onProfileFetched(pr.recipient, pr.sameBusiness);
                }
            }

            @Override
            public void onStart() {
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up (off the main thread) the stored profile of {@code contactId} and tells
     * {@code callback} whether that user is in the account's business, with the recipient built
     * from the profile. Nothing is reported when no profile is stored or the lookup fails.
     */
    public void checkBusinessMembership(final BaseAccount account, final String contactId,
                                        final profile.BusinessCheckCallback callback) {
        fetchProfile(account, contactId, new ProfileCallback() {
            @Override
            public void onProfileFetched(RecipientItem item, boolean sameBusiness) {
                callback.onChecked(item, sameBusiness);
            }
        });
    }

    /**
     * Looks up one profile by user id on the calling thread and returns null when the cursor is
     * null or has no row. fetchProfile wraps this call in a background task.
     */
    public ProfileResult getProfile(BaseAccount account, String userId) {
        Cursor cursor = null;
        ProfileResult pr = null;

        try {
            // If several rows share the id, only the first in name order is used.
            cursor = account.getQueryHelper().query(ProviderContract.UserProfilesUris.USER_PROFILES_URI, PROJECTION_COLUMNS,
                    "user_id== ?",
                    new String[] {
                            userId
                    }, "name");

            if (cursor != null && cursor.moveToFirst()) {
                // buildRecipient returns null for a row with neither name nor email, so recipient
                // can be null while sameBusiness is still set.
                RecipientItem ri = buildRecipient(cursor, account.getInfo());
                pr = new ProfileResult();
                pr.recipient = ri;
                // Column 4 is same_business, and only the value 1 counts as true.
                pr.sameBusiness = cursor.getInt(4) == 1;
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return pr;
    }

    /**
     * Maps the current cursor row to a RecipientItem, or returns null when both name and email are
     * empty. An empty name falls back to the email.
     */
    protected RecipientItem buildRecipient(Cursor cursor, AppAccountInfo info) {
        String name = cursor.getString(1);
        if(TextUtils.isEmpty(name)){
            name = cursor.getString(2);
            if(TextUtils.isEmpty(name)){
                return null;
            }
        }

        String extra = null;
        // The extra text is the business name for a same-business user when account info exists;
        // otherwise it is the email. When the name itself came from the email, the extra repeats
        // it.
        if(cursor.getInt(4) == 1 && info != null){
            extra = info.getBusinessName();
        }else if(!TextUtils.isEmpty(name)){
            extra = cursor.getString(2);
        }
        String id = cursor.getString(0);

        RecipientItem ri = new RecipientItem(this, name, id, ContactType.EVERNOTE);
        ri.mExtra = extra;
        // A non-numeric id leaves mUserId unchanged, and the parse error is ignored.
        try{
            ri.mUserId =  Integer.parseInt(id);
        }catch (Exception e){}
        ri.mPhotoUrl = cursor.getString(3);
        return ri;
    }

    /**
     * Result of getProfile: the built recipient paired with the same_business flag.
     */
    public static class ProfileResult {
        public RecipientItem recipient;
        public boolean sameBusiness;
    }
}
