/*
 * Queries an account's note provider for the notes a list widget shows. queryNoteListCursor picks
 * a content URI and a column projection from the list type and from whether the widget shows
 * business notes, then runs one query, or two for a saved search, whose stored query text is read
 * first. It hands back an open cursor that the caller must close. isReminderSet checks one note
 * for an open reminder, and NoteProjections supplies the column lists, with most business queries
 * using table-qualified names.
 */
package com.evernote.widget;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris;
import com.evernote.publicinterface.ProviderContract.LinkedNotebooksUris;
import com.evernote.publicinterface.ProviderContract.LinkedSearchUris;
import com.evernote.publicinterface.ProviderContract.LinkedTagsUris;
import com.evernote.publicinterface.ProviderContract.NoteUris;
import com.evernote.publicinterface.ProviderContract.NotebookUris;
import com.evernote.publicinterface.ProviderContract.RecentlyViewedBusinessNotesUris;
import com.evernote.publicinterface.ProviderContract.RecentlyViewedPersonalNotesUris;
import com.evernote.publicinterface.ProviderContract.ReminderNotesUris;
import com.evernote.publicinterface.ProviderContract.SavedSearchUris;
import com.evernote.publicinterface.ProviderContract.SearchUris;
import com.evernote.publicinterface.ProviderContract.TagUris;
import com.evernote.util.OfflineSearchHelper;

import app.data.EmptyCursors;
import logging.Logger2;

public class ListWidgetUtils {
    private static final Logger2 log = Logger2.forClass(ListWidgetUtils.class);

    public static class NoteProjections {
        /**
         * Columns for personal note queries.
         */
        protected static final String[] NOTE_COLUMNS = {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class"
        };

        protected static final String[] NOTE_COLUMNS_ALT = {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class"
        };

        /**
         * Same columns as NOTE_COLUMNS_ALT, each prefixed with the linked_notes table name, so
         * "guid" becomes "linked_notes.guid"; business queries other than LAST_VIEWED use these.
         */
        protected static final String[] LINKED_NOTE_COLUMNS = new String[NOTE_COLUMNS_ALT.length];

