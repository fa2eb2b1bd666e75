/*
 * Reads and changes tag data in an account's local SQLite database: personal tags in tags_table
 * and note_tag, and tags of linked notebooks in linked_tags_table and linked_note_tag. Callers get
 * an instance from forAccount, which returns a new database-backed SqliteTagUtil for a valid
 * account and the shared no-op instance otherwise. The SQL fragments declared at the top are
 * joined with a sort clause at query time, run through rawQuery, and wrapped in a TagCursor whose
 * constructor argument differs per query, from 1 to 4. Single lookups and writes mostly go through
 * the account's query, update and delete helpers, while expunging and the tag list queries work on
 * the database directly. Changes to a note's tag list are not applied here; they are handed to a
 * background job service as an intent.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;
import com.evernote.util.SqlLikeEscaper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import query.StringConverter;
import logging.Logger2;
import app.tags.TagCursor;
import io.reactivex.Single;

/**
 * Operations on tags that go beyond simply inserting and editing data
 * in the tag table.
 */
public abstract class TagUtil {
    /**
     * Shared logger. The no-op implementation warns through it on every call except countTags, and
     * the database implementation logs query errors and delete decisions through it.
     */
    protected static final Logger2 LOG = new Logger2(TagUtil.class.getSimpleName(), null);

    /**
     * Business linked tags, reported as tag_type 3. The single placeholder takes the business id,
     * which getBusinessLinkedTags binds from the account's user id. The subquery groups
     * linked_tags_table by guid, so a tag stored once per linked notebook joins as a single row.
     * note_count sums is_active over the joined notes, so inactive notes are not counted. The
     * string ends in ORDER BY and must be followed by a sortOrder clause.
     */
    private static final String linkedBusinessTagsSql =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=?"
                    + " AND t.guid IS NOT NULL GROUP BY linked_note_tag.tag_guid ORDER BY "; // 1 param

    /**
     * The same business tag query with a second placeholder holding a LIKE pattern on the tag
     * name, with backslash as the escape character. searchTags binds the user id first and the
     * pattern second, in placeholder order.
     */
    private static final String linkedBusinessTagsByNameSql =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=?"
                    + " AND t.guid IS NOT NULL AND tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY linked_note_tag.tag_guid  ORDER BY "; // 2 params

