/*
 * Queries tags with their note counts from the account's content provider and keeps the result as
 * the list's cursor. queryNoteCounts turns a sort code from 1 to 6 into an ORDER BY clause through
 * SortOrder, filters by the GUIDs in tagGuids when any are set, and retries without the filter
 * when the filtered query finds no rows. getNoteCount reads the row count from that cursor or,
 * failing that, from a separate count query. TagEntry is a plain value type for one tag, equal by
 * GUID and ordered by title.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;

public class TagNoteCountList extends AbstractCursorList {

    protected static final Logger2 LOG17 = new Logger2(TagNoteCountList.class.getSimpleName(), null);

    /**
     * Base tag URI; queryNoteCounts appends "notecount" to it and getNoteCount appends "count".
     */
    protected Uri uri;
    /**
     * Tag GUIDs that a note must all carry to pass the filter from buildTagFilterSql; an empty
     * list means no filter.
     */
    protected ArrayList<String> tagGuids = new ArrayList<String>();

    public static class SortOrder {

        /**
         * Codes 1 and 5 sort by name ascending, 2 and 6 by name descending, 3 and 4 by note count
         * (ascending, descending) with name ascending as tie-break; any other code gives null.
         * Example: 4 yields "note_count DESC , UPPER (name) COLLATE LOCALIZED ASC".
         */
        public static String getSortClause(int sortOrder) {
            // Only index 3, the note count column, is read below.
            String[] sortClauses = {
                    "name",
                    "guid",
                    "parent_guid",
                    "note_count"
            };

            switch (sortOrder) {
                case 2:
                case 6:
                    return " UPPER (name) COLLATE LOCALIZED DESC";

                case 1:
                case 5:
                    return " UPPER (name) COLLATE LOCALIZED ASC";

                case 4:
                    StringBuilder sortByNoteCounts = new StringBuilder();
                    sortByNoteCounts.append(sortClauses[3]).append(" DESC , UPPER (")
                            .append("name").append(") COLLATE LOCALIZED ASC");
                    return sortByNoteCounts.toString();
                case 3:
                    StringBuilder sortByNoteCountsAscend = new StringBuilder();
                    sortByNoteCountsAscend.append(sortClauses[3]).append(" ASC , UPPER (")
                            .append("name").append(") COLLATE LOCALIZED ASC");
                    return sortByNoteCountsAscend.toString();
            }
            return null;
        }
    }

    public TagNoteCountList(@NonNull BaseAccount account) {
        super(account);
        new ArrayList<String>();
        new ArrayList<String>();
        new ArrayList<String>();
        uri = ProviderContract.TagUris.TAGS_URI;
    }

    /**
     * Returns true once the first query gave a cursor, even when the unfiltered retry then yields
     * null or no rows; returns false for a sort code outside 1..6 or when a query throws.
     */
    public boolean queryNoteCounts(int sortOrder, ContentSource contentSource) {
        closeCursor();
        Cursor rawCursor = null;
        boolean createListDone = false;
        boolean isSortOrderValid = !(sortOrder < 1 || sortOrder > 6);
        if (!isSortOrderValid) {
            // no cursor created
            return false;
        }

        // appendEncodedPath adds "notecount" unchanged as the last path segment of the tag URI.
        Uri returnUri = uri.buildUpon().appendEncodedPath("notecount").build();
        try {
            long queryTime = System.currentTimeMillis();
            // The tag filter goes in as the selection; with no tag GUIDs it is the empty string.
            rawCursor = account.getDatabaseWrapper().query(returnUri, null, buildTagFilterSql(), null, SortOrder.getSortClause(sortOrder));
            this.cursor = rawCursor;
            if (this.cursor != null) {
                if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                    LOG17.info("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);

                } else {
                    // An empty filtered result is closed and replaced by the same query with no
                    // selection, so the list falls back to all tags rather than showing nothing.
                    this.cursor.close();
                    this.cursor = account.getDatabaseWrapper().query(returnUri, null, null, null, SortOrder.getSortClause(sortOrder));
                    if (this.cursor != null) {

                        if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                            LOG17.info("backup query mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                        }
                    }

                }

                // Set even when the retry returned null, so callers still have to check the cursor
                // before use.
                createListDone = true;
            }
        } catch (Exception e) {
            // A failure partway through leaves no half-open cursor behind.
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }

            LOG17.error("createList()::error=" + e.toString(), null);
        }
        return createListDone;
    }

    /**
     * Prefers the open cursor's row count; if there is none, or getCount throws, it runs a
     * separate query on the "count" child URI and returns the first column of its first row.
     * Returns 0 when that query fails or has no row.
     */
    public int getNoteCount() {
        if (this.cursor != null && !this.cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOG17.error("getCount() failed mCursor: ", e);
            }
        }
        Uri returnUri = uri.buildUpon().appendPath("count").build();
        Cursor rawCursor = null;
        try {
            rawCursor = account.getDatabaseWrapper().query(returnUri, null, null, null, null);
            if (rawCursor != null && rawCursor.moveToFirst()) {
                return rawCursor.getInt(0);
            }
        } catch (Exception e) {
            LOG17.error("getCountBySql() : failed ", e);
        } finally {
            // The fallback cursor is closed on every path, including the early return of the
            // count.
            if (rawCursor != null) {
                rawCursor.close();
            }
        }
        return 0;
    }

    /**
     * Builds one EXISTS clause per GUID and joins them with AND, so a note must carry every listed
     * tag. Example: GUIDs a and b give two clauses, one testing nt.tag_guid='a' and the other 'b',
     * joined by " AND ". The clauses refer to unqualified guid and to note_tag.note_guid, which
     * must resolve in the provider's query.
     */
    protected String buildTagFilterSql() {
        if (tagGuids != null && !tagGuids.isEmpty()) {

            boolean first = true;
            StringBuilder builder = new StringBuilder();
            for (String tagGuid : tagGuids) {
                if (!first) {
                    builder.append(" AND ");
                }
                first = false;
                // quotes are doubled so the guid stays inside the SQL string literal
                builder.append("EXISTS (SELECT * FROM notes as notesub WHERE EXISTS (SELECT * from note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid='")
                        .append(String.valueOf(tagGuid).replace("'", "''")).append("' AND nt.").append("note_guid")
                        .append("=notesub.").append("guid")
                        .append(") AND notesub.guid=note_tag.note_guid) ");
            }

            return builder.toString();
        }

        // no tag filter
        return "";
    }

    @Override
    public String getSectionTitle(int section) {
        return getString(section, 1);
    }

    @Override
    public String getSectionFooter(int section) {
        return getString(section, 0);
    }

    public static class TagEntry extends ComparableItem {
        public TagEntry() {
        }

        public TagEntry(String name, String guid, int noteCount, String parentTagGuid) {
            this.title = name;
            this.guid = guid;
            this.noteCount = noteCount;
            this.parentGuid = parentTagGuid;
        }

        public String title;
        public String guid;
        public int noteCount;
        public String parentGuid;

        /**
         * Orders entries by title ignoring case; returns 0 when the argument is not a TagEntry, is
         * equal by GUID, or either title is null.
         */
        @Override
        public int compareTo(Object arg) {
            int result = 0;
            ComparableItem comparableItem = (ComparableItem) arg;
            if (comparableItem != null && comparableItem instanceof TagEntry) {
                TagEntry tagEntry = (TagEntry) arg;
                if (!tagEntry.equals(this) && tagEntry.title != null && title != null) {
                    result = title.compareToIgnoreCase(tagEntry.title);
                }
            }
            return result;
        }

        /**
         * Equality and hash use only guid, so two entries with the same GUID but different titles
         * or counts are equal; the exact-class check in equals keeps subclasses unequal to
         * TagEntry.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((guid == null) ? 0 : guid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;

            }

            if (obj == null) {
                return false;
            }

            if (TagEntry.class != obj.getClass()) {
                return false;
            }

            TagEntry other = (TagEntry) obj;
            if (guid == null) {
                if (other.guid != null) {
                    return false;
                }
            } else if (!guid.equals(other.guid)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("title=").append(title);
            builder.append(" guid=").append(guid);
            builder.append(" noteCount=").append(noteCount);
            builder.append(" parentGuid=").append(parentGuid);

            return builder.toString();
        }
    }
}