        static {
            // Copied first and then rewritten in place, so NOTE_COLUMNS_ALT keeps its unprefixed
            // names.
            System.arraycopy(NOTE_COLUMNS_ALT, 0, LINKED_NOTE_COLUMNS, 0, NOTE_COLUMNS_ALT.length);
            for (int i = 0; i < LINKED_NOTE_COLUMNS.length; i++) {
                LINKED_NOTE_COLUMNS[i] = "linked_notes." + LINKED_NOTE_COLUMNS[i];
            }
        }
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * True when the note with this guid has a reminder date and no completion date. Any query
     * error is logged and reported as false, and the cursor is closed on every path.
     */
    public static boolean isReminderSet(BaseAccount account, String guid) {
        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(
                    NoteUris.NOTES_URI,
                    new String[]{"guid"},
                    "task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?",
                    new String[]{guid},
                    null);
            // moveToFirst is false on an empty cursor, so a note with no match gives false.
            return cursor != null && cursor.moveToFirst() && !cursor.isAfterLast();

        } catch (Exception e) {
            Log.e("ListWidgetUtils", "isReminderSetForNote:", e);
            return false;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queries the notes of a list widget for the given list type.
     *
     * @return null if the account is missing or not logged in, or on error
     */
    @Nullable
    public static Cursor queryNoteListCursor(BaseAccount account, NoteListType type, @Nullable String key, boolean isBusiness) {
        if (account == null || !account.isLoggedIn()) {
            return null;
        }

        Cursor cursor = null;
        String searchQuery = null;
        try {
            // A saved search takes two steps: this lookup finds the saved search by the guid in
            // key and reads its stored query text, then the search branch below runs that text.
            if (type == NoteListType.SAVED_SEARCH) {
                Uri uri = SavedSearchUris.SAVED_SEARCH_URI;
                String[] selectionArgs = new String[]{key};
                String[] projection = new String[]{
                        "name",
                        "query"};

                String selection = null;
                // Business widgets match only business saved searches; personal widgets match
                // searches flagged for personal linked notebooks, or account searches that are
                // neither business nor personal-linked.
                if (isBusiness) {
                    selection = "guid=? AND is_business=1";

                } else {
                    selection = "guid=? AND (is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0))";
                }

                cursor = account.getProvider().query(uri, projection, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Column 1 is "query" in the projection above.
                    searchQuery = cursor.getString(1);
                }

                if (cursor != null) {
                    // Closed and cleared now, so the catch block cannot close it a second time and
                    // the variable is free for the note query.
                    cursor.close();
                    cursor = null;
                }
            }

            //
            // Below are the CONTENT_URI search results for following items
            // 1. Notebook
            // 2. Tag
            // 3. Saved Search
            //

            String[] projection = isBusiness ? NoteProjections.LINKED_NOTE_COLUMNS : NoteProjections.NOTE_COLUMNS;

            // Search based on Notebook
            if (type == NoteListType.NOTEBOOK) {
                // Notebook and tag lists append the key and then "notes" to the base URI, giving
                // base/<key>/notes, and sort by most recently updated.
                Uri uri = (isBusiness ? LinkedNotebooksUris.LINKED_NOTEBOOKS_URI : NotebookUris.NOTEBOOKS_URI).buildUpon()
                        .appendPath(key)
                        .appendEncodedPath("notes")
                        .build();
                String sortOrder = "updated DESC ";
                cursor = account.getProvider().query(uri, projection, null, null, sortOrder);

            }

            // Search based on Tag
            else if (type == NoteListType.TAG) {
                Uri uri = (isBusiness ? LinkedTagsUris.LINKED_TAGS_URI : TagUris.TAGS_URI).buildUpon()
                        .appendPath(key)
                        .appendEncodedPath("notes")
                        .build();
                String sortOrder = "updated DESC ";
                cursor = account.getProvider().query(uri, projection, null, null, sortOrder);

            }

            // Search based on saved search query
            else if (type == NoteListType.SAVED_SEARCH) {
                Uri uri = isBusiness ? LinkedSearchUris.BUSINESS_SEARCH_URI : SearchUris.SEARCH_URI;
                // No saved search row, or no query text in it: an empty cursor comes back rather
                // than null, which callers get only for a missing account or an error.
                if (searchQuery == null) {
                    return EmptyCursors.EMPTY_CURSOR;
                }

                // OfflineSearchHelper.joinTerms turns the stored query into the single path
                // segment appended to the search URI.
                uri = uri.buildUpon()
                        .appendPath(OfflineSearchHelper.joinTerms(searchQuery))
                        .build();
                String sortOrder = "updated DESC ";
                cursor = account.getProvider().query(uri, projection, null, null, sortOrder);

            } else if (type == NoteListType.LAST_VIEWED) {
                String sortOrder = null;
                // A null sort order leaves recently viewed notes in the provider's own order.
                Uri uri = isBusiness ? RecentlyViewedBusinessNotesUris.RECENTLY_VIEWED_BUSINESS_NOTES_URI
                        : RecentlyViewedPersonalNotesUris.RECENTLY_VIEWED_PERSONAL_NOTES_URI;

                if (isBusiness) {
                    // The business recently viewed query takes the unprefixed column names, unlike
                    // the other business queries.
                    projection = NoteProjections.NOTE_COLUMNS_ALT;
                }

                cursor = account.getProvider().query(uri, projection, null, null, sortOrder);

            } else {
                String sortOrder = "updated DESC ";
                Uri uri;

                // Reminders and every remaining type share the updated-descending order; only the
                // URI differs, with the remaining types listing all notes.
                if (type == NoteListType.REMINDERS) {
                    uri = isBusiness ? ReminderNotesUris.BUSINESS_REMINDER_NOTES_URI : ReminderNotesUris.REMINDER_NOTES_URI;
                } else {
                    uri = isBusiness ? LinkedNotesUris.ALL_ACTIVE_BUSINESS_NOTES_URI : NoteUris.NOTES_URI;
                }

                cursor = account.getProvider().query(uri, projection, null, null, sortOrder);
            }
        } catch (Exception e) {
            Log.e("ListWidgetUtils", "error in getCursor", e);
            // Any failure closes a partly obtained cursor and returns null.
            if (cursor != null) {
                cursor.close();
            }

            cursor = null;
        }

        // The caller owns the returned cursor and must close it.
        return cursor;

    }
}