    /**
     * Personal tags (tag_type 1, NULL notebook guid) joined by UNION ALL with linked tags
     * (tag_type 2, carrying the notebook guid). The personal half joins notes through the shared
     * exclusion filter and counts only active ones. The linked half keeps rows from notebooks with
     * no business id in sync mode 1 or 2, or rows whose business id differs from the one bound
     * value, which getAllTags sets to the user id. Wrapping the union in an outer SELECT lets the
     * appended ORDER BY sort the whole set by the tname and note_count aliases.
     */
    private static final String allTagsSql =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid"
                    + " FROM tags_table"
                    + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid AND " + NoteQueryHelper.EXCLUDE_VELVITRA_NOTES_FILTER
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL)"
                    + " OR (remote_notebooks.business_id!= ? AND t.guid IS NOT NULL)"
                    + " GROUP BY linked_note_tag.tag_guid ) ORDER BY "; // 1 param

    /**
     * Name-filtered form of the combined query, with three placeholders in this order: the name
     * pattern for personal tags, the business id to leave out, and the name pattern again for
     * linked tags. For example, a loose search for "plan" with user id 42 binds ["%plan%", "42",
     * "%plan%"]. In this form the linked half always requires sync mode 1 or 2.
     */
    private static final String allTagsByNameSql =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid"
                    + " FROM tags_table"
                    + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid"
                    + " WHERE tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!= ?)"
                    + " AND t.guid IS NOT NULL "
                    + " AND tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY linked_note_tag.tag_guid ) ORDER BY "; // 3 params

    /**
     * Personal tag select with no WHERE, GROUP BY or ORDER BY, so getTagsByGuids can append its
     * own filters. It reaches the rest of the package through tagsSelectSql.
     */
    private static final String tagsSelect =
            "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid"
                    + " FROM tags_table"
                    + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid";

    /**
     * Keeps only note_tag rows whose note also carries the tag bound to the placeholder. One copy
     * is ANDed in per requested tag, so the rows that remain belong to notes carrying all of them.
     */
    private static final String noteTagFilter =
            "note_tag.note_guid IN ( SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag  WHERE sub_note_tag.tag_guid=? )";

    /**
     * Business-style select (tag_type 3) that already has the sync mode and non-null guid
     * conditions in a WHERE, so any later filter must start with AND. Unlike
     * linkedBusinessTagsSql, it has no business id placeholder and no ORDER BY.
     */
    private static final String linkedBusinessTagsSelect =
            "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL";

    /**
     * Linked counterpart of noteTagFilter: it restricts linked_note_tag rows to notes that also
     * carry the bound tag.
     */
    private static final String linkedNoteTagFilter =
            "linked_note_tag.note_guid IN ( SELECT sub_note_tag.note_guid FROM linked_note_tag AS sub_note_tag  WHERE sub_note_tag.tag_guid=? )";

    /**
     * A basic representation of relationship between a tag and a notebook.
     */
    public static class NotebookInfo {
        /**
         * Sync mode of the linked notebook, read from column index 2 of the nbinfo query in
         * getNotebookInfo.
         */
        public int syncMode;
        /**
         * Notebook guid, read from column index 1 of the same query.
         */
        public String notebookGuid;
    }

    /**
     * No-op implementation for accounts that aren't valid. Invocations log a warning
     * and do nothing.
     */
    private static final TagUtil NO_OP = new TagUtil() {
        // Each method of this instance except countTags logs a warning and returns null, false or
        // nothing. Callers holding an invalid account therefore get empty results instead of
        // database access, and they must cope with null cursors, names and lists.
        @Override
        public String getTagName(String tagGuid, boolean linked) {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTagNames,
                                   ArrayList<String> newTagNames, String linkedNotebookGuid) {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean linked) {
            LOG.w("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void expungeTag(String tagGuid) throws Exception {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public boolean renameTag(String tagGuid, String newName) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void moveNoteToLinkedNotebook(String noteGuid, String targetNotebookGuid) {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public void mergeTagConflict(String oldTagGuid, String newTagGuid) throws Exception {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public void resolveTagConflict(String oldTagGuid, String newTagGuid, String linkedNotebookGuid,
                                       boolean linked) throws Exception {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public boolean tagExists(String tag, boolean linked) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void deleteUnusedLinkedTag(String tagGuid, String linkedNotebookGuid, boolean business) {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public void deleteUnusedTag(String tagGuid) {
            LOG.w("Called on no-op tag util", null);
        }

        @Override
        public String findCleanTagGuidByName(String tagName) {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public String findCleanLinkedTagGuid(String tagName, String linkedNotebookGuid, boolean business) {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagCursor getBusinessLinkedTags(int sortOrder) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Nullable
        @Override
        public TagCursor searchTags(@NonNull String searchText, int sortOrder, boolean isBusiness, boolean exactMatch) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagCursor getLinkedTagsByGuids(Collection<String> tagGuids, int sortOrder) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagCursor getTagsByGuids(Collection<String> tagGuids, int sortOrder) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public NotebookInfo getNotebookInfo(String guid) {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagCursor getAllTags(int sortOrder) throws Exception {
            LOG.w("Called on no-op tag util", null);
            return null;
        }

        @NonNull
        @Override
        public Single<Integer> countTags(boolean linked) {
            // Unlike the other methods, this one does not log and returns a Single of 0, which
            // keeps its @NonNull contract.
            return Single.just(0);
        }

        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean isBusiness) {
            LOG.w("Called on no-op tag util", null);
            return null;
        }
    };

    /**
     * Create a tag util instance for an account.
     */
    public static TagUtil forAccount(@NonNull BaseAccount account) {
        // Validity is checked only at creation. A new database-backed instance is built on each
        // call, so the per-instance query buffers below are not shared between instances.
        if (account.isValid()) {
            return new SqliteTagUtil(account);
        } else {
            return NO_OP;
        }
    }

    /**
     * Package-level accessor for the personal tag select that getTagsByGuids builds on.
     */
    static String tagsSelectSql() {
        return tagsSelect;
    }

    /**
     * Implementation backed by the account's database.
     */
    private static class SqliteTagUtil extends TagUtil {

        /**
         * Account whose database and helpers carry every query and write of this instance. It is
         * set once, in the constructor.
         */
        private BaseAccount account;

        // Query builders and arguments of this instance, guarded by its synchronized queries
        private final StringBuilder sortedTagQueryBuilder = new StringBuilder();
        /**
         * One-slot argument array reused by getBusinessLinkedTags for the business id. It is only
         * written and read inside that synchronized method, so a concurrent call cannot overwrite
         * the argument before rawQuery uses it.
         */
        private final String[] sortedTagQueryArgs = new String[1];
        /**
         * Builder and argument slot used by getAllTags in the same way, guarded by that method's
         * lock.
         */
        private final StringBuilder linkedBusinessTagQueryBuilder = new StringBuilder();
        private final String[] linkedBusinessTagQueryArgs = new String[1];
        /**
         * Shared by getTagsByGuids and getLinkedTagsByGuids. Both are synchronized on this
         * instance and reset the length to zero before building, and again before building the
         * fallback query.
         */
        private final StringBuilder filterQueryBuilder = new StringBuilder();

        SqliteTagUtil(BaseAccount account) {
            this.account = account;
        }

        @Override
        public String getTagName(String tagGuid, boolean linked) {
            Cursor cursor = null;
            try {
                // The flag selects linked_tags_table over tags_table; the same guid lookup runs
                // against either table.
                if (linked) {
                    cursor = account.getNoteQueryHelper().query(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            new String[]{"name"},
                            "guid=?",
                            new String[]{tagGuid}, null);
                } else {
                    cursor = account.getNoteQueryHelper().query(ProviderContract.TagUris.TAGS_URI,
                            new String[]{"name"}, "guid=?", new String[]{tagGuid}, null);

                }
                String c = null;
                // Only the first row's name is used. With no match or a null cursor, the result
                // stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    c = cursor.getString(0);
                }

                return c;
            } catch (Exception e) {
                // A query failure is logged and reported as null, the same result as a missing
                // tag, so callers cannot tell the two apart.
                LOG.error("Exception while querying for getTagName", e);
                return null;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTags, ArrayList<String> newTags, String linkedNotebookGuid) {
            // Nothing is written here. The old and new lists travel in the intent together with
            // the account extra, and the background service applies them.
            Intent updateTags = new Intent("com.obnevio.action.UPDATE_NOTE_TAGS");
            AppComponents.accountManager().putAccountExtra(updateTags, account);
            updateTags.putExtra("guid", noteGuid);
            updateTags.putStringArrayListExtra("old_tag_list", oldTags);
            updateTags.putStringArrayListExtra("new_tag_list", newTags);
            // The linked notebook extra is added only when a guid is given, so a null guid leaves
            // the key absent.
            if (linkedNotebookGuid != null) {
                updateTags.putExtra("linked_notebook_guid", linkedNotebookGuid);
            }
            EvernoteJobIntentService.enqueueWork(EvernoteService.class, updateTags);
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean linked) {

            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getNoteQueryHelper().query(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            new String[]{"dirty"},
                            "guid=?",
                            new String[]{tagGuid}, null);
                } else {

                    cursor = account.getNoteQueryHelper().query(ProviderContract.TagUris.TAGS_URI,
                            new String[]{"dirty"}, "guid=?", new String[]{tagGuid}, null);

                }

                // Any positive dirty value counts as dirty. A missing row, a null cursor or a
                // query failure all yield false.
                if (cursor != null && cursor.moveToFirst()) {
                    int dCol = cursor.getInt(0);
                    return (dCol > 0 ? true : false);
                }

            } catch (Exception e) {
                LOG.error("Exception while querying for dirty tag", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        public void expungeTag(String tagGuid) throws Exception {
            // All three steps run in one transaction on the writable database. If any step throws,
            // endTransaction runs without setTransactionSuccessful and every change rolls back.
            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            db.beginTransaction();
            try {
                // removing the note associations of this tag
                db.delete("note_tag", "tag_guid=? ",
                        new String[]{tagGuid});
                // Children of the expunged tag become top-level tags and are marked dirty. For
                // example, expunging T when child C has parent_guid T leaves C with a NULL
                // parent_guid and dirty set to true.
                ContentValues values = new ContentValues();
                values.putNull("parent_guid");
                values.put("dirty", true);
                // detaching the child tags and marking them dirty
                db.update("tags_table", values, "parent_guid=? ",
                        new String[]{tagGuid});
                // The tag row is removed last, once no associations or children point at it.
                db.delete("tags_table", "guid=? ",
                        new String[]{tagGuid});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public boolean renameTag(String tagGuid, String newName)
                throws Exception {
            // Existence is checked on tags_table directly, so only personal tags can be renamed.
            // The update itself goes through the account updater and marks the row dirty along
            // with the new name.
            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query("tags_table", new String[]{"name"},
                        "guid=?",
                        new String[]{tagGuid}, null, null, null);

                boolean success = false;

                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", true);
                    values.put("name", newName);
                    account.getUpdater().update(ProviderContract.TagUris.TAGS_URI, values,
                            "guid=?",
                            new String[]{tagGuid});
                    success = true;
                }

                // True only when the row was found beforehand; the updater's row count is not
                // consulted.
                return success;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void moveNoteToLinkedNotebook(String noteGuid, String targetNotebookGuid) {
            // Sets the linked notebook guid on every linked_note_tag row of the note. Rows in
            // other tables are not touched here.
            ContentValues values = new ContentValues();
            values.put("linked_notebook_guid", targetNotebookGuid);
            account.getUpdater().update(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values,
                    "note_guid=?", new String[]{noteGuid});
        }

        @Override
        public void mergeTagConflict(String tagGlobalId,
                                     String tagGuid) throws Exception {
            // Associations with the old guid are first removed on notes that already carry the new
            // guid, so the rewrite below cannot leave a note with two rows for one tag. For
            // example, if note N1 is tagged old and new and N2 is tagged old only, this deletes
            // N1's old row, the update turns N2's old row into new, and the old tag row is then
            // deleted.
            account.getDeleteHelper().delete(ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)",
                    new String[]{tagGlobalId, tagGuid});

            ContentValues values = new ContentValues();
            values.put("tag_guid", tagGuid);

            // The remaining old-guid associations are repointed at the kept guid, and the count is
            // kept only for the log line.
            int updated = account.getUpdater().update(ProviderContract.NoteTagsUris.NOTE_TAGS_URI, values,
                    "tag_guid=?",
                    new String[]{tagGlobalId});

            // The old tag row is deleted only after no note_tag row refers to it.
            int deleted = account.getDeleteHelper().delete(ProviderContract.TagUris.TAGS_URI,
                    "guid=?",
                    new String[]{tagGlobalId});

            LOG.i("tag conflict handled deleted = " + deleted + " updated = " + updated, null);
        }

        @Override
        public void resolveTagConflict(String tagGlobalId,
                                       String tagGuid, String linkedNotebookGuid, boolean business) throws Exception {
            int deleted = 0;

            // Same de-duplication as mergeTagConflict, applied to linked_note_tag: the old-guid
            // row is dropped on notes that already carry the new guid before the other rows are
            // rewritten.
            account.getDeleteHelper().delete(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)",
                    new String[]{tagGlobalId, tagGuid});

            int rewrote = 0;

            ContentValues values = new ContentValues();
            values.put("tag_guid", tagGuid);
            int updated = account.getUpdater().update(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values,
                    "tag_guid=?",
                    new String[]{tagGlobalId});

            // For business tags, the old rows are deleted only when the new guid already has a row
            // in the given linked notebook. Otherwise the old rows are rewritten in place to carry
            // the new guid.
            if (business) {
                boolean existsInCorrectTagTable = false;
                Cursor cursor = account.getNoteQueryHelper().query(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI, null,
                        "guid=? AND linked_notebook_guid=?", new String[]{tagGuid, linkedNotebookGuid}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            existsInCorrectTagTable = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }

                if (existsInCorrectTagTable) {
                    deleted = account.getDeleteHelper().delete(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            "guid=?", new String[]{tagGlobalId});
                } else {

                    // usn and parent default to 0 and null when no row exists for the new guid.
                    // The lookup matches on guid alone, so a row from any linked notebook can
                    // supply these values.
                    int usn = 0;
                    String tagParentGuid = null;

                    cursor = null;
                    try {
                        cursor = account.getNoteQueryHelper().query(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                                new String[]{"usn", "parent_guid"},
                                "guid = ?",
                                new String[]{tagGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            usn = cursor.getInt(0);
                            tagParentGuid = cursor.getString(1);
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Clearing drops the tag_guid entry put for the association update. Without
                    // it, that column would also be written into linked_tags_table.
                    values.clear();
                    values.put("guid", tagGuid);
                    // The rewritten row is stored as clean, with dirty set to 0.
                    values.put("dirty", 0);
                    values.put("parent_guid", tagParentGuid);
                    values.put("usn", usn);

                    // Every row carrying the old guid is rewritten, whichever linked notebook it
                    // belongs to.
                    rewrote = account.getUpdater().update(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI, values,
                            "guid=?",
                            new String[]{tagGlobalId});
                }

            } else {
                // Outside business, every linked tag row with the old guid is deleted, across all
                // linked notebooks.
                deleted = account.getDeleteHelper().delete(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                        "guid=?", new String[]{tagGlobalId});
            }

            LOG.i("tag conflict handled deleted = " + deleted + " updated = " + updated + " rewrote = " + rewrote, null);
        }

        @Override
        public synchronized boolean tagExists(String tagName, boolean isBusiness) throws Exception {
            final SQLiteDatabase db = account.getDatabase().getReadableDatabase();

            boolean exists = false;
            Cursor cursor = null;
            // The flag selects the linked tag table. The name is matched with = and no pattern,
            // and in the linked table a row from any linked notebook counts.
            String tblName = isBusiness ? "linked_tags_table" : "tags_table";

            String selectionCols =
                    "name" + "=?";
            String[] args = new String[]{
                    tagName
            };
            try {
                cursor = db.query(tblName, new String[]{"name"},
                        selectionCols, args, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    exists = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return exists;
        }


        @Override
        public void deleteUnusedLinkedTag(String tagGuid, String linkedNotebookGuid, boolean isBusiness) {
            boolean notInUse = false;

            Cursor cursor = null;
            try {
                // For business tags, any remaining association anywhere keeps the tag. Otherwise
                // only associations inside the given linked notebook count.
                if (isBusiness) {
                    cursor = account.getNoteQueryHelper().query(
                            ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                            new String[]{"tag_guid"},
                            "tag_guid = ?",
                            new String[]{tagGuid},
                            null);
                    // A null cursor is treated like an empty one, so the tag counts as unused.
                    if (cursor == null || !cursor.moveToFirst()) {
                        notInUse = true;
                    }
                } else {
                    cursor = account.getNoteQueryHelper().query(
                            ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                            new String[]{"tag_guid"},
                            "tag_guid = ? AND linked_notebook_guid = ?",
                            new String[]{tagGuid, linkedNotebookGuid},
                            null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        notInUse = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (notInUse) {
                LOG.i("linked tag " + tagGuid + " not in use, deleting...", null);
                if (isBusiness) {

                    // Business deletion matches on guid alone and removes the tag's rows in every
                    // linked notebook. The non-business branch removes only the row of the given
                    // notebook.
                    account.getDeleteHelper().delete(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            "guid = ?",
                            new String[]{tagGuid});
                } else {

                    account.getDeleteHelper().delete(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            "guid = ? AND linked_notebook_guid = ?",
                            new String[]{tagGuid, linkedNotebookGuid});

                }
            } else {
                LOG.i("linked tag " + tagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public void deleteUnusedTag(String tagGuid) {
            boolean notInUse = false;

            Cursor cursor = null;
            try {
                cursor = account.getNoteQueryHelper().query(
                        ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                        new String[] {"tag_guid"},
                        "tag_guid = ?",
                        new String[] {tagGuid},
                        null);
                // A null cursor or no rows means no note_tag row refers to the tag.
                if (cursor == null || !cursor.moveToFirst()) {
                    notInUse = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (notInUse) {
                LOG.i("tag " + tagGuid + " not in use, deleting...", null);
                // The delete goes through the account delete helper and matches the personal tag
                // row by guid.
                account.getDeleteHelper().delete(ProviderContract.TagUris.TAGS_URI,
                        "guid = ?",
                        new String[]{tagGuid});

            } else {
                LOG.i("tag " + tagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public String findCleanTagGuidByName(String name) {
            String result = null;
            // The match is case-insensitive. SQL narrows the candidates by first character, then
            // each candidate is compared in lowercase against the whole name.
            String needleName = name.toLowerCase();
            Cursor cursor = null;

            try {
                // The prefix pattern uses the first character in both cases, so the filter catches
                // either spelling. For example, "Work" gives "w%" and "W%". A clean "WORK" row
                // then equals the needle "work", while "Workshop" fails the equality test. An
                // empty name makes substring throw StringIndexOutOfBoundsException out to the
                // caller.
                String startsWithCapital = name.substring(0, 1) + "%";
                // Only clean rows, meaning dirty is 0 or NULL, are candidates.
                cursor = account.getNoteQueryHelper().query(ProviderContract.TagUris.TAGS_URI,
                        new String[]{"guid", "name"},
                        "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)",
                        new String[]{
                                startsWithCapital.toLowerCase(),
                                startsWithCapital.toUpperCase(),
                                "0"},
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String candidateName = cursor.getString(1);
                        String lowerCandidate = candidateName.toLowerCase();

                        // The first matching row wins. Because no sort order is requested, the
                        // result among same-named rows depends on the row order the query returns.
                        if (lowerCandidate.equals(needleName)) {
                            result = cursor.getString(0);
                            break;
                        }
                    } while (cursor.moveToNext());
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return result;
        }

        @Override
        public String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean isBusiness) {
            String result = null;
            String needleName = name.toLowerCase();
            Cursor cursor = null;

            try {
                // Same prefix-then-compare lookup as findCleanTagGuidByName. Here substring runs
                // inside the try, so an empty name is logged and gives null.
                String startsWithCapital = name.substring(0, 1) + "%";
                String[] projection = new String[]{
                        "linked_tags_table.guid",
                        "linked_tags_table.name"
                };

                // Business lookups use the business tags URI with no notebook condition.
                // Otherwise, candidates are limited to the given linked notebook guid.
                if (isBusiness) {
                    cursor = account.getNoteQueryHelper().query(
                            ProviderContract.BusinessTagsUris.BUSINESS_TAGS_URI,
                            projection,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)",
                            new String[]{
                                    startsWithCapital.toLowerCase(),
                                    startsWithCapital.toUpperCase(),
                                    "0"
                            },
                            null);

                } else {
                    cursor = account.getNoteQueryHelper().query(
                            ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            projection,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL) AND linked_notebook_guid=?",
                            new String[]{
                                    startsWithCapital.toLowerCase(),
                                    startsWithCapital.toUpperCase(),
                                    "0",
                                    linkedNotebookGuid
                            },
                            null);
                }


                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String candidateName = cursor.getString(1);
                        String lowerCandidate = candidateName.toLowerCase();

                        if (lowerCandidate.equals(needleName)) {
                            result = cursor.getString(0);
                            break;
                        }
                    } while (cursor.moveToNext());
                }


            } catch (Exception e) {
                // Any failure is logged and treated as no match.
                LOG.error("exception while checking if a clean linked tag exists", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return result;
        }

        @Override
        public synchronized TagCursor getBusinessLinkedTags(int sortOrder) throws Exception {
            TagCursor tagCursor;
            Cursor cursor = null;
            // The user id is bound as the business id, as in the other business queries here.
            int userId = account.getInfo().getUserId();

            sortedTagQueryArgs[0] = String.valueOf(userId);

            tagCursor = new TagCursor(1);
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            // The builder keeps its previous query between calls, so it is emptied before the new
            // one is built. An unsupported sortOrder throws here, before any query runs.
            sortedTagQueryBuilder.setLength(0);
            sortedTagQueryBuilder.append(linkedBusinessTagsSql);
            sortedTagQueryBuilder.append(sortOrder(sortOrder));

            try {
                // The read runs inside a transaction that finally ends on every path, including
                // the early return that hands out a live cursor.
                db.beginTransaction();
                cursor = db.rawQuery(sortedTagQueryBuilder.toString(), sortedTagQueryArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    // The raw cursor is handed to the TagCursor and left open, so it lives on
                    // inside the returned object.
                    tagCursor.setCount(cursor.getCount());
                    tagCursor.setCursor(cursor);

                    // Sort mode 3 sorts by name like mode 1 and also switches the TagCursor into
                    // tree mode.
                    if (sortOrder == 3) {
                        tagCursor.setTreeMode(true);
                    }

                    return tagCursor;
                } else {
                    // With no rows, the cursor is closed and the TagCursor is returned with no
                    // cursor or count set.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                // The cursor is closed first, then the original exception is rethrown.
                throw e;
            } finally {
                db.endTransaction();
            }

            return tagCursor;
        }

        @Nullable
        @Override
        public synchronized TagCursor searchTags(@NonNull String searchText, int sortOrder, boolean isBusiness, boolean exactMatch) throws Exception {
            String likeString, looseMatch;
            // Exact mode escapes the text but adds no wildcards, so LIKE matches only names equal
            // to the text. Loose mode turns each space into % and wraps the result, so "big idea"
            // becomes "%big%idea%", which also matches "big new idea".
            if (exactMatch) {
                likeString = SqlLikeEscaper.escapeLike(searchText);
            } else {
                looseMatch = SqlLikeEscaper.escapeLike(searchText).replaceAll(" ", "%");
                likeString = '%' + looseMatch + '%';
            }

            int userId = account.getInfo().getUserId();
            String[] searchArgs;
            // The argument order must follow the placeholders of the chosen query: user id then
            // pattern for business, and pattern, user id, pattern for the combined query.
            if (isBusiness) {
                searchArgs = new String[]{String.valueOf(userId), likeString};
            } else {
                searchArgs = new String[]{likeString, String.valueOf(userId), likeString};
            }

            String query = (isBusiness ? linkedBusinessTagsByNameSql : allTagsByNameSql) + sortOrder(sortOrder);

            TagCursor tagCursor = new TagCursor(3);
            Cursor cursor = null;
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            try {
                // Unlike the other list queries, this one runs without a transaction.
                cursor = db.rawQuery(query, searchArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    tagCursor.setCount(cursor.getCount());
                    tagCursor.setCursor(cursor);
                    // On a hit, the open cursor passes to the returned TagCursor. With no hit, the
                    // cursor is closed and an empty TagCursor is returned.
                    return tagCursor;
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }

            return tagCursor;
        }

        @Override
        public synchronized TagCursor getLinkedTagsByGuids(Collection<String> guids, int sortOrder) throws Exception {
            String[] selectionArgs;

            // An empty collection falls back to the unfiltered business tag list. The nested
            // synchronized call reenters the lock this thread already holds.
            if (guids.isEmpty()) {
                return getBusinessLinkedTags(sortOrder);
            }

            // One argument per guid, in iteration order. The intersect query and the fallback both
            // bind this array, so each must contain exactly guids.size() placeholders.
            selectionArgs = new String[guids.size()];
            int i = 0;

            final TagCursor tagCursor = new TagCursor(4);
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            filterQueryBuilder.setLength(0);
            filterQueryBuilder.append(linkedBusinessTagsSelect);
            // Only associations on active linked notes are kept in the intersect query.
            filterQueryBuilder.append(" AND linked_notes.is_active=1");

            // Each guid adds one ANDed subquery, so the result holds tags on notes that carry
            // every requested tag. For guids A and B, the filter reads "AND note_guid IN (notes
            // tagged A) AND note_guid IN (notes tagged B)" with arguments [A, B].
            for (String guid : guids) {
                filterQueryBuilder.append(" AND ");
                filterQueryBuilder.append(linkedNoteTagFilter);
                selectionArgs[i++] = guid;
            }
            filterQueryBuilder.append(" GROUP BY linked_note_tag.tag_guid");
            filterQueryBuilder.append(" ORDER BY ");
            // linkedBusinessTagsSelect ends inside its WHERE, so the GROUP BY and ORDER BY are
            // added here.
            filterQueryBuilder.append(sortOrder(sortOrder));

            Cursor cursor = null;
            Cursor smartCursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(filterQueryBuilder.toString(), selectionArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    tagCursor.setCount(cursor.getCount());
                    tagCursor.setCursor(cursor);
                    return tagCursor;
                } else {
                    // no tags share notes with all given tags, fall back to the given tags themselves
                    filterQueryBuilder.setLength(0);

                    // The fallback lists the requested tags themselves. The first placeholder is
                    // written together with the opening parenthesis, so the iterator skips one
                    // guid before adding an OR for each remaining guid. For A and B this gives
                    // "(tag_guid=? OR tag_guid=?)".
                    filterQueryBuilder.append(linkedBusinessTagsSelect);
                    filterQueryBuilder.append(" AND (linked_note_tag.tag_guid=?");

                    Iterator<String> iterator = guids.iterator();
                    // The collection is non-empty at this point, so this first next() cannot
                    // throw.
                    iterator.next();
                    while (iterator.hasNext()) {
                        filterQueryBuilder.append(" OR linked_note_tag.tag_guid=?");
                        iterator.next();
                    }

                    filterQueryBuilder.append(") GROUP BY linked_note_tag.tag_guid");
                    filterQueryBuilder.append(" ORDER BY ");
                    filterQueryBuilder.append(sortOrder(sortOrder));

                    smartCursor = db.rawQuery(filterQueryBuilder.toString(), selectionArgs);
                    if (smartCursor != null && smartCursor.moveToFirst()) {
                        tagCursor.setCount(smartCursor.getCount());
                        tagCursor.setCursor(smartCursor);

                    } else if (smartCursor != null) {
                        smartCursor.close();
                    }

                    // The empty first cursor is closed only after the fallback has run. If the
                    // fallback is empty too, the TagCursor comes back with no cursor set.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // Both cursors are closed before rethrowing, and the finally block still ends the
                // transaction.
                if (cursor != null) {
                    cursor.close();
                }
                if (smartCursor != null) {
                    smartCursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }

            return tagCursor;
        }

        /**
         * Returns a cursor over the tags that share active notes with all of the given tags, or over
         * the given tags themselves if there are none. An empty collection results in a normal
         * all tags query.
         */
        @Override
        public synchronized TagCursor getTagsByGuids(Collection<String> guids, int sortOrder) throws Exception {
            String[] selectionArgs;

            if (guids.isEmpty()) {
                // An empty collection means no filter, so the full tag list is returned.
                return getAllTags(sortOrder);
            }

            selectionArgs = new String[guids.size()];
            int i = 0;

            final TagCursor tagCursor = new TagCursor(4);
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            filterQueryBuilder.setLength(0);
            filterQueryBuilder.append(tagsSelectSql());
            // The WHERE starts here because tagsSelect has none, and only active notes take part.
            filterQueryBuilder.append(" WHERE notes.is_active=1");

            // One ANDed noteTagFilter and one argument per guid, so a tag is listed only if it
            // shares an active note with all requested tags.
            for (String guid : guids) {
                filterQueryBuilder.append(" AND ");
                filterQueryBuilder.append(noteTagFilter);
                selectionArgs[i++] = guid;
            }
            filterQueryBuilder.append(" GROUP BY tags_table.guid");
            filterQueryBuilder.append(" ORDER BY ");
            filterQueryBuilder.append(sortOrder(sortOrder));

            Cursor cursor = null;
            Cursor smartCursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(filterQueryBuilder.toString(), selectionArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    tagCursor.setCount(cursor.getCount());
                    tagCursor.setCursor(cursor);
                    return tagCursor;
                } else {
                    // no tags share notes with all given tags, fall back to the given tags themselves
                    filterQueryBuilder.setLength(0);

                    filterQueryBuilder.append(tagsSelectSql());
                    // The fallback selects the requested tags by guid. The iterator skips the guid
                    // already covered by this first placeholder and adds an OR for each remaining
                    // one, so the placeholders again equal guids.size().
                    filterQueryBuilder.append(" WHERE tags_table.guid=?");

                    Iterator<String> iterator = guids.iterator();
                    iterator.next();
                    while (iterator.hasNext()) {
                        filterQueryBuilder.append(" OR tags_table.guid=?");
                        iterator.next();
                    }

                    filterQueryBuilder.append(" GROUP BY tags_table.guid");
                    filterQueryBuilder.append(" ORDER BY ");
                    filterQueryBuilder.append(sortOrder(sortOrder));

                    // The fallback drops the active-note condition, so the requested tags appear
                    // even when none of their notes is active.
                    smartCursor = db.rawQuery(filterQueryBuilder.toString(), selectionArgs);
                    if (smartCursor != null && smartCursor.moveToFirst()) {
                        tagCursor.setCount(smartCursor.getCount());
                        tagCursor.setCursor(smartCursor);

                    } else if (smartCursor != null) {
                        smartCursor.close();
                    }

                    // The first cursor held no rows and is closed once the fallback has been run.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                if (smartCursor != null) {
                    smartCursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }

            return tagCursor;
        }

        /**
         * Maps the sort mode to an ORDER BY clause on the tname or note_count aliases. Modes 1 and
         * 3 sort by uppercased name with Android's LOCALIZED collation, and mode 2 sorts by
         * descending note count. Any other value throws a RuntimeException while the query is
         * being built.
         */
        private static String sortOrder(int mode) {
            switch (mode) {
                case 1:
                case 3:
                    return "UPPER (tname) COLLATE LOCALIZED ASC";
                case 2:
                    return "note_count DESC";

                default:
                    throw new RuntimeException("invalid sort filter");
            }
        }

        @Override
        public NotebookInfo getNotebookInfo(String tagGuid) {
            NotebookInfo info = null;
            Cursor c = null;

            try {
                // The nbinfo segment is appended to the linked tags URI and the projection is left
                // null, so the provider chooses the columns. The code reads column 1 as the
                // notebook guid and column 2 as the sync mode.
                Uri uri = ProviderContract.LinkedTagsUris.LINKED_TAGS_URI.buildUpon().appendEncodedPath("nbinfo").build();
                c = account.getNoteQueryHelper().query(uri, null,
                        "linked_tags_table.guid=?",
                        new String[] {tagGuid}, null);
                // Only the first row is read. With no match, the method returns null.
                if (c != null && c.moveToFirst()) {
                    info = new NotebookInfo();
                    info.notebookGuid = c.getString(1);
                    info.syncMode = c.getInt(2);
                }
            } finally {
                // Failures while closing are swallowed, so they cannot replace the returned value
                // or an exception already in flight.
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception ex) {
                    // NOP
                }
            }

            return info;
        }

        @Override
        public synchronized TagCursor getAllTags(int sortOrder) throws Exception {
            TagCursor tagCursor;
            Cursor cursor = null;

            int userId = account.getInfo().getUserId();

            // Binds the user id to the single business_id != ? placeholder of allTagsSql.
            linkedBusinessTagQueryArgs[0] = String.valueOf(userId);

            tagCursor = new TagCursor(2);
            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            // The builder is emptied before each build, because it keeps the last query between
            // calls.
            linkedBusinessTagQueryBuilder.setLength(0);
            linkedBusinessTagQueryBuilder.append(allTagsSql);
            linkedBusinessTagQueryBuilder.append(sortOrder(sortOrder));

            try {
                db.beginTransaction();
                cursor = db.rawQuery(linkedBusinessTagQueryBuilder.toString(), linkedBusinessTagQueryArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    tagCursor.setCount(cursor.getCount());
                    tagCursor.setCursor(cursor);

                    // As in getBusinessLinkedTags, mode 3 sorts by name and additionally turns on
                    // tree mode.
                    if (sortOrder == 3) {
                        tagCursor.setTreeMode(true);
                    }

                    return tagCursor;
                } else {
                    // With no rows, the cursor is closed and the TagCursor is returned without a
                    // cursor set.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }

            return tagCursor;
        }

        // Count the number of tags in the database
        @NonNull
        @Override
        public Single<Integer> countTags(boolean isBusiness) {
            // Counts the rows of the personal or linked tag table with count(*). first(0) supplies
            // 0 when the query yields no value.
            String table = isBusiness ? "linked_tags_table" : "tags_table";
            return ProviderQueries.query(table)
                    .select("count(*)")
                    .<Integer>executeAsync(account, StringConverter.DEFAULT)
                    .first(0);
        }

        /**
         * Returns the tag guids associated with this note, or null
         */
        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean isBusiness) {
            List<String> tagGuids = null;
            Cursor cursor = null;

            try {
                // Reads the association table directly; the flag selects linked_note_tag for
                // business notes.
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                if (!isBusiness) {
                    cursor = db.query("note_tag", new String[]{"tag_guid"},
                            "note_guid=?",
                            new String[]{noteGuid}, null, null, null);
                } else {
                    cursor = db.query("linked_note_tag", new String[]{"tag_guid"},
                            "note_guid=?",
                            new String[]{noteGuid}, null, null, null);
                }

                // The list is created only on the first row, so a note without tags yields null
                // rather than an empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    tagGuids = new ArrayList<String>();

                    do {
                        tagGuids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                // Every Throwable, errors included, is logged and swallowed, so a failed read also
                // returns null or the rows gathered before the failure.
                LOG.error(t, null);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable m) {
                    // A failure while closing is logged and does not change the result.
                    LOG.error(m, null);
                }
            }

            return tagGuids;
        }

    }

    /**
     * Get the name of the tag with given guid
     */
    public abstract String getTagName(String tagGuid, boolean isLinked);

    /**
     * Schedule an update of the list of tags associated with this note
     */
    public abstract void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldTagNames,
                                        ArrayList<String> newTagNames, String notebookGuid);

    /**
     * Find whether the tag with the given Guid is dirty
     */
    public abstract boolean isTagDirty(String tagGuid, boolean isLinked);

    /**
     * Deletes a personal tag and its note associations and detaches its children, all in one
     * transaction.
     */
    public abstract void expungeTag(String selectionId) throws Exception;

    /**
     * Renames a personal tag, marks it dirty, and returns whether the tag existed.
     */
    public abstract boolean renameTag(String selectionId, String name) throws Exception;

    /**
     * Points the note's linked tag associations at the given linked notebook guid.
     */
    public abstract void moveNoteToLinkedNotebook(String guid, String id);

    /**
     * Folds the first tag guid into the second across note_tag, then deletes the first tag.
     */
    public abstract void mergeTagConflict(String id, String guid) throws Exception;

    /**
     * Linked form of the merge. For business tags, the old tag row may be rewritten to the new
     * guid instead of deleted.
     */
    public abstract void resolveTagConflict(String id, String guid, String linkedNotebookGuid,
                                            boolean isBusiness) throws Exception;

    /**
     * True when a row with exactly this name exists in tags_table or, when the flag is set, in
     * linked_tags_table.
     */
    public abstract boolean tagExists(String tagName, boolean isBusiness) throws Exception;

    /**
     * Deletes the linked tag when no association references it, in every notebook for business or
     * in the given notebook otherwise.
     */
    public abstract void deleteUnusedLinkedTag(String tagGuid, String linkedNotebookGuid, boolean isBusiness);

    /**
     * Deletes the personal tag only when no note_tag row references it.
     */
    public abstract void deleteUnusedTag(String tagGuid);

    /**
     * Returns the guid of a clean personal tag whose name matches case-insensitively, or null.
     */
    public abstract String findCleanTagGuidByName(String name);

    /**
     * Linked form of the clean-name lookup; errors are logged and give null.
     */
    public abstract String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean isBusiness);

    /**
     * Returns a cursor over the business linked tags, filtered against nothing.
     */
    public abstract TagCursor getBusinessLinkedTags(int sortOrder) throws Exception;

    /**
     * Search the tag database for a tag matching the given name
     */
    @Nullable
    public abstract TagCursor searchTags(@NonNull String searchText, int sortOrder, boolean isBusiness, boolean exactMatch) throws Exception;

    /**
     * Returns linked tags sharing active notes with all given tags, falls back to the given tags,
     * and uses the business list for an empty collection.
     */
    public abstract TagCursor getLinkedTagsByGuids(Collection<String> tagGuids, int sortOrder) throws Exception;

    public abstract TagCursor getTagsByGuids(Collection<String> tagGuids, int sortOrder) throws Exception;

    /**
     * Returns the linked notebook guid and sync mode for a linked tag, or null when none is found.
     */
    public abstract NotebookInfo getNotebookInfo(String guid);

    /**
     * Returns personal and non-business linked tags together, sorted by the given mode.
     */
    public abstract TagCursor getAllTags(int sortOrder) throws Exception;

    /**
     * Emits the number of rows in the personal or linked tag table.
     */
    public abstract @NonNull Single<Integer> countTags(boolean linked);

    /**
     * Returns the tag guids associated with this note, or null
     */
    public abstract List<String> getTagGuidsForNote(String noteGuid, boolean isBusiness);
}
