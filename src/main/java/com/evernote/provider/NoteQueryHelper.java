/*
 * Answers content-provider style reads against one account's local SQLite database, turning a
 * matched URI code plus the usual projection, selection, arguments and sort order into a Cursor.
 * query is the single entry point. Each URI branch either returns a cursor at once (raw SQL,
 * search-helper results, or small in-memory cursors built from preferences, recent-note lists or a
 * thumbnail bitmap), or it sets tables and WHERE text on one SQLiteQueryBuilder and breaks out to
 * a shared build. Before that build, the static column resolvers rewrite note and notebook
 * projections and swap the builder's tables for the joins those columns need. forAccount chooses
 * between the account-backed helper and a shared no-op helper.
 */
package com.evernote.provider;

import com.evernote.AppPreferences2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.notebook.NotebookCursorLoader;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.RelatedNotesQuery;
import com.evernote.util.ThumbnailUtil;
import com.evernote.util.WidgetUtils;

import logging.Logger2;
import app.tortavex.EnmlConverter;
import note.editing.EditSessionManager;
import query.ConverterTypes;
import query.StringConverter;
import app.auth.LinkedNotebook;
import kotlin.text.StringsKt;
import io.reactivex.Maybe;
import io.reactivex.Single;
import app.data.AbstractEmptyCursor;
import app.data.ProviderUriCodes;
import content.ContentClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public abstract class NoteQueryHelper {

    /**
     * Shared by the no-op helper and the account helper for warnings, debug SQL and failures that
     * are logged instead of thrown.
     */
    protected static final Logger2 LOG = Logger2.forClass(NoteQueryHelper.class);
    /**
     * Returned by forAccount for an invalid account. Every lookup logs a warning and returns null,
     * except findNewGuid, which answers with the guid it was given, so callers that map old guids
     * still get a usable value. The instance holds no state and is shared by all callers.
     */
    private static final NoteQueryHelper NO_OP_HELPER = new NoteQueryHelper() {
        @NonNull
        @Override
        public Single<String> findNewGuid(@NonNull String value) {
            // A null guid fails here with a NullPointerException carrying a clear message, before
            // Single.just is reached.
            Objects.requireNonNull(value, "value is null");
            return Single.just(value);
        }

        @Override
        public LinkedNotebook queryNotebookByGuid(String guid) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }

        @Override
        public LinkedNotebook queryLinkedNotebookByNoteGuid(String guid) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }

        @Nullable
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }
    };
    /**
     * Row cap for both recent-note lists: getLastViewedNotes appends it as LIMIT and
     * getRecentLinkedNotes passes it to the query builder.
     */
    private static int RECENT_LIMIT = 10;
    /**
     * Reads at most one snippet row for a note. queryThumbnail depends on the column order, taking
     * mime_type at index 0 and res_count at index 2 and never reading usn.
     */
    static String SNIPPET_INFO_SQL = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";
    /**
     * Templates for the snippet-joined note reads. %s receives a comma-joined column list or *,
     * and the text already ends inside a WHERE clause, so callers append a selection with " AND ".
     * Only active rows with dirty=0 come back, and the LEFT JOIN keeps notes that have no snippet
     * row, with NULL snippet columns.
     */
    static String NOTES_SQL_FORMAT = "SELECT %s " + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid" + " WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * The resources variant adds a second LEFT JOIN, so a note with three resources gives three
     * rows and a note with none gives one row with NULL resource columns.
     */
    static String NOTES_RESOURCES_SQL_FORMAT = "SELECT %s " + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid" + " LEFT JOIN resources ON notes.guid=resources.note_guid" + " WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Linked counterparts of the two templates above, reading linked_notes and linked_resources
     * with the same active and dirty tests.
     */
    static String LINKED_NOTES_SQL_FORMAT = "SELECT %s " + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid" + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    static String LINKED_NOTES_RESOURCES_SQL_FORMAT = "SELECT %s " + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid" + " LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid" + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    /**
     * Filter on notes.guid with one %d that callers fill with the signed-in account id through
     * String.format. It drops notes listed in co_space_note whose entry is inactive, whose
     * co_space is inactive, or whose co_space has another owner; notes never listed there pass.
     * Because the join is LEFT, an entry with no co_space row has NULL space columns, and those
     * comparisons are not true, so such a note is dropped only when its own entry is inactive.
     */
    public static String NOT_OWNED_VELVITRA_FILTER = "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.is_active=0 OR co_space.is_active=0 OR co_space.owner_user_id!='%d')";
    /**
     * Same exclusion without the owner test, so notes in active entries of active spaces stay
     * whoever owns the space. It has no format slot and is appended as it stands.
     */
    public static String EXCLUDE_VELVITRA_NOTES_FILTER = "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.is_active=0 OR co_space.is_active=0)";
    /**
     * Matches any note listed in co_space_note, active or not; case 1031 ORs it with is_active=0.
     */
    public static String VELVITRA_NOTES_FILTER = "notes.guid IN (SELECT co_space_note.guid FROM co_space_note)";

    /**
     * A valid account gets a fresh AccountQueryHelper on every call, which reads the account's
     * info and search helper at construction; every invalid account gets the same no-op instance.
     */
    public static NoteQueryHelper forAccount(@NonNull BaseAccount account) {
        return account.isValid() ?
                new AccountQueryHelper(account, new ConverterTypes()) :
                NO_OP_HELPER;
    }

    /**
     * Both implementations shown emit the input guid when no replacement is known, so the Single
     * does not fail for a missing mapping.
     */
    @NonNull
    public abstract Single<String> findNewGuid(@NonNull String guid);

    /**
     * Looks up a linked notebook row by its own guid; null when there is no match, and always null
     * on the no-op helper.
     */
    public abstract LinkedNotebook queryNotebookByGuid(String guid);

    /**
     * Looks up the linked notebook that holds a given linked note, by way of the note's row.
     */
    public abstract LinkedNotebook queryLinkedNotebookByNoteGuid(String guid);

    /**
     * May return null: the no-op helper always does, and the account helper does when the database
     * helper cannot be obtained or a branch finds nothing to return.
     */
    @Nullable
    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Builds a WHERE fragment selecting the linked tags attached to one linked note, for a table
     * whose key column is a bare guid. The value goes through String.valueOf and then
     * sqlEscapeString, which wraps it in single quotes and doubles any quote inside, so a null
     * guid becomes the literal 'null' rather than SQL NULL. For guid abc the result is guid IN
     * (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid='abc' ).
     */
    public static String linkedTagFilterForNote(String guid) {
        StringBuilder sb = new StringBuilder(80);
        sb.append("guid").append(" IN (").append("SELECT ").append("tag_guid").append(" AS ").append("guid").append(" FROM ").append("linked_note_tag").append(" WHERE ").append("note_guid").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(guid))).append(" )");
        return sb.toString();
    }

    /**
     * Opposite direction: selects linked_notes rows carrying one tag. The column is qualified with
     * linked_notes. so it stays unambiguous when that table is joined. Tag t1 gives
     * linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid='t1' ).
     */
    public static String linkedNotesFilterByTag(String guid) {
        StringBuilder sb = new StringBuilder(80);
        sb.append("linked_notes").append(".").append("guid").append(" IN (").append("SELECT ").append("note_guid").append(" AS ").append("guid").append(" FROM ").append("linked_note_tag").append(" WHERE ").append("tag_guid").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(guid))).append(" )");
        return sb.toString();
    }

    /**
     * Personal counterpart of linkedTagFilterForNote reading note_tag; case 1002 applies it to
     * tags_table.
     */
    public static String tagFilterForNote(String guid) {
        StringBuilder sb = new StringBuilder(80);
        sb.append("guid").append(" IN (").append("SELECT ").append("tag_guid").append(" AS ").append("guid").append(" FROM ").append("note_tag").append(" WHERE ").append("note_guid").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(guid))).append(" )");
        return sb.toString();
    }

    /**
     * Personal counterpart of linkedNotesFilterByTag reading note_tag; case 3003 combines it with
     * the active test and the co_space owner filter.
     */
    public static String notesFilterByTag(String guid) {
        StringBuilder sb = new StringBuilder(80);
        sb.append("notes").append(".").append("guid").append(" IN (").append("SELECT ").append("note_guid").append(" AS ").append("guid").append(" FROM ").append("note_tag").append(" WHERE ").append("tag_guid").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(guid))).append(" )");
        return sb.toString();
    }

    /**
     * Rewrites a notebook projection for notebooks or remote_notebooks and sets the builder's
     * tables, replacing whatever table a URI branch set. Entries containing a dot, a space or *
     * pass through, and bare names are qualified with the table. For linked notebooks, permissions
     * becomes a bitwise AND with workspace restrictions. projection must be non-null; query only
     * calls this after checking. Example: linked {name, permissions} gives {remote_notebooks.name,
     * (remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions}.
     */
    static String[] resolveNotebookColumns(SQLiteQueryBuilder queryBuilder, String[] projection, boolean isLinked) {
        boolean includeFilter = false;
        String[] excludeNonAccessor = new String[projection.length];
        String table = isLinked ? "remote_notebooks" : "notebooks";
        for (int index = 0; index < excludeNonAccessor.length; index++) {
            if (projection[index].equals("permissions") && isLinked) {
                // IFNULL(...,-1) lets a notebook with no workspace restriction row keep all of its
                // permission bits, because -1 has every bit set in two's complement. The ct alias
                // exists only through the join added below.
                excludeNonAccessor[index] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                includeFilter = true;
            } else if (projection[index].contains(".") || projection[index].contains(" ") || projection[index].contains("*")) {
                excludeNonAccessor[index] = projection[index];
            } else {
                excludeNonAccessor[index] = table + "." + projection[index];
            }
        }
        // The ct subquery is joined only when a permissions column needs it, so other projections
        // keep a single-table FROM. Without this join, the ct reference written above would not
        // resolve.
        if (isLinked && includeFilter) {
            table = table + " left join (select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct" + " on " + table + "." + "notebook_guid" + "=" + "ct" + "." + "notebook_restrictions_notebook_guid";
        }
        queryBuilder.setTables(table);
        return excludeNonAccessor;
    }

    /**
     * Rewrites a note projection for notes or linked_notes, works out which joins its columns
     * need, returns both, and also sets the tables on sqb when one is given. Synthetic names map
     * to snippets_table columns, notebook names map to notebooks or remote_notebooks, and bare
     * names are qualified with the note table so they stay unambiguous after joins. A null
     * projection yields an empty column array and the bare table. Example: personal {title,
     * snippet, notebook_name} gives {notes.title, snippet, notebooks.name AS notebook_name} and
     * the FROM text notes left join notebooks on notes.notebook_guid=notebooks.guid left join
     * snippets_table on snippets_table.note_guid=notes.guid.
     */
    public static QueryColumnsAndTables resolveNoteColumns(SQLiteQueryBuilder sqb, String[] projection, boolean linked) {
        QueryColumnsAndTables columnsAndTables = new QueryColumnsAndTables();
        String[] newProjection = new String[(projection != null ? projection.length : 0)];
        String table = linked ? "linked_notes" : "notes";
        boolean snippetColumn = false;
        boolean notebookColumn = false;
        boolean permissionColumn = false;
        // The order of tests matters. Named columns are matched before the generic dot-or-space
        // pass-through, and notebook_name and notebook_str_grp are each tested twice, with the
        // linked flag choosing the source table.
        for (int i = 0; i < newProjection.length; i++) {
            // resource_count and thumbnail_mime become the bare snippets_table column names with
            // no alias, so the cursor column is named res_count or mime_type rather than the
            // requested name.
            if (projection[i].equals("resource_count")) {
                newProjection[i] = "res_count";
                snippetColumn = true;
            } else if (projection[i].equals("thumbnail_mime")) {
                newProjection[i] = "mime_type";
                snippetColumn = true;
            } else if (projection[i].equals("snippet")) {
                newProjection[i] = "snippet";
                snippetColumn = true;
            } else if (projection[i].equals("has_multiple_mime_types")) {
                newProjection[i] = "has_multiple_mime_types";
                snippetColumn = true;
            } else if (projection[i].equals("res_guid")) {
                newProjection[i] = "res_guid";
                snippetColumn = true;
            } else if (projection[i].equals("bit_mask")) {
                newProjection[i] = "bit_mask";
                snippetColumn = true;
            } else if (projection[i].equals("thumbnail_usn")) {
                newProjection[i] = "snippets_table.usn";
            } else if (projection[i].equals("notebook_name") && !linked) {
                newProjection[i] = "notebooks.name AS notebook_name";
                notebookColumn = true;
            } else if (projection[i].equals("notebook_str_grp") && !linked) {
                newProjection[i] = "notebooks.name_string_group AS notebook_str_grp";
                notebookColumn = true;
            } else if (projection[i].equals("linked_notebook_guid") && !linked) {
                // Personal notes have no linked notebook, so the column is filled with SQL null;
                // its result column is named linked_notebook_guid, as in the linked projection.
                newProjection[i] = " null as linked_notebook_guid";
            } else if (projection[i].equals("notebook_name") && linked) {
                newProjection[i] = "remote_notebooks.share_name AS notebook_name";
                notebookColumn = true;
            } else if (projection[i].equals("notebook_str_grp") && linked) {
                newProjection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
                notebookColumn = true;
            } else if (projection[i].equals("permissions") && linked) {
                // Same restriction masking as in resolveNotebookColumns. permissionColumn makes
                // the ct join appear below, and notebookColumn brings in remote_notebooks, which
                // this expression also reads.
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                notebookColumn = true;
                permissionColumn = true;
            } else if (projection[i].contains(".") || projection[i].contains(" ")) {
                newProjection[i] = projection[i];
            } else {
                newProjection[i] = table + "." + projection[i];
            }
        }
        // The FROM text grows left to right: note table, then notebook join, then the optional
        // restriction join, then snippets. LEFT joins keep notes that have no notebook or snippet
        // row, with NULLs in those columns.
        String tables = table;
        if (notebookColumn) {
            if (linked) {
                // Linked notes reach their notebook through linked_notebook_guid, while the
                // restriction join below keys on the note's own notebook_guid.
                tables = table + " left join remote_notebooks on " + table + "." + "linked_notebook_guid" + "=" + "remote_notebooks" + "." + "guid";
                if (permissionColumn) {
                    tables = tables + " left join (select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct" + " on " + table + "." + "notebook_guid" + "=" + "ct" + "." + "notebook_restrictions_notebook_guid";
                }
            } else {
                tables = table + " left join notebooks on " + table + "." + "notebook_guid" + "=" + "notebooks" + "." + "guid";
            }
        }
        if (snippetColumn) {
            tables = tables + " left join snippets_table on snippets_table.note_guid=" + table + "." + "guid";
        }
        // sqb may be null when a caller only wants the resolved strings; the result object carries
        // them either way.
        if (sqb != null) {
            sqb.setTables(tables);
        }
        columnsAndTables.table = tables;
        columnsAndTables.columns = newProjection;
        return columnsAndTables;
    }

    /**
     * SQL of a message thread's participant identities, with one "?" for the thread id: the
     * current participants, or (removed) the identities the thread's change log names that are no
     * longer participants. Callers may append " and identities.user_id=?".
     */
    static String identitySql(boolean removed) {
        // The removed variant uses DISTINCT because a thread's change log can name one identity in
        // many rows. The correlated NOT IN compares against the participants of the same thread
        // that the change row belongs to.
        if (!removed) {
            return "SELECT identities.* FROM identities, message_thread_participants"
                    + " WHERE message_thread_participants.message_thread_id=?"
                    + " AND message_thread_participants.participant_id=identities.identity_id";
        }
        return "SELECT DISTINCT identities.* FROM identities, message_thread_changes"
                + " WHERE message_thread_changes.message_thread_id=?"
                + " AND message_thread_changes.identity_id=identities.identity_id"
                + " AND identities.identity_id NOT IN (SELECT participant_id FROM message_thread_participants"
                + " WHERE message_thread_participants.message_thread_id=message_thread_changes.message_thread_id)";
    }

    /**
     * Result holder from resolveNoteColumns: columns is the rewritten projection, and table is the
     * FROM text including any joins.
     */
    public static class QueryColumnsAndTables {
        public String[] columns;
        public String table;
    }

    /**
     * Account-backed implementation. Each query call fetches the account's database through its
     * helper. The content-class branch and the merged reminder branch call query again with other
     * URIs to reuse the existing branches.
     */
    static final class AccountQueryHelper extends NoteQueryHelper {

        private final BaseAccount account;
        /**
         * Supplies SQL fragments used in query: columnFilter for the city and country columns, and
         * selectionFor and applyFilter for remote-notebook selections.
         */
        private final ConverterTypes queryHelper;
        /**
         * Account info read once at construction. It supplies the business id, user id and
         * preference values used throughout query.
         */
        private final AppAccountInfo user;
        /**
         * Search helper that runs the search, suggestion and saved-search queries against the
         * database passed to it.
         */
        private SearchHelper store;

        AccountQueryHelper(BaseAccount account, ConverterTypes queryHelper) {
            this.account = account;
            this.queryHelper = queryHelper;
            this.user = account.getInfo();
            this.store = account.getSearchHelper();
        }

        /**
         * Qualifies each projection entry that has no dot with the given table, writing the result
         * back into the caller's array. A null projection is left alone. Example: {title,
         * notes.guid} with table notes becomes {notes.title, notes.guid}. The reminder branch
         * calls it so columns stay unambiguous across its notebook join.
         */
        private void prefixColumns(String[] projection, String table) {
            if (projection != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < projection.length; i++) {
                    if (!projection[i].contains(".")) {
                        // One builder is reused for every entry; setting the length to 0 clears
                        // the previous column name before the next one is built.
                        sb.setLength(0);
                        sb.append(table);
                        sb.append(".");
                        sb.append(projection[i]);
                        projection[i] = sb.toString();
                    }
                }
            }
        }

        /**
         * Returns a one-row cursor describing a note's thumbnail state: the snippet text, the
         * first snippet row's mime type, and a resource count. The guid is path segment 1. The
         * caller must pass no projection, selection or arguments, because the columns are fixed.
         */
        private Cursor queryThumbnail(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, boolean isLinked) {
            if (!(selection == null && selectionArgs == null && projection == null)) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }
            String guid = uri.getPathSegments().get(1);
            String snippet = readSnippet(guid, isLinked);
            int resourceCount;
            String mimeType = null;
            Cursor cursor = null;
            try {
                // At most one snippets_table row is read. When there is none, the mime type stays
                // null and the count is 0; the cursor is closed in finally whatever happens.
                cursor = db.rawQuery(SNIPPET_INFO_SQL, new String[]{guid});
                if (cursor != null && cursor.moveToFirst()) {
                    mimeType = cursor.getString(0);
                    resourceCount = cursor.getInt(2);
                } else {
                    resourceCount = 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The count is kept only when the mime type starts with image or video and the snippet
            // is empty or null. Every other case reports 0. Example: image/png with res_count 3
            // and no snippet gives 3; the same note with snippet hello gives 0; a null mime type
            // gives 0.
            if (mimeType == null || !((mimeType.startsWith("image") || mimeType.startsWith("video")) && TextUtils.isEmpty(snippet))) {
                resourceCount = 0;
            }
            return new StringIntCursor(this, resourceCount, snippet, mimeType);
        }

        /**
         * Returns the note's snippet from readSnippet as a single-string cursor. Like
         * queryThumbnail, it refuses projection, selection and arguments and takes the guid from
         * path segment 1.
         */
        private Cursor queryContent(Uri uri, String[] projection, String selection, String[] selectionArgs, boolean isLinked) {
            if (!(selection == null && selectionArgs == null && projection == null)) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }
            return new SingleStringCursor(this, readSnippet(uri.getPathSegments().get(1), isLinked));
        }

        /**
         * Rewrites _display_name and _size in place as aliases over the resources tables' filename
         * and length columns; other entries and a null projection are left alone. Personal and
         * linked resources get the same aliases, so the flag does not change the result.
         */
        private void mapFileColumns(String[] projection, boolean isLinked) {
            if (projection != null) {
                for (int i = 0; i < projection.length; i++) {
                    if ("_display_name".equals(projection[i])) {
                        if (isLinked) {
                            projection[i] = "filename AS _display_name";
                        } else {
                            projection[i] = "filename AS _display_name";
                        }
                    } else if ("_size".equals(projection[i])) {
                        if (isLinked) {
                            projection[i] = "length AS _size";
                        } else {
                            projection[i] = "length AS _size";
                        }
                    }
                }
            }
        }

        /**
         * Returns personal and linked notes in one cursor. It builds one SELECT per table with
         * SQLiteQueryBuilder, joins them with UNION ALL, then appends ORDER BY, LIMIT and OFFSET
         * to the whole union. Personal rows must be active with note_restrictions=0; linked rows
         * only need to be active. The same selection goes into both halves. resolveNoteColumns
         * returns the same column count for either flag, so the halves line up, and sortOrder must
         * name a column of the union result.
         */
        private Cursor queryAllAccountNotes(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                                            String sortOrder, String limit, String offset) {
            String[] newProjection;
            LOG.debug("getAllAccountNotes()::", null);
            SQLiteQueryBuilder personalNotesbuilder = new SQLiteQueryBuilder();
            if (projection != null) {
                newProjection = new String[projection.length];
                System.arraycopy(projection, 0, newProjection, 0, projection.length);
            } else {
                newProjection = null;
            }
            // With a projection, resolveNoteColumns replaces it and also sets the builder's
            // tables, including any joins. The bare notes table is used only when nothing was set.
            newProjection = projection != null ? resolveNoteColumns(personalNotesbuilder, projection, false).columns : newProjection;
            if (TextUtils.isEmpty(personalNotesbuilder.getTables())) {
                personalNotesbuilder.setTables("notes");
            }
            // appendWhere concatenates its pieces without separators, so the trailing AND of the
            // first call joins the two clauses.
            personalNotesbuilder.appendWhere("notes.is_active=1 AND ");
            personalNotesbuilder.appendWhere("notes.note_restrictions=0");
            // buildQuery combines the appended WHERE text with the caller's selection. Grouping,
            // ordering and limit are left out here and applied once to the whole union below.
            String personalNotesSelect = personalNotesbuilder.buildQuery(newProjection, selection, null, null, null, null);
            SQLiteQueryBuilder linkedNotesbuilder = new SQLiteQueryBuilder();
            String[] newLinkedProjection = null;
            if (projection != null) {
                newLinkedProjection = new String[projection.length];
                System.arraycopy(projection, 0, newLinkedProjection, 0, projection.length);
            }
            if (projection != null) {
                newLinkedProjection = resolveNoteColumns(linkedNotesbuilder, projection, true).columns;
            }
            if (TextUtils.isEmpty(linkedNotesbuilder.getTables())) {
                linkedNotesbuilder.setTables("linked_notes");
            }
            linkedNotesbuilder.appendWhere("linked_notes.is_active=1");
            String linkedNotesSelect = linkedNotesbuilder.buildQuery(newLinkedProjection, selection, null, null, null, null);
            String sql = personalNotesSelect + " UNION ALL " + linkedNotesSelect;
            if (sortOrder != null) {
                sql = sql + " ORDER BY " + sortOrder;
            }
            if (limit != null) {
                sql = sql + " LIMIT " + limit;
            }
            if (offset != null) {
                sql = sql + " OFFSET " + offset;
            }
            String[] args = null;
            // Arguments are passed only together with a non-empty selection; otherwise rawQuery
            // receives null.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                // the selection is applied to both halves of the union
                args = new String[(selectionArgs.length * 2)];
                // Example: selection a=? AND b=? with args {x, y} gives {x, y, x, y}, matching the
                // personal half's placeholders followed by the linked half's.
                for (int i = 0; i < selectionArgs.length; i++) {
                    args[i] = selectionArgs[i];
                    args[selectionArgs.length + i] = selectionArgs[i];
                }
            }
            LOG.debug("getAllAccountNotes()::sql=" + sql, null);
            return db.rawQuery(sql, args);
        }

        /**
         * Lists up to RECENT_LIMIT guids of linked notes in the user's business, newest view
         * first, skipping notes never viewed (last_viewed null or 0). A null auth info gives an
         * empty list without a query.
         */
        private List<String> getRecentLinkedNotes(AppAccountInfo authInfo) {
            if (authInfo == null) {
                return Collections.emptyList();
            }
            ProviderQueries.SqlQuery query = ProviderQueries.query("linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid")
                    .select("linked_notes.guid")
                    .where("linked_notes.last_viewed NOT NULL AND linked_notes.last_viewed > ? AND remote_notebooks.business_id=?")
                    .whereArgs(String.valueOf(0), String.valueOf(authInfo.getBusinessId()))
                    .orderBy("linked_notes.last_viewed DESC");
            query.limit(RECENT_LIMIT);
            return query.execute(account).mapAll(StringConverter.STRING);
        }

        /**
         * Reads up to RECENT_LIMIT recently viewed notes as pairs of (linked notebook guid, note
         * guid), newest view first. Personal notes always carry null as the first value. When
         * local is false, linked notes are unioned in, so both kinds compete for the same limit.
         * No rows, a null account and any failure all give an empty list; failures are logged.
         */
        private List<Pair<String, String>> getLastViewedNotes(BaseAccount account, boolean local, boolean excludeNotOwnedVelvitraNotes) {
            if (account == null) {
                return Collections.emptyList();
            }
            Cursor cursor = null;
            try {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                int limit = RECENT_LIMIT;
                String baseSql = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                // Adds the co_space owner filter for the signed-in account id; String.format fills
                // its single %d.
                if (excludeNotOwnedVelvitraNotes) {
                    baseSql = baseSql + " AND " + String.format(NOT_OWNED_VELVITRA_FILTER,
                            Integer.valueOf(AppComponents.accountManager().getAccount().getAccountId()));
                }
                if (!local) {
                    baseSql = baseSql + " UNION ALL SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                }
                // ORDER BY and LIMIT follow the whole UNION, so they sort and cut the combined
                // list rather than each half.
                String orderedSql = baseSql + " ORDER BY last_viewed DESC ";
                if (limit > 0) {
                    orderedSql = orderedSql + " LIMIT " + limit;
                }
                cursor = db.rawQuery(orderedSql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Pair<String, String>> list = new ArrayList<>();
                    do {
                        String noteGuid = cursor.getString(0);
                        // Column 1 is checked with isNull because personal rows select NULL there;
                        // the note guid from column 0 goes second in the pair.
                        list.add(Pair.create(cursor.isNull(1) ? null : cursor.getString(1), noteGuid));
                    } while (cursor.moveToNext());
                    return list;
                }
            } catch (Throwable e) {
                LOG.error("Failed get query last viewed notes", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return Collections.emptyList();
        }

        /**
         * Builds a one-row cursor for a named preference, typed by the name's entry in
         * AppPreferences2.defaultValues; names not in that map give null. Some names come from
         * live state rather than SharedPreferences: login state from the account manager, video
         * capture from feature flags, and user name, id, shard and service level from the account
         * info when it is present. Otherwise the type code picks the read: 1 as a boolean mapped
         * to 0 or 1, 2 as int, 3 as long, 4 as string. Other codes leave every value at its
         * default.
         */
        private Cursor getPreferenceCursor(Context context, AppAccountInfo user, String prefName) {
            int prefType;
            long prefLong;
            String prefString;
            int prefInt;
            if (AppPreferences2.defaultValues.containsKey(prefName)) {
                prefType = AppPreferences2.defaultValues.get(prefName).intValue();
                SharedPreferences prefs = AppPreferences2.getAppPreferences(context);
                // Only the value slot matching prefType is meaningful. The others stay 0 or null,
                // so the cursor is always built from the same four values.
                prefInt = 0;
                prefString = null;
                prefLong = 0;
                if (prefName.equals("is_logged_in_v2")) {
                    prefInt = AppComponents.accountManager().isLoggedIn() ? 1 : 0;
                } else if (prefName.equals("VIDEO_CAPTURE_ENABLED")) {
                    prefInt = AppComponents.features().isEnabled(context, FeatureFlags.Feature.VIDEO_CAPTURE, user.getAccount()) ? 1 : 0;
                } else if (user != null && prefName.equals("username")) {
                    prefString = user.getUsername();
                } else if (user != null && prefName.equals("userid")) {
                    prefInt = user.getUserId();
                } else if (user != null && prefName.equals("shardid")) {
                    prefString = user.getShardId();
                } else if (user != null && prefName.equals("SERVICE_LEVEL")) {
                    prefInt = user.getServiceLevel().getValue();
                } else if (1 == prefType) {
                    prefInt = prefs.getBoolean(prefName, false) ? 1 : 0;
                } else if (2 == prefType) {
                    prefInt = prefs.getInt(prefName, 0);
                } else if (3 == prefType) {
                    prefLong = prefs.getLong(prefName, 0);
                } else if (4 == prefType) {
                    prefString = prefs.getString(prefName, null);
                }
                int unusedType = PreferenceTypes.DEFAULT_TYPE;
                return new SingleRowCursor(prefType, prefInt, prefLong, prefString);
            }
            return null;
        }

        /**
         * Exposes getLastViewedNotes, personal and linked, as a read-only cursor over an in-memory
         * list. Column 0 is the linked notebook guid, null for personal notes, and column 1 is the
         * note guid. The list is read once when the cursor is made, so later views do not show up
         * in an open cursor.
         */
        private Cursor getLastViewedNotesCursor() {
            final List<Pair<String, String>> list = getLastViewedNotes(account, false, false);
            return new AbstractEmptyCursor() {

                @Override
                public String[] getColumnNames() {
                    return ProviderContract.RecentlyViewedNotes.COLUMNS;
                }

                @Override
                public int getCount() {
                    return list == null ? 0 : list.size();
                }

                // mPos is the current row of the base cursor class. Columns other than 0 and 1
                // report non-null here but read as null strings from getString.
                @Override
                public boolean isNull(int column) {
                    boolean isNull = false;
                    switch (column) {
                        case 0:
                            if (list.get(mPos).first == null) {
                                isNull = true;
                            }
                            return isNull;
                        case 1:
                            if (list.get(mPos).second == null) {
                                isNull = true;
                            }
                            return isNull;
                        default:
                            return false;
                    }
                }

                @Override
                public String getString(int column) {
                    switch (column) {
                        case 0:
                            return list.get(mPos).first;
                        case 1:
                            return list.get(mPos).second;
                        default:
                            return null;
                    }
                }
            };
        }

        /**
         * Renders a note's thumbnail into a one-row cursor of raw pixels: column 0 is width, 1 is
         * height, 2 is the pixel bytes, and 3 is the Bitmap.Config ordinal, or -1 when the config
         * is null. Returns null when ThumbnailUtil produces no bitmap.
         */
        private Cursor getThumbnailCursor(Context context, String guid, boolean linked, BaseAccount account) {
            String[] thumbnailColumns = ThumbnailUtil.thumbnailColumns;
            // The resource hash is looked up through WidgetUtils for the same account, guid and
            // linked flag and passed on to ThumbnailUtil together with the note.
            Bitmap bitmap = ThumbnailUtil.getThumbnail2(context, guid, linked, 0, 0, WidgetUtils.getThumbnailInfo(account, linked, guid).resourceHash, null, -1, true, account);
            if (bitmap == null) {
                return null;
            }
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            Bitmap.Config config = bitmap.getConfig();
            final int configInt = config != null ? config.ordinal() : -1;
            // The buffer is sized as row bytes times height, so it holds every row including any
            // padding. Example: a 100 by 50 ARGB_8888 bitmap, at 4 bytes per pixel, has 400 row
            // bytes when unpadded, so 20000 bytes are copied.
            final byte[] data = new byte[(bitmap.getRowBytes() * height)];
            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(data));
            return new AbstractEmptyCursor() {
                @Override
                public String[] getColumnNames() {
                    return thumbnailColumns;
                }

                @Override
                public int getCount() {
                    return 1;
                }

                // Only column 2 is a blob; any other column reads as null here.
                @Override
                public byte[] getBlob(int column) {
                    switch (column) {
                        case 2:
                            return data;
                        default:
                            return null;
                    }
                }

                // Columns 0, 1 and 3 are numeric, getInt and getLong return the same values for
                // them, and any other column reads as 0.
                @Override
                public int getInt(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configInt;
                        default:
                            return 0;
                    }
                }

                @Override
                public long getLong(int column) {
                    switch (column) {
                        case 0:
                            return (long) width;
                        case 1:
                            return (long) height;
                        case 3:
                            return (long) configInt;
                        default:
                            return 0;
                    }
                }

                // Copies the single row into a CursorWindow, the structure Android uses to hand
                // cursor rows to another process. Only position 0 is accepted. Columns 0, 1 and 3
                // go in through putLong and every other column through putBlob. If a put fails,
                // for example because the window is full, the partly written row is freed and the
                // column loop stops. mPos is moved to drive moveToNext and restored afterwards.
                @Override
                public void fillWindow(int pos, @NonNull CursorWindow window) {
                    // Fixed at false, so columns 0, 1 and 3 always take the putLong path below.
                    boolean longColumnsAsBlob = false;
                    if (pos >= 0 && pos < 1) {
                        // The window reference is held for the whole copy and released in finally,
                        // even when a put fails or the window throws.
                        window.acquireReference();
                        try {
                            int oldPos = mPos;
                            // Starting one before pos makes the first moveToNext land on pos; with
                            // getCount returning 1, the loop runs at most once.
                            mPos = pos - 1;
                            window.clear();
                            window.setStartPosition(pos);
                            int columnNum = getColumnCount();
                            window.setNumColumns(columnNum);
                            while (moveToNext() && window.allocRow()) {
                                for (int i = 0; i < columnNum; i++) {
                                    boolean asBlob;
                                    if (i == 0 || i == 1 || i == 3) {
                                        asBlob = longColumnsAsBlob;
                                    } else {
                                        asBlob = true;
                                    }
                                    if (asBlob ? !window.putBlob(getBlob(i), mPos, i) : !window.putLong(getInt(i), mPos, i)) {
                                        window.freeLastRow();
                                        break;
                                    }
                                }
                            }
                            mPos = oldPos;
                        } catch (IllegalStateException e) {
                        } finally {
                            window.releaseReference();
                        }
                    }
                }
            };
        }

        /**
         * Produces a text preview from the note's ENML content file using
         * EnmlConverter.truncateText with a limit of 200, trimmed, or returns null. A note whose
         * stored snippet contains the ContentClass prefix, compared ignoring case, gets null
         * without the file being read. Editing of the note is locked through EditSessionManager
         * while the file is read, and the unlock runs in finally. A failure at any step is logged
         * or swallowed and leaves the result null.
         */
        private String readSnippet(String noteGuid, boolean linked) {
            String snippet = null;
            boolean hasContentClass = false;
            // A null account or an empty or null guid skips the prefix check. hasContentClass then
            // stays false and the file path is still tried.
            if (!(account == null || noteGuid == null || noteGuid.length() == 0)) {
                try {
                    // the stored snippet text (fetchSnippet would make it through this query again)
                    String content = ProviderQueries.uriQuery(ProviderContract.SnippetsUris.SNIPPETS_URI).select("snippet")
                            .where("note_guid=?").withArgs(noteGuid).execute(account).fetchValue(StringConverter.STRING).orNull();
                    hasContentClass = (content == null || content.length() == 0) ? false : StringsKt.contains(content, ContentClass.PREFIX.toString(), true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (hasContentClass) {
                return null;
            }
            String path = null;
            try {
                path = account.fileHelper().getContentPath(noteGuid, linked, false, false); // the note's ENML content file
            } catch (Exception e2) {
                LOG.error("readSnippetFromEnml", e2);
            }
            if (path != null) {
                File enml = new File(path);
                try {
                    EditSessionManager.getInstance().lockEditing(noteGuid);
                    // A missing or empty file leaves the snippet null without opening a reader,
                    // but the unlock in finally still runs.
                    if (enml.exists() && enml.length() > 0) {
                        BufferedReader br = null;
                        try {
                            EnmlConverter converter = new EnmlConverter();
                            br = new BufferedReader(new InputStreamReader(new FileInputStream(enml)), 1024);
                            snippet = converter.truncateText(br, 200);
                        } catch (Exception e4) {
                            LOG.error("Error creating snippet", e4);
                        } finally {
                            if (br != null) {
                                try {
                                    br.close();
                                } catch (Exception e3) {
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        EditSessionManager.getInstance().tryUnlockEditing2(noteGuid);
                    } catch (RuntimeException e8) {
                    }
                }
            }
            // Only a non-null snippet is trimmed; null passes through.
            return snippet != null ? snippet.trim() : snippet;
        }

        @NonNull
        @Override
        public Single<String> findNewGuid(@NonNull String oldGuid) {
            // The newest known guid of a note whose guid was replaced; the guid itself when none.
            final ProviderQueries.SqlQuery query = ProviderQueries.query("guid_updates")
                    .select("new_guid")
                    .whereEquals("old_guid", oldGuid);
            // Maybe.fromCallable completes empty when the callable returns null, and toSingle then
            // emits oldGuid. Only the first new_guid row is used, in whatever order the query
            // returns rows.
            return Maybe.<String>fromCallable(() -> query.execute(account).first(StringConverter.STRING).orNull())
                    .toSingle(oldGuid);
        }

        @Override
        public LinkedNotebook queryNotebookByGuid(String guid) {
            // Maps the first matching row through SyncService.LINKED_NOTEBOOK_CONVERTER; when
            // nothing matches, orNull gives null.
            return ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .whereEquals("guid", guid)
                    .execute(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        @Override
        public LinkedNotebook queryLinkedNotebookByNoteGuid(String guid) {
            // The subquery picks the note's linked_notebook_guid, so a guid with no linked_notes
            // row matches no notebook and gives null.
            return ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .whereArgs(guid)
                    .execute(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        /**
         * Dispatches on the URI code after the user id is removed from the URI. The arguments are
         * copied into locals so some branches can replace selection or sortOrder before the shared
         * build at the end. limit, offset, groupby and sort_criteria come from the URI's query
         * parameters, not from the arguments. Codes with no branch throw IllegalArgumentException,
         * and a failure to get the database helper is logged and returns null.
         */
        @Override
        public Cursor query(Uri uriArg, String[] projectionArg, String selectionArg, String[] selectionArgsArg, String sortOrderArg) {
            String selection = selectionArg;
            String[] selectionArgs = selectionArgsArg;
            String sortOrder = sortOrderArg;
            String[] projection = projectionArg;
            Context context = Evernote.getAppContext();
            // The user id is removed before matching, so the matcher and the path segment indexes
            // below see the URI without it.
            Uri uri = ProviderContract.stripUserId(uriArg);
            SQLiteOpenHelper helper;
            try {
                helper = account.getDatabase();
            } catch (Exception ex) {
                LOG.error("query couldn't get DB helper", ex);
                return null;
            }
            boolean newGuidProjection = false;
            boolean newNotebookProjection = false;
            boolean isLinked = false;
            // A writable handle is taken even for reads, because the search branches insert or
            // replace history rows.
            SQLiteDatabase db = helper.getWritableDatabase();
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            // Each branch either returns its own cursor or configures sqb and the three flags,
            // then breaks to the shared build after the switch.
            int uriCodeMatch = ProviderUriCodes.matcher.match(uri);
            List<String> pathSegments = uri.getPathSegments();
            // For branches that reach the shared build, limit and groupby go into buildQuery and
            // offset is appended as text after it; direct branches use them as they choose.
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String groupBy = uri.getQueryParameter("groupby");
            String sortCriteria = uri.getQueryParameter("sort_criteria");
            switch (uriCodeMatch) {
                // Preference lookup by the name in path segment 1.
                case 100:
                    return getPreferenceCursor(context, user, pathSegments.get(1));
                case 200:
                    return getLastViewedNotesCursor();
                // Three recent-note lists share this branch: 202 lists business linked notes, 203
                // personal notes with the co_space owner filter, and 201 personal notes without
                // it. Viewed notes come first in viewing order, then the other active notes by
                // updated descending.
                case 201:
                case 202:
                case 203: {
                    boolean businessNotes = uriCodeMatch == 202;
                    boolean excludeNotOwnedVelvitraNotes = uriCodeMatch == 203;
                    // Only selection and selectionArgs are rejected here. sortOrder is not read in
                    // this branch, because the ordering is fixed.
                    if (selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    List<String> guids;
                    if (businessNotes) {
                        guids = getRecentLinkedNotes(user);
                    } else {
                        List<Pair<String, String>> lastViewed = getLastViewedNotes(account, true, excludeNotOwnedVelvitraNotes);
                        ArrayList<String> personalGuids = new ArrayList<>();
                        if (lastViewed != null) {
                            for (Pair<String, String> pair : lastViewed) {
                                personalGuids.add(pair.second);
                            }
                        }
                        guids = personalGuids;
                    }
                    int size = guids.size();
                    StringBuilder columnsBuilder = new StringBuilder();
                    StringBuilder linkedColumnsBuilder = new StringBuilder();
                    // A null projection selects * on both sides. For business notes, each column
                    // is also prefixed with linked_notes., because that side joins
                    // remote_notebooks, which shares column names such as guid.
                    if (projection == null) {
                        columnsBuilder.append("*");
                        linkedColumnsBuilder.append("*");
                    } else {
                        for (int i = 0; i < projection.length; i++) {
                            if (businessNotes) {
                                linkedColumnsBuilder.append("linked_notes.");
                                linkedColumnsBuilder.append(projection[i]);
                            }
                            columnsBuilder.append(projection[i]);
                            if (i < projection.length - 1) {
                                columnsBuilder.append(",");
                                if (businessNotes) {
                                    linkedColumnsBuilder.append(",");
                                }
                            }
                        }
                    }
                    String tables = businessNotes ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid" : "notes";
                    // Compares business_id with the business id written as a number; used only for
                    // business notes.
                    String businessFilter = "remote_notebooks.business_id" + "=" + user.getBusinessId();
                    String columns = columnsBuilder.toString();
                    CharSequence selectColumns = businessNotes ? linkedColumnsBuilder : columns;
                    StringBuilder recentQuery = new StringBuilder();
                    // No viewed notes: a single SELECT of active notes ordered by updated
                    // descending. Here LIMIT is appended only for the 203 list, and only when the
                    // limit parameter parses to a positive int.
                    if (size == 0) {
                        recentQuery.append("SELECT ");
                        recentQuery.append(selectColumns);
                        recentQuery.append(" FROM ");
                        recentQuery.append(tables);
                        recentQuery.append(" WHERE ");
                        recentQuery.append("is_active");
                        recentQuery.append("=1");
                        if (businessNotes) {
                            recentQuery.append(" AND ");
                            recentQuery.append(businessFilter);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            recentQuery.append(" AND ");
                            recentQuery.append(String.format(NOT_OWNED_VELVITRA_FILTER, Integer.valueOf(AppComponents.accountManager().getAccount().getAccountId())));
                        }
                        recentQuery.append(" ORDER BY ").append("updated").append(" DESC");
                        if (excludeNotOwnedVelvitraNotes) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    recentQuery.append(" LIMIT ");
                                    recentQuery.append(limit);
                                }
                            } catch (Exception e) {
                                LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedVelvitraNotes : ", e);
                            }
                        }
                    } else {
                        // viewed notes first, in viewing order, then the rest by update time
                        columnsBuilder.append(", CASE ");
                        // Builds the ranking expression. i is incremented before it is appended,
                        // so ranks start at 1. Example: guids g1, g2 give CASE WHEN (guid='g1')
                        // THEN 1 WHEN (guid='g2') THEN 2 END AS notesOrder, appended after the
                        // projected columns.
                        int i = 0;
                        while (i < size) {
                            columnsBuilder.append("WHEN (").append("guid").append("='");
                            columnsBuilder.append(guids.get(i));
                            columnsBuilder.append("') THEN ");
                            i++;
                            columnsBuilder.append(i);
                            columnsBuilder.append(" ");
                        }
                        columnsBuilder.append("END AS notesOrder");
                        String orderedColumns = columnsBuilder.toString();
                        columnsBuilder.setLength(0);
                        // The same guids as a quoted list for IN and NOT IN, for example
                        // 'g1','g2'.
                        for (int j = 0; j < size; j++) {
                            columnsBuilder.append("'");
                            columnsBuilder.append(guids.get(j));
                            columnsBuilder.append("'");
                            if (j < size - 1) {
                                columnsBuilder.append(",");
                            }
                        }
                        String guidList = columnsBuilder.toString();
                        // First half: the viewed notes that are still active, sorted by notesOrder
                        // inside a subquery. The outer SELECT names the requested columns, which
                        // leaves notesOrder out of the result when a projection is given.
                        recentQuery.append("SELECT ");
                        recentQuery.append(columns);
                        recentQuery.append(" FROM ( SELECT ");
                        recentQuery.append(orderedColumns);
                        recentQuery.append(" FROM ");
                        // The first half reads linked_notes without the notebook join, so it
                        // applies no business filter itself. Its guids already came from
                        // getRecentLinkedNotes, which filtered on business_id.
                        recentQuery.append(businessNotes ? "linked_notes" : tables).append(" WHERE ").append("guid").append(" IN (");
                        recentQuery.append(guidList).append(") AND ").append("is_active").append("=1");
                        recentQuery.append(" ORDER BY notesOrder)").append(" UNION ALL ").append("SELECT ").append(columns);
                        recentQuery.append(" FROM ( SELECT ");
                        recentQuery.append(selectColumns);
                        // Second half: every other active note, with updated also selected as
                        // somecol, sorted by update time inside its subquery so these rows follow
                        // the viewed ones.
                        recentQuery.append(",updated AS somecol FROM ");
                        recentQuery.append(tables);
                        recentQuery.append(" WHERE ");
                        recentQuery.append(businessNotes ? "linked_notes.guid" : "guid").append(" NOT IN (").append(guidList).append(") AND ");
                        recentQuery.append("is_active");
                        recentQuery.append("=1");
                        if (businessNotes) {
                            recentQuery.append(" AND ");
                            recentQuery.append(businessFilter);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            recentQuery.append(" AND ");
                            recentQuery.append(String.format(NOT_OWNED_VELVITRA_FILTER, Integer.valueOf(AppComponents.accountManager().getAccount().getAccountId())));
                        }
                        recentQuery.append(" ORDER BY ").append("updated").append(" DESC)");
                        // The limit is appended after the whole UNION, so viewed notes take the
                        // first slots.
                        try {
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                recentQuery.append(" LIMIT ");
                                recentQuery.append(limit);
                            }
                        } catch (Exception e) {
                            LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", e);
                        }
                    }
                    // No arguments are bound; the guids and the business id are written into the
                    // SQL text.
                    return db.rawQuery(recentQuery.toString(), null);
                }
                // Active personal notes outside EXCLUDE_VELVITRA_NOTES_FILTER. newGuidProjection
                // makes resolveNoteColumns rewrite the projection and replace the tables after the
                // switch.
                case 1000:
                    sqb.appendWhere("notes.is_active=1");
                    sqb.appendWhere(" AND " + EXCLUDE_VELVITRA_NOTES_FILTER);
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 1001:
                    // One active note by the guid in path segment 1, quoted by sqlEscapeString;
                    // the trailing AND joins the next appendWhere.
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " AND ");
                    sqb.appendWhere("notes.is_active=1");
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 1002:
                    // Tags of one note, through the note_tag subquery filter.
                    sqb.appendWhere(tagFilterForNote(pathSegments.get(1)));
                    sqb.setTables("tags_table");
                    break;
                case 1009:
                    // This and the other thumbnail codes differ only in the guid segment and the
                    // linked flag passed to getThumbnailCursor.
                    return getThumbnailCursor(context, pathSegments.get(1), false, account);
                case 1010:
                    // Resources of one note, by note guid.
                    sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("resources");
                    break;
                case 1011: {
                    // One resource of a note, matched on path segment 1 (note guid) and segment 3
                    // (hash). The stored hash is compared as lower-case hex, so segment 3 must be
                    // lower-case: bytes 0xAB 0x01 match ab01. With two or fewer segments, no
                    // filter is added and every resource row is returned.
                    mapFileColumns(projection, false);
                    List<String> pathSegs = uri.getPathSegments();
                    if (!(pathSegs == null || pathSegs.size() <= 2)) {
                        sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegs.get(1)) + " AND lower(hex(" + "hash" + ")) = " + DatabaseUtils.sqlEscapeString(pathSegs.get(3)));
                    }
                    sqb.setTables("resources");
                    break;
                }
                // Every personal note, with no filter. newGuidProjection is not set, so the
                // projection is used exactly as given.
                case 1012:
                    sqb.setTables("notes");
                    break;
                // One note by guid, whatever its is_active value.
                case 1013:
                    sqb.setTables("notes");
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    newGuidProjection = true;
                    break;
                case 1014:
                    // Thumbnail state of a personal note, from queryThumbnail.
                    return queryThumbnail(db, uri, projection, selection, selectionArgs, false);
                case 1015: {
                    // Snippet-joined notes with resources. Columns are comma-joined from the
                    // projection or *, the caller's selection is appended after AND, limit and
                    // offset are added as text, and selectionArgs bind the selection's
                    // placeholders.
                    StringBuilder sb1 = new StringBuilder();
                    String columns;
                    if (projection != null && projection.length > 0) {
                        boolean appendDelim = false;
                        for (String column : projection) {
                            if (appendDelim) {
                                sb1.append(", ");
                            } else {
                                appendDelim = true;
                            }
                            sb1.append(column);
                        }
                        columns = sb1.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(NOTES_RESOURCES_SQL_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(NOTES_RESOURCES_SQL_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                // Inactive personal notes.
                case 1016:
                    sqb.setTables("notes");
                    sqb.appendWhere("is_active=0");
                    newGuidProjection = true;
                    break;
                case 1017:
                    sqb.setTables("note_attribs_map_data");
                    break;
                case 1018:
                    // Distinct place triples from notes that pass either the city or the country
                    // filter; there is no is_active test, so inactive notes count too.
                    return db.rawQuery(new StringBuilder("SELECT DISTINCT city, state, country FROM notes WHERE ((").append(this.queryHelper.columnFilter("city")).append(") OR (").append(this.queryHelper.columnFilter("country")).append("))").toString(), null);
                case 1019:
                    // Places grouped by country, state and city with a note count per group, plus
                    // a correlated subquery counting active notes in the same country, ignoring
                    // case. sortOrder is appended after ORDER BY as it stands, so it must be
                    // non-null.
                    return db.rawQuery("SELECT city, state, country, " + " COUNT(*) AS \"note_count\", " + "(SELECT COUNT(*) FROM " + "notes" + " AS nt_sub WHERE nt_root." + "country" + " = nt_sub.country COLLATE NOCASE AND nt_sub." + "is_active" + "='1')" + " AS \"country_note_count\"" + " FROM " + "notes" + " AS nt_root WHERE ((" + this.queryHelper.columnFilter("city") + ") AND (" + this.queryHelper.columnFilter("country") + ") AND (" + "is_active" + "='1')) GROUP BY " + "country" + ", " + "state" + ", " + "city" + " ORDER BY " + sortOrder, null);
                case 1020:
                    // Counts distinct places among active, non-deleted notes: the inner SELECT
                    // DISTINCT builds the triples and the outer COUNT(1) counts them.
                    return db.rawQuery(new StringBuilder("SELECT COUNT(1) as \"place_count\" FROM (").append("SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE (").append("(deleted = 0) AND (is_active = 1) AND").append("(").append(this.queryHelper.columnFilter("city")).append(") AND (").append(this.queryHelper.columnFilter("country")).append(")").append("))").toString(), null);
                case 1021:
                    // Active note count. A non-empty selection is written into the SQL and no
                    // arguments are bound, so it must not contain placeholders.
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1", null);
                case 1023:
                    return queryContent(uri, projection, selection, selectionArgs, false);
                // Related notes for one note: the path guid is passed twice, while case 1025
                // passes segments 1 and 2 separately.
                case 1024: {
                    String guid = pathSegments.get(1);
                    return RelatedNotesQuery.queryRelatedNotes(context, guid, guid, projection, selection, selectionArgs, sortOrder, db, account);
                }
                case 1025: {
                    List<String> segments = uri.getPathSegments();
                    return RelatedNotesQuery.queryRelatedNotes(context, segments.get(1), segments.get(2), projection, selection, selectionArgs, sortOrder, db, account);
                }
                case 1026:
                    return queryAllAccountNotes(db, projection, selection, selectionArgs, sortOrder, limit, offset);
                // Notes of one content class from path segment 2, with the class filter added to
                // any caller selection. If ContentClass reports that the class is a note, query is
                // called again with the personal notes URI; otherwise personal and linked notes
                // are unioned by queryAllAccountNotes.
                case 1027: {
                    String contentClass = pathSegments.get(2);
                    String classFilter = "content_class=" + DatabaseUtils.sqlEscapeString(contentClass);
                    String classSelection = selection != null ? selection + " AND " + classFilter : classFilter;
                    if (ContentClass.parse(contentClass).isNote()) {
                        return query(ProviderContract.NoteUris.PERSONAL_NOTES_URI, projection, classSelection, selectionArgs, sortOrder);
                    }
                    return queryAllAccountNotes(db, projection, classSelection, selectionArgs, sortOrder, limit, offset);
                }
                case 1028:
                    // Distinct personal notes through SQLiteDatabase.query, which binds
                    // selectionArgs and applies the limit parameter.
                    return db.query(true, "notes", projection, selection, selectionArgs, null, null, sortOrder, limit);
                case 1029:
                    // Distinct linked notes joined to their notebooks. buildQueryString assembles
                    // the SQL text and rawQuery binds selectionArgs.
                    return db.rawQuery(SQLiteQueryBuilder.buildQueryString(true, "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid", projection, selection, null, null, sortOrder, limit), selectionArgs);
                case 1030:
                    // Active, unrestricted personal notes that are not in inactive co_space
                    // entries or spaces.
                    sqb.appendWhere("notes.is_active=1 AND ");
                    sqb.appendWhere("notes.note_restrictions=0 ");
                    sqb.appendWhere(" AND " + EXCLUDE_VELVITRA_NOTES_FILTER);
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 1031:
                    // One personal note by the guid in path segment 2 that is either inactive or
                    // listed in co_space_note. The parenthesis opened in the second clause is
                    // closed by the third, which keeps the OR grouped.
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + " AND ");
                    sqb.appendWhere("(notes.is_active=0");
                    sqb.appendWhere(" OR " + VELVITRA_NOTES_FILTER + ")");
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 2000:
                    // Notebooks with the caller's selection. No flag is set, so the projection is
                    // not rewritten.
                    sqb.setTables("notebooks");
                    break;
                case 2001:
                    // One notebook by guid.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("notebooks");
                    break;
                case 2002:
                    // Notebook list with active note counts. The projection is fixed, so the
                    // caller passes only sortOrder, which is appended as text. The LEFT JOIN keeps
                    // notebooks without notes: their single NULL row falls to ELSE 0, giving a
                    // count of 0.
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + sortOrder, null);
                case 2003:
                    // Active, unrestricted notes of one notebook.
                    sqb.appendWhere("notes.notebook_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.appendWhere(" AND notes.is_active='1'");
                    sqb.appendWhere(" AND notes.note_restrictions=0");
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 2004:
                    // Per-notebook storage. total_size adds the content length of active notes to
                    // their resources' lengths, and size counts only the cached parts. Each half
                    // is grouped by notebook and the outer query adds the halves. Example: content
                    // 100, cached, plus a 50-byte resource that is not cached gives total_size 150
                    // and size 100.
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size)" + " AS total_size, " + "sum(size)" + " AS size, " + "notebook_guid" + " AS guid " + "FROM (" + "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 GROUP BY notebook_guid" + " UNION ALL " + "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 GROUP BY notebook_guid) a1 GROUP BY " + "notebook_guid", null);
                case 2005:
                    // Count of non-deleted notebooks.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);
                case 2006:
                    // The three notebooks whose newest note was updated most recently;
                    // MAX(updated) gives each notebook's latest update.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3", null);
                case 2007: {
                    // Up to three remote notebooks most recently edited by this user outside the
                    // user's business. Business users exclude their own business id; other users
                    // get only notebooks with no business id. The user id is bound to the single
                    // placeholder.
                    String sql = "SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND (";
                    if (user.isBusinessUser()) {
                        sql = sql + "business_id IS NULL" + " OR business_id != " + user.getBusinessId();
                    } else {
                        sql = sql + "business_id IS NULL";
                    }
                    return db.rawQuery(sql + ") GROUP BY " + "remote_notebooks" + "." + "guid" + " ORDER BY " + "updated" + " DESC LIMIT 3", new String[]{"" + user.getUserId()});
                }
                case 2008:
                    // Same ranking inside the user's business, with the user id and business id
                    // bound.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3", new String[]{"" + user.getUserId(), "" + user.getBusinessId()});
                case 3000:
                    // Personal tags with the caller's selection.
                    sqb.setTables("tags_table");
                    break;
                case 3001:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("tags_table");
                    break;
                // Tag list with active note counts. Only selection is allowed, and it is written
                // after WHERE. sortOrder is appended after ORDER BY, so it must be non-null.
                case 3002: {
                    if (!(selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    String binClause = "";
                    if (selection != null && !TextUtils.isEmpty(selection)) {
                        binClause = " WHERE " + selection;
                    }
                    String sql = "SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid" + binClause + " GROUP BY " + "tags_table" + "." + "guid" + " ORDER BY " + sortOrder;
                    Cursor c = db.rawQuery(sql, null);
                    return c;
                }
                case 3003:
                    // Active personal notes with one tag, further limited by the co_space owner
                    // filter for the signed-in account.
                    sqb.appendWhere(notesFilterByTag(pathSegments.get(1)));
                    sqb.appendWhere(" AND notes.is_active='1'");
                    sqb.appendWhere(" AND " + String.format(NOT_OWNED_VELVITRA_FILTER, Integer.valueOf(AppComponents.accountManager().getAccount().getAccountId())));
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 3004:
                    // Active personal notes with no further filter.
                    sqb.appendWhere("is_active='1'");
                    sqb.setTables("notes");
                    newGuidProjection = true;
                    break;
                case 3005:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);
                case 3006:
                    // Active linked notes. isLinked makes the projection resolve against
                    // linked_notes.
                    sqb.appendWhere("is_active='1'");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 3007:
                    sqb.setTables("smart_tags_table");
                    break;
                case 3008:
                // Reminder lists: personal notes for 3008, business linked notes for 3009. The
                // stored reminder sort criteria and the show-upcoming and show-completed
                // preferences shape them. Sorting by notebook gives one grouped query. Any other
                // criterion gives two queries merged: reminders with a due date, sorted by due
                // date, then reminders without one.
                case 3009: {
                    if (sortOrder != null && selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    boolean includeLinked = uriCodeMatch == 3009;
                    SharedPreferences prefs = AppPreferences2.getAppPreferences(context);
                    NoteListCursor.SortCriteria byNotebook = NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK;
                    NoteListCursor.SortCriteria sortCriteria2 = NoteListCursor.SortCriteria.load("NoteListFragmentREMINDER", byNotebook);
                    boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(new Date());
                    // Fields 11, 12 and 13 of java.util.Calendar are HOUR_OF_DAY, MINUTE and
                    // SECOND, so dueTodayStart is today at 00:00:00 local time. Completed
                    // reminders are shown only if completed at or after that moment.
                    c2.set(11, 0);
                    c2.set(12, 0);
                    c2.set(13, 0);
                    long dueTodayStart = c2.getTimeInMillis();
                    long dueTodayEnd = 0;
                    // With upcoming reminders hidden, 23:59:59 today bounds the due date;
                    // otherwise dueTodayEnd stays 0 and no SQL uses it.
                    if (!showUpcoming) {
                        c2.set(11, 23);
                        c2.set(12, 59);
                        c2.set(13, 59);
                        dueTodayEnd = c2.getTimeInMillis();
                    }
                    // Qualified column names are chosen once, so both query shapes below can be
                    // written for either table.
                    String IS_ACTIVE = includeLinked ? "linked_notes.is_active" : "notes.is_active";
                    String REMINDER_COMPLETED_DATE = includeLinked ? "linked_notes.task_complete_date" : "notes.task_complete_date";
                    String REMINDER_DATE = includeLinked ? "linked_notes.task_date" : "notes.task_date";
                    String RESTRICTIONS = includeLinked ? "linked_notes.note_restrictions" : "notes.note_restrictions";
                    String TITLE = includeLinked ? "linked_notes.title" : "notes.title";
                    String GUID = includeLinked ? "linked_notes.guid" : "notes.guid";
                    String NOTEBOOK = includeLinked ? "remote_notebooks.share_name" : "notebooks.name";
                    String REMINDER_DUE_DATE = includeLinked ? "linked_notes.task_due_date" : "notes.task_due_date";
                    // Projection entries are qualified in place with the note table before use;
                    // entries that already contain a dot are kept.
                    prefixColumns(projection, includeLinked ? "linked_notes" : "notes");
                    List<String> args = new ArrayList<>();
                    StringBuilder selectionBuilder;
                    // Group-by-notebook path. Each value is added to args at the point its
                    // placeholder is written, so the array order matches the SQL order, which
                    // rawQuery binding needs.
                    if (sortCriteria2 == byNotebook) {
                        StringBuilder query = new StringBuilder();
                        String TABLES = includeLinked ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid" : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        selectionBuilder = new StringBuilder();
                        if (projection == null) {
                            selectionBuilder.append("*");
                        } else {
                            for (int i = 0; i < projection.length; i++) {
                                selectionBuilder.append(projection[i]);
                                if (i < projection.length - 1) {
                                    selectionBuilder.append(",");
                                }
                            }
                        }
                        String outputCols = selectionBuilder.toString();
                        query.append("SELECT ").append(outputCols);
                        query.append(" FROM ").append(TABLES);
                        // The double opening parenthesis wraps the completion test and the whole
                        // reminder block. The inner one closes before the reminder-date test; the
                        // outer one closes after the due-date test or through the lone closing
                        // parenthesis. Example, both preferences on, personal: notes.is_active=1
                        // AND ((notes.task_complete_date IS NULL OR notes.task_complete_date >= ?)
                        // AND notes.task_date IS NOT NULL AND notes.note_restrictions=?) with args
                        // {dueTodayStart, 0}.
                        query.append(" WHERE ").append(IS_ACTIVE).append("=1 AND ");
                        if (!showCompleted) {
                            query.append("((").append(REMINDER_COMPLETED_DATE).append(" IS NULL");
                        } else {
                            query.append("((").append(REMINDER_COMPLETED_DATE).append(" IS NULL OR ").append(REMINDER_COMPLETED_DATE);
                            query.append(" >= ?");
                            args.add(String.valueOf(dueTodayStart));
                        }
                        query.append(") AND ").append(REMINDER_DATE).append(" IS NOT NULL");
                        if (!includeLinked) {
                            query.append(" AND ").append(RESTRICTIONS).append("=?");
                            args.add(String.valueOf(0));
                        }
                        if (includeLinked) {
                            // Linked reminders are limited to the user's business; personal ones
                            // are limited by the restriction test above.
                            query.append(" AND ").append("remote_notebooks.business_id").append("=?");
                            args.add(String.valueOf(user.getBusinessId()));
                        }
                        if (!showUpcoming) {
                            query.append(" AND (").append(REMINDER_DUE_DATE).append(" IS NULL OR ").append(REMINDER_DUE_DATE);
                            query.append(" <= ? ))");
                            args.add(String.valueOf(dueTodayEnd));
                        } else {
                            query.append(")");
                        }
                        // GROUP BY guid keeps one row per note. Ordering is by notebook name
                        // ignoring case, then newest reminder first, then title, using the
                        // LOCALIZED collation.
                        query.append(" GROUP BY ").append(GUID).append(" ORDER BY UPPER(").append(NOTEBOOK);
                        query.append(") COLLATE LOCALIZED ASC,").append(REMINDER_DATE).append(" DESC , UPPER (").append(TITLE);
                        query.append(") COLLATE LOCALIZED ASC");
                        String sql = query.toString();
                        String[] nullSelArgs = new String[args.size()];
                        args.toArray(nullSelArgs);
                        return db.rawQuery(sql, nullSelArgs);
                    }
                    // Other sort criteria: both halves are read by calling query again with a
                    // notes URI for the chosen table, passing the selection, arguments and sort
                    // order through that branch.
                    Uri targetUri = includeLinked ? ProviderContract.LinkedNotesUris.ALL_ACTIVE_BUSINESS_NOTES_URI : ProviderContract.NoteUris.NOTES_URI;
                    selectionBuilder = new StringBuilder();
                    // Due-dated reminders. Placeholders are filled in the order written: 0 for the
                    // restriction on personal notes, then dueTodayStart when completed reminders
                    // are shown, then dueTodayEnd when upcoming ones are hidden.
                    selectionBuilder.append(REMINDER_DUE_DATE);
                    selectionBuilder.append(" IS NOT NULL AND (");
                    selectionBuilder.append(REMINDER_COMPLETED_DATE);
                    selectionBuilder.append(" IS NULL");
                    if (!includeLinked) {
                        selectionBuilder.append(" AND ");
                        selectionBuilder.append(RESTRICTIONS);
                        selectionBuilder.append("=?");
                        args.add(String.valueOf(0));
                    }
                    if (!showCompleted) {
                        selectionBuilder.append(")");
                    } else {
                        selectionBuilder.append(" OR ").append(REMINDER_COMPLETED_DATE).append(" >= ? )");
                        args.add(String.valueOf(dueTodayStart));
                    }
                    if (!showUpcoming) {
                        selectionBuilder.append(" AND ").append(REMINDER_DUE_DATE).append(" <= ? ");
                        args.add(String.valueOf(dueTodayEnd));
                    }
                    String dateSelection = selectionBuilder.toString();
                    String[] dateSelArgs = new String[args.size()];
                    args.toArray(dateSelArgs);
                    Cursor dateSortedCursor = null;
                    Cursor dueSortedCursor = null;
                    try {
                        // Sorted by due date soonest first, then newest reminder date, then title.
                        dueSortedCursor = query(targetUri, projection, dateSelection, dateSelArgs, REMINDER_DUE_DATE + " ASC , " + REMINDER_DATE +
                                " DESC, UPPER (" + TITLE + ") COLLATE LOCALIZED ASC");
                        // The builder and args are reset for the second query: reminders with no
                        // due date but with a reminder date, under the same completion rule.
                        selectionBuilder.setLength(0);
                        args.clear();
                        selectionBuilder.append(REMINDER_DUE_DATE).append(" IS NULL AND ");
                        selectionBuilder.append("(").append(REMINDER_COMPLETED_DATE).append(" IS NULL ");
                        if (!showCompleted) {
                            selectionBuilder.append("");
                        } else {
                            selectionBuilder.append("OR ").append(REMINDER_COMPLETED_DATE).append(" >= ?");
                            args.add(String.valueOf(dueTodayStart));
                        }
                        selectionBuilder.append(") AND ").append(REMINDER_DATE).append(" IS NOT NULL ");
                        dateSelection = selectionBuilder.toString();
                        dateSelArgs = new String[args.size()];
                        args.toArray(dateSelArgs);
                        dateSortedCursor = query(targetUri, projection, dateSelection, dateSelArgs, REMINDER_DATE + " DESC, UPPER (" + TITLE + ") COLLATE LOCALIZED ASC");
                        Cursor[] cursors = new Cursor[]{dueSortedCursor, dateSortedCursor};
                        // MergeCursor presents the due-dated rows first and the undated rows after
                        // them, as one cursor over both.
                        return new MergeCursor(cursors);
                    } catch (Throwable th) {
                        if (dueSortedCursor != null) {
                            dueSortedCursor.close();
                        }
                        if (dateSortedCursor != null) {
                            dateSortedCursor.close();
                        }
                        throw new RuntimeException(th);
                    }
                }
                case 4000:
                    // Saved searches with the caller's selection; 4001 narrows to one guid.
                    sqb.setTables("saved_searches");
                    break;
                case 4001:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("saved_searches");
                    break;
                case 5000:
                    // All personal resources, with _display_name and _size mapped to filename and
                    // length.
                    mapFileColumns(projection, false);
                    sqb.setTables("resources");
                    break;
                case 5001:
                case 5005:
                    // One resource by guid. The path guid goes through resolveGuid with the
                    // account and 0, then String.valueOf and quoting.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(EvernoteService.resolveGuid(this.account, pathSegments.get(1), 0))));
                    mapFileColumns(projection, false);
                    sqb.setTables("resources");
                    break;
                case 5002:
                    return getThumbnailCursor(context, pathSegments.get(1), true, account);
                case 5006:
                    // Resource application data with the caller's selection.
                    sqb.setTables("resource_app_data");
                    break;
                case 5007:
                    return getThumbnailCursor(context, pathSegments.get(1), false, account);
                case 6000:
                    // Error log rows with the caller's selection.
                    sqb.setTables("error_log_table");
                    break;
                case 7000:
                case 7001: {
                    // Search in personal notes (7000) or in everything (7001). The trimmed query
                    // is inserted into search_history with is_business 0 and the current time
                    // before the search runs, so every request writes a history row.
                    String searchQuery = pathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(0));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, values);
                    if (uriCodeMatch == 7000) {
                        // 7000 goes to store.search with sort_criteria; 7001 goes to searchAll,
                        // which also takes offset.
                        return store.search(context, searchQuery, projection, selection, selectionArgs, sortOrder, limit, db, groupBy, sortCriteria);
                    }
                    return store.searchAll(context, searchQuery, projection, selection, selectionArgs, sortOrder, groupBy, limit, db, offset);
                }
                case 8000:
                    // Snippet rows with the caller's selection.
                    sqb.setTables("snippets_table");
                    break;
                case 8002: {
                    // Snippet-joined personal notes without resources, assembled the same way as
                    // the resources variant.
                    StringBuilder sb2 = new StringBuilder();
                    String columns;
                    if (projection != null && projection.length > 0) {
                        boolean appendDelim = false;
                        for (String column : projection) {
                            if (appendDelim) {
                                sb2.append(", ");
                            } else {
                                appendDelim = true;
                            }
                            sb2.append(column);
                        }
                        columns = sb2.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(NOTES_SQL_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(NOTES_SQL_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 8003: {
                    // Linked counterpart built from LINKED_NOTES_SQL_FORMAT.
                    StringBuilder sb3 = new StringBuilder();
                    String columns;
                    if (projection != null && projection.length > 0) {
                        boolean appendDelim2 = false;
                        for (String column2 : projection) {
                            if (appendDelim2) {
                                sb3.append(", ");
                            } else {
                                appendDelim2 = true;
                            }
                            sb3.append(column2);
                        }
                        columns = sb3.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(LINKED_NOTES_SQL_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(LINKED_NOTES_SQL_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 9000:
                    // Note-tag links with the caller's selection.
                    sqb.setTables("note_tag");
                    break;
                case 10000:
                    LOG.info("Inside SEARCH_SUGGESTIONS..");
                    // Suggestions take a term from segment 1 and two optional filters from
                    // segments 2 and 3. Fewer segments drop the filters, and a path with only one
                    // segment passes a null term.
                    if (pathSegments.size() > 3) {
                        // "XYZ" marks an absent filter segment
                        String firstFilter = pathSegments.get(2);
                        if (firstFilter.equalsIgnoreCase("XYZ")) {
                            firstFilter = null;
                        }
                        String secondFilter = pathSegments.get(3);
                        if (secondFilter.equalsIgnoreCase("XYZ")) {
                            secondFilter = null;
                        }
                        return store.querySearchSuggestions(pathSegments.get(1), firstFilter, secondFilter, false, db);
                    }
                    if (pathSegments.size() > 1) {
                        return store.querySearchSuggestions(pathSegments.get(1), null, null, false, db);
                    }
                    return store.querySearchSuggestions(null, null, null, false, db);
                case 10001:
                    // Raw search history, definitions and results tables, filtered by the caller's
                    // selection.
                    sqb.setTables("search_history");
                    break;
                case 10002:
                    sqb.setTables("search_definitions");
                    break;
                case 10003:
                    sqb.setTables("search_results");
                    break;
                case 10005:
                    // Linked suggestions by term, with an optional second path value.
                    if (pathSegments.size() > 2) {
                        return store.querySearchSuggestionsLinked(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return store.querySearchSuggestionsLinked(pathSegments.get(1), null, db);
                case 10006:
                    // Recent searches; the flag is false here and true for 10015.
                    return store.queryRecentSearches(db, false);
                case 10007:
                    return store.querySavedSearchesFiltered(db, selection, selectionArgs);
                case 10008:
                    // Context search by tag needs two path values; with fewer, the branch returns
                    // null.
                    if (pathSegments.size() > 2) {
                        return store.queryContextSearchTag(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return null;
                case 10009:
                    return pathSegments.size() > 2 ? store.queryContextSearchNotebook(pathSegments.get(1), pathSegments.get(2), db) : null;
                case 10010:
                    // All-notes suggestions. Segments 2 and 3 give location and country, with XYZ
                    // meaning none and the country trimmed. The term in segment 1 is trimmed only
                    // when no filters follow.
                    if (pathSegments.size() > 3) {
                        String location = pathSegments.get(2);
                        if (location.equalsIgnoreCase("XYZ")) {
                            location = null;
                        }
                        String country = pathSegments.get(3);
                        if (country.equalsIgnoreCase("XYZ")) {
                            country = null;
                        } else {
                            country = country.trim();
                        }
                        return store.querySearchSuggestionsAll(pathSegments.get(1), location, country, db);
                    }
                    if (pathSegments.size() > 1) {
                        return store.querySearchSuggestionsAll(pathSegments.get(1).trim(), null, null, db);
                    }
                    return store.querySearchSuggestionsAll(null, null, null, db);
                case 10011:
                    return pathSegments.size() > 2 ? store.queryContextSearchBusinessNotebook(pathSegments.get(1), pathSegments.get(2), db) : null;
                case 10012:
                    return pathSegments.size() > 2 ? store.queryContextSearchBusinessTag(pathSegments.get(1), pathSegments.get(2), db) : null;
                case 10013:
                    // Business suggestions take the trimmed term and the same XYZ-or-value
                    // filters; with three or fewer segments everything passed is null.
                    if (pathSegments.size() > 3) {
                        String term = pathSegments.get(1).trim();
                        String location = pathSegments.get(2);
                        String country = pathSegments.get(3);
                        String locationFilter = location.equalsIgnoreCase("XYZ") ? null : location;
                        String countryFilter = country.equalsIgnoreCase("XYZ") ? null : country.trim();
                        return store.querySearchSuggestionsBusiness(term, locationFilter, countryFilter, db);
                    }
                    return store.querySearchSuggestionsBusiness(null, null, null, db);
                case 10014:
                    return store.querySavedSearches(db);
                case 10015:
                    return store.queryRecentSearches(db, true);
                case 11000:
                    // Guid replacement rows, as read by findNewGuid.
                    sqb.setTables("guid_updates");
                    break;
                case 12000: {
                    // Active personal notes in the non-deleted notebooks of one stack, from path
                    // segment 2.
                    String stack = pathSegments.get(2);
                    String stackFilter = "is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack=" + DatabaseUtils.sqlEscapeString(stack) + " AND " + "deleted" + " = 0)";
                    sqb.setTables("notes");
                    sqb.appendWhere(stackFilter);
                    newGuidProjection = true;
                    break;
                }
                case 13000:
                    // Remote notebooks. newNotebookProjection sends the projection through
                    // resolveNotebookColumns with isLinked set.
                    sqb.setTables("remote_notebooks");
                    newNotebookProjection = true;
                    isLinked = true;
                    break;
                case 13001:
                case 13030: {
                    // Per-linked-notebook storage, the same calculation as the personal one but
                    // with linked_resources matched on both note guid and linked notebook guid,
                    // then joined to remote_notebooks. For 13030, the WHERE text comes from
                    // selectionFor with the user and the last path segment; Boolean.valueOf is
                    // true only for the text true, in any case.
                    String where = uriCodeMatch == 13030 ? this.queryHelper.selectionFor(this.user, Boolean.valueOf(uri.getLastPathSegment())) : "";
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.linked_notebook_guid) a1  LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid WHERE "
                            + where + " GROUP BY " + "linked_notebook_guid", null);
                }
                case 13002:
                    // One remote notebook by guid.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("remote_notebooks");
                    newNotebookProjection = true;
                    isLinked = true;
                    break;
                case 13003:
                    // Active linked notes of one linked notebook.
                    sqb.appendWhere("linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.appendWhere(" AND linked_notes.is_active='1'");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 13004:
                case 13029: {
                    // Active linked note count per remote notebook, grouped by notebook guid.
                    // 13029 adds a WHERE from selectionFor with the boolean last segment.
                    String where = uriCodeMatch == 13029 ? " WHERE " + this.queryHelper.selectionFor(this.user, Boolean.valueOf(uri.getLastPathSegment()).booleanValue()) : "";
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid" + where + " GROUP BY " + "remote_notebooks" + "." + "guid", null);
                }
                case 13006:
                    // No break: after adding the guid filter, this case falls through into 13005,
                    // which adds the active test and the table. So 13006 returns one active linked
                    // note and 13005 all active linked notes.
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " AND ");
                case 13005:
                    sqb.appendWhere("linked_notes.is_active=1");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 13012:
                    // Linked notes with no filter and no projection rewriting.
                    sqb.setTables("linked_notes");
                    break;
                case 13013:
                    // One linked note by guid, whatever its is_active value.
                    sqb.setTables("linked_notes");
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 13015:
                    return getThumbnailCursor(context, pathSegments.get(1), true, account);
                case 13016:
                    // Linked resources of one note.
                    sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("linked_resources");
                    break;
                case 13017: {
                    // Linked counterpart of the single-resource read, by note guid and lower-case
                    // hex hash.
                    mapFileColumns(projection, true);
                    List<String> pathSegs2 = uri.getPathSegments();
                    if (!(pathSegs2 == null || pathSegs2.size() <= 2)) {
                        sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegs2.get(1)) + " AND lower(hex(" + "hash" + ")) = " + DatabaseUtils.sqlEscapeString(pathSegs2.get(3)));
                    }
                    sqb.setTables("linked_resources");
                    break;
                }
                case 13018:
                    // Linked tags with the caller's selection; 13019 narrows to one guid.
                    sqb.setTables("linked_tags_table");
                    break;
                case 13019:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("linked_tags_table");
                    break;
                case 13020:
                    sqb.setTables("linked_notes");
                    // Inactive linked notes.
                    sqb.appendWhere("is_active=0");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 13021:
                    // Thumbnail state of a linked note, from queryThumbnail.
                    return queryThumbnail(db, uri, projection, selection, selectionArgs, true);
                case 13022: {
                    // Linked notes with resources, built from LINKED_NOTES_RESOURCES_SQL_FORMAT in
                    // the same way.
                    StringBuilder sb4 = new StringBuilder();
                    String columns;
                    if (projection != null && projection.length > 0) {
                        boolean appendDelim3 = false;
                        for (String column3 : projection) {
                            if (appendDelim3) {
                                sb4.append(", ");
                            } else {
                                appendDelim3 = true;
                            }
                            sb4.append(column3);
                        }
                        columns = sb4.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(LINKED_NOTES_RESOURCES_SQL_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(LINKED_NOTES_RESOURCES_SQL_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 13023:
                    // Linked note attribute map data with the caller's selection.
                    sqb.setTables("linked_note_attribs_map_data");
                    break;
                case 13024:
                    // Count of remote notebooks.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);
                case 13026:
                    return queryContent(uri, projection, selection, selectionArgs, true);
                case 13027:
                    // Active linked note count over the notebook join. Any selection is written in
                    // unbound, as in the personal count.
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1", null);
                case 13028:
                    // applyFilter merges the remote notebook filter from selectionFor with the
                    // caller's selection, and the result replaces selection for the shared build.
                    selection = this.queryHelper.applyFilter(this.queryHelper.selectionFor(this.user, Boolean.valueOf(uri.getLastPathSegment())), selection);
                    sqb.setTables("remote_notebooks");
                    newNotebookProjection = true;
                    isLinked = true;
                    break;
                case 13031:
                    // Active linked notes.
                    sqb.setTables("linked_notes");
                    sqb.appendWhere("linked_notes.is_active=1");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 13032:
                    // Every linked note of the user's business, joined to its notebook; the
                    // business id is written in as a number.
                    sqb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    sqb.appendWhere("remote_notebooks.business_id=" + user.getBusinessId());
                    break;
                case 13033: {
                    // Linked tag list with active note counts. The subquery groups
                    // linked_tags_table by guid, so each tag appears once even when stored under
                    // several notebooks, and t.guid IS NOT NULL drops links with no tag row. An
                    // optional selection is written in before that test, and sortOrder is appended
                    // after ORDER BY.
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    String sql2 = "SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid";
                    String selection2 = selection != null && !TextUtils.isEmpty(selection) ? " WHERE " + selection + " AND " : " WHERE ";
                    sql2 = sql2 + selection2 + "t.guid IS NOT NULL";
                    return db.rawQuery(sql2 + " GROUP BY " + "linked_note_tag" + "." + "tag_guid" + " ORDER BY " + sortOrder, null);
                }
                case 13034:
                    // Linked tags whose linked_notebook_guid equals the business id and whose
                    // id_type is 1; 17002 uses the same pair of conditions.
                    sqb.setTables("linked_tags_table");
                    sqb.appendWhere("linked_notebook_guid='" + user.getBusinessId() + "'");
                    sqb.appendWhere(" AND id_type=1");
                    break;
                case 13035:
                    // Linked tags with their notebook's guid and business id; the selection is
                    // written in and selectionArgs are bound.
                    return db.rawQuery("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid "
                            + (!TextUtils.isEmpty(selection) ? " WHERE " + selection : ""), selectionArgs);
                case 13036:
                    // Linked notes joined to their notebooks through a WHERE condition over a
                    // two-table FROM.
                    sqb.setTables("linked_notes,remote_notebooks");
                    sqb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;
                case 13037:
                    // Count of remote notebooks matching selectionFor for the boolean last
                    // segment.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + this.queryHelper.selectionFor(this.user, Boolean.valueOf(uri.getLastPathSegment()).booleanValue()), null);
                case 13038:
                    // Count of linked tags.
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);
                case 13039: {
                    // Active linked notes whose remote notebook belongs to the stack in path
                    // segment 2.
                    String stack = pathSegments.get(2);
                    String stackFilter = "is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack=" + DatabaseUtils.sqlEscapeString(stack) + ")";
                    sqb.setTables("linked_notes");
                    sqb.appendWhere(stackFilter);
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                }
                case 14000:
                    // All linked resources, with the file columns mapped.
                    mapFileColumns(projection, true);
                    sqb.setTables("linked_resources");
                    break;
                case 14001:
                case 14003:
                    // One linked resource by guid, resolved and quoted as in the personal case.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(EvernoteService.resolveGuid(this.account, pathSegments.get(1), 0))));
                    mapFileColumns(projection, true);
                    sqb.setTables("linked_resources");
                    break;
                case 14002:
                    return getThumbnailCursor(context, pathSegments.get(1), true, account);
                case 14005:
                    // Linked resource application data with the caller's selection.
                    sqb.setTables("linked_resource_app_data");
                    break;
                case 14007:
                    return getThumbnailCursor(context, pathSegments.get(1), true, account);
                case 15000:
                    // Linked note-tag links with the caller's selection.
                    sqb.setTables("linked_note_tag");
                    break;
                case 16001:
                    // Tags of one linked note.
                    sqb.appendWhere(linkedTagFilterForNote(pathSegments.get(1)));
                    sqb.setTables("linked_tags_table");
                    break;
                case 16002:
                    // Active linked notes with one tag.
                    sqb.appendWhere(linkedNotesFilterByTag(pathSegments.get(1)));
                    sqb.appendWhere(" AND linked_notes.is_active='1'");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 16003: {
                    // Search inside one linked notebook. The query is recorded in
                    // linked_search_history with replace, then blockingGet waits for the search
                    // helper's result on the calling thread and casts it to a Cursor.
                    String linkedNotebookGuid = pathSegments.get(1);
                    String searchQuery = pathSegments.get(2).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                    db.replace("linked_search_history", null, values);
                    return (Cursor) store.searchInLinkedNotebook(context, searchQuery, projection, selection, selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, db).blockingGet();
                }
                case 16004: {
                    // Storage of one personal notebook from path segment 2; the guid is bound
                    // twice, once per half of the union.
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String notebookGuid = pathSegments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid", new String[]{notebookGuid, notebookGuid});
                }
                case 16005: {
                    // Linked counterpart for one linked notebook, bound the same way.
                    if (!(selection == null && selectionArgs == null && projection == null)) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String notebookGuid = pathSegments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid", new String[]{notebookGuid, notebookGuid});
                }
                case 16007: {
                    // Business search: recorded in search_history with is_business 1 through
                    // replace, then run by searchInBusiness with limit and offset.
                    String searchQuery = pathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(1));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.replace("search_history", null, values);
                    return store.searchInBusiness(context, searchQuery, projection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);
                }
                case 16008:
                    // One inactive linked note by the guid in path segment 2.
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + " AND ");
                    sqb.appendWhere("linked_notes.is_active=0");
                    sqb.setTables("linked_notes");
                    newGuidProjection = true;
                    isLinked = true;
                    break;
                case 17000:
                    // Existence check. UNION removes duplicates, so the result is one row of 1 if
                    // any of the six tables has a row, and no rows if all six are empty.
                    return db.rawQuery("SELECT 1 FROM notes UNION SELECT 1 FROM resources UNION SELECT 1 FROM tags_table UNION SELECT 1 FROM saved_searches UNION SELECT 1 FROM notebooks UNION SELECT 1 FROM remote_notebooks", null);
                case 17001: {
                    // Same check for one linked notebook, with its guid bound three times. The
                    // linked_notes test uses notebook_guid; the other two use
                    // linked_notebook_guid.
                    String notebookGuid = pathSegments.get(1);
                    return db.rawQuery("SELECT 1 FROM linked_notes WHERE notebook_guid=? UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?", new String[]{notebookGuid, notebookGuid, notebookGuid});
                }
                case 17002: {
                    // Same check for the user's business: linked notes and resources by their
                    // notebook's business id, plus business tags matched by id_type 1 and
                    // linked_notebook_guid equal to the business id.
                    String businessId = String.valueOf(user.getBusinessId());
                    return db.rawQuery("SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?" + " UNION " + "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?" + " UNION " + "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?", new String[]{businessId, businessId, String.valueOf(1), businessId});
                }
                case 18000:
                    // usn_state, sync_errors, search_index and the two shortcut tables below are
                    // read as plain tables with the caller's selection.
                    sqb.setTables("usn_state");
                    break;
                case 18001:
                    sqb.setTables("sync_errors");
                    break;
                case 19000:
                    sqb.setTables("search_index");
                    break;
                case 21001:
                    sqb.setTables("shortcuts");
                    break;
                case 21002:
                    sqb.setTables("shortcuts_log");
                    break;
                case 21003:
                    // Remote notebooks with sync_mode 0 that a shortcut references by notebook
                    // guid, by the shortcut's linked notebook guid, or by stack.
                    return db.rawQuery(new StringBuilder("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='").append(ItemType.STACK.getValue()).append("')) AND ").append("sync_mode").append("=0").toString(), null);
                case 21004: {
                    // Shortcut list that joins each shortcut to its target's title and usn. UNION
                    // pairs columns by position and drops duplicate rows, so both SELECTs below
                    // must keep the same column count and order.
                    String note = ItemType.NOTE.getValue();
                    String notebook = ItemType.NOTEBOOK.getValue();
                    String stack = ItemType.STACK.getValue();
                    String tag = ItemType.TAG.getValue();
                    String savedSearch = ItemType.SAVED_SEARCH.getValue();
                    // Personal half, only for shortcuts with no linked_notebook_guid. The sync
                    // mode and permission columns are -1, the flag column is 0, and share name and
                    // notebook guid are null. Saved searches carry the business id when the
                    // account is premium or business, otherwise -1. A shortcut whose target row is
                    // missing gets a null title and is dropped.
                    String personalShortcuts = "SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='" + note
                            + "') THEN notes.title WHEN (shortcut_type='" + notebook + "' OR shortcut_type='" + stack
                            + "') THEN notebooks.name WHEN shortcut_type='" + tag + "' THEN tags_table.name WHEN shortcut_type='" + savedSearch
                            + "' THEN saved_searches.name ELSE shortcuts.shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='" + savedSearch
                            + "') THEN " + String.valueOf(this.account.isPremiumOrBusiness() ? this.account.getInfo().getBusinessId() : -1)
                            + " ELSE -1 END AS business_id, 0, null, null, saved_searches.query, CASE WHEN (shortcut_type='" + note
                            + "') THEN notes.usn WHEN (shortcut_type='" + notebook + "' OR shortcut_type='" + stack
                            + "') THEN notebooks.usn WHEN shortcut_type='" + tag + "' THEN tags_table.usn WHEN shortcut_type='" + savedSearch
                            + "' THEN saved_searches.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='" + note
                            + "') THEN notes.note_restrictions ELSE 0 END AS permissions, notes.source FROM shortcuts LEFT JOIN notes ON (shortcuts.shortcut_type='" + note
                            + "' AND shortcuts.identifier=notes.guid) LEFT JOIN notebooks ON ((notebooks.deleted= 0 AND shortcuts.shortcut_type='" + notebook
                            + "' AND shortcuts.identifier=notebooks.guid) OR (notebooks.deleted= 0 AND shortcuts.shortcut_type='" + stack
                            + "' AND shortcuts.identifier=notebooks.stack)) LEFT JOIN tags_table ON (shortcuts.shortcut_type='" + tag
                            + "' AND shortcuts.identifier=tags_table.guid) LEFT JOIN saved_searches ON (shortcuts.shortcut_type='" + savedSearch
                            + "' AND shortcuts.identifier=saved_searches.guid) WHERE shortcuts.linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL";
                    // Linked half. The notebook join matches by notebook guid, stack, the note's
                    // linked notebook, or the shortcut's linked notebook guid. Tags come from a
                    // subquery with one row per guid; saved searches and the trash types are
                    // excluded. Permissions come from NotebookCursorLoader.permissionsColumn, and
                    // the flag column is 1.
                    String linkedShortcuts = " UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='" + note
                            + "') THEN linked_notes.title WHEN (shortcut_type='" + notebook + "' OR shortcut_type='" + stack
                            + "') THEN remote_notebooks.share_name WHEN shortcut_type='" + tag
                            + "' THEN linked_tags_table.name ELSE shortcuts.shortcut_type END AS shortcut_title, remote_notebooks.sync_mode,"
                            + NotebookCursorLoader.permissionsColumn("remote_notebooks") + " AS permissions,CASE WHEN (shortcut_type='" + tag
                            + "') THEN linked_tags_table.linked_notebook_guid ELSE remote_notebooks.business_id END AS business_id , 1, remote_notebooks.share_name, remote_notebooks.notebook_guid, null, CASE WHEN (shortcut_type='" + note
                            + "') THEN linked_notes.usn WHEN (shortcut_type='" + notebook + "' OR shortcut_type='" + stack
                            + "') THEN remote_notebooks.linked_update_count WHEN shortcut_type='" + tag
                            + "' THEN linked_tags_table.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='" + note
                            + "') THEN linked_notes.note_restrictions ELSE 0 END AS permissions, linked_notes.source FROM shortcuts LEFT JOIN linked_notes ON (shortcuts.shortcut_type='" + note
                            + "' AND shortcuts.identifier=linked_notes.guid) LEFT JOIN remote_notebooks ON ((shortcuts.shortcut_type='" + notebook
                            + "' AND shortcuts.identifier=remote_notebooks.notebook_guid) OR (shortcuts.shortcut_type='" + stack
                            + "' AND shortcuts.identifier = remote_notebooks.stack) OR (shortcuts.shortcut_type='" + note
                            + "' AND linked_notes.linked_notebook_guid = remote_notebooks.guid) OR (shortcuts.linked_notebook_guid = remote_notebooks.notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY linked_tags_table.guid HAVING COUNT(*) >=1) linked_tags_table ON shortcuts.identifier = linked_tags_table.guid WHERE shortcut_title IS NOT NULL AND shortcuts.shortcut_type not in ('" + savedSearch
                            + "','" + ItemType.TRASH.getValue() + "','" + ItemType.BUSINESS_TRASH.getValue() + "')";
                    return db.rawQuery(personalShortcuts + linkedShortcuts, null);
                }
                case 21007:
                    // Shortcuts with the remote notebook guid filled in for Notebook shortcuts
                    // that match one, and null otherwise.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)", null);
                case 21008:
                    // Count of shortcuts.
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);
                case 22000:
                    // Message threads, optionally one thread by id from path segment 1. The
                    // caller's sortOrder is replaced by message_thread_id.
                    sqb.setTables("message_threads");
                    if (pathSegments.size() > 1) {
                        sqb.appendWhere("message_threads.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "message_thread_id";
                    break;
                case 22001:
                    // Messages with the caller's selection.
                    sqb.setTables("messages");
                    break;
                case 22002:
                    // Attachments of one thread, narrowed to one message when segment 3 exists,
                    // sorted by ordering.
                    sqb.appendWhere("message_attachments.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    if (pathSegments.size() > 3) {
                        sqb.appendWhere(" and message_attachments.message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    }
                    sqb.setTables("message_attachments");
                    sortOrder = "ordering";
                    break;
                case 22003:
                case 22012:
                case 22021: {
                    // Thread participant identities. All four query arguments must be absent,
                    // because the SQL and its arguments are built here.
                    if (projection != null && projection.length != 0) {
                        throw new IllegalArgumentException("Don't specify projection");
                    }
                    if (selection != null) {
                        throw new IllegalArgumentException("Don't specify selection");
                    }
                    if (selectionArgs != null && selectionArgs.length != 0) {
                        throw new IllegalArgumentException("Don't selectionArgs");
                    }
                    if (sortOrder != null) {
                        throw new IllegalArgumentException("Don't sortOrder");
                    }
                    String threadId = pathSegments.get(1);
                    String userId;
                    // With exactly four segments, segment 3 is a user id and adds the
                    // identities.user_id filter.
                    if (pathSegments.size() == 4) {
                        userId = uri.getPathSegments().get(3);
                    } else {
                        userId = null;
                    }
                    String userFilter = userId != null ? " and identities.user_id=?" : "";
                    String sql = identitySql(false) + userFilter;
                    // 22021 also appends the identities removed from the thread, repeating the
                    // user filter on that half.
                    if (uriCodeMatch == 22021) {
                        sql = sql + " UNION ALL " + identitySql(true) + userFilter;
                    }
                    String[] identityArgs;
                    if (userId != null) {
                        // Arguments follow placeholder order: the thread id, then the user id when
                        // filtered, once per half. Example: 22021 with thread t and user u gives
                        // {t, u, t, u}; 22003 without a user gives {t}.
                        identityArgs = uriCodeMatch == 22021 ? new String[]{threadId, userId, threadId, userId} : new String[]{threadId, userId};
                    } else {
                        identityArgs = uriCodeMatch == 22021 ? new String[]{threadId, threadId} : new String[]{threadId};
                    }
                    return db.rawQuery(sql, identityArgs);
                }
                case 22005:
                    // Identities, optionally one by id, always sorted by name.
                    sqb.setTables("identities");
                    if (uri.getPathSegments().size() > 1) {
                        sqb.appendWhere("identities.identity_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "name";
                    break;
                case 22006:
                    // Messages of one thread, sorted by message id.
                    sqb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                case 22007:
                    // Outbound messages. The caller's sortOrder is kept, and sent_at is used only
                    // when none is given.
                    sqb.setTables("outbound_messages");
                    if (sortOrder == null) {
                        sortOrder = "sent_at";
                    }
                    break;
                case 22008:
                    // Attachments of one outbound message, sorted by ordering.
                    sqb.setTables("outbound_message_attachments");
                    sqb.appendWhere("outbound_message_attachments.outbound_message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sortOrder = "ordering";
                    break;
                case 22009:
                    // Contacts of one outbound thread.
                    sqb.setTables("outbound_thread_contacts");
                    sqb.appendWhere("outbound_thread_contacts.outbound_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                case 22011:
                    // One message by thread id from segment 1 and message id from segment 3.
                    sqb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " and " + "messages" + "." + "message_id" + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    sqb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                case 22013:
                    // Outbound messages of one outbound thread, sorted by id.
                    sqb.appendWhere("outbound_messages.outbound_message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sqb.setTables("outbound_messages");
                    sortOrder = "id";
                    break;
                case 22014:
                    sqb.setTables("outbound_message_threads");
                    break;
                case 22016:
                    sqb.setTables("user_profile");
                    break;
                case 22017:
                    sqb.setTables("shared_notes");
                    break;
                case 22018:
                    sqb.appendWhere("message_thread_changes.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    // Change log of one thread, with each change's identity columns, sorted by id;
                    // the LEFT JOIN keeps changes whose identity has no row.
                    sqb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    sortOrder = "id";
                    break;
                case 22019:
                    sqb.setTables("message_thread_changes");
                    break;
                case 22020:
                    sqb.setTables("outbound_message_thread_changes");
                    break;
                case 23000:
                    // The task, event and festival tables below are plain reads with the caller's
                    // selection and sort.
                    sqb.setTables("task");
                    break;
                case 23001:
                    sqb.setTables("task_note");
                    break;
                case 23003:
                    sqb.setTables("task_rule");
                    break;
                case 23004:
                    sqb.setTables("event_attendee_table");
                    break;
                case 23005:
                    sqb.setTables("event_schedule_table");
                    break;
                case 23006:
                    sqb.setTables("event_relation_attendee_table");
                    break;
                case 23007:
                    sqb.setTables("festival_table");
                    break;
                case 24000:
                    // co_space tables are read as they stand; the co_space note filters used
                    // elsewhere are not applied here.
                    sqb.setTables("co_space");
                    break;
                case 24001:
                    sqb.setTables("co_space_notebook");
                    break;
                case 24002:
                    sqb.setTables("co_space_note");
                    break;
                case 24003:
                    sqb.setTables("co_space_member");
                    break;
                case 27000:
                    sqb.setTables("everpen_data");
                    break;
                case 27001:
                    sqb.setTables("everpen_notebook");
                    break;
                case 27002:
                    sqb.setTables("everpen_notebook_page");
                    break;
                case 27003:
                    sqb.setTables("everpen_dots");
                    break;
                case 100000:
                    // Suggestions keyed by the last path segment in lower case.
                    return store.querySuggestions(uri.getLastPathSegment().toLowerCase(), db);
                case 130321:
                    // Active business linked notes. This is the 13032 read with
                    // linked_notes.is_active=1 in front; its trailing AND joins the business test
                    // appended after setTables.
                    sqb.appendWhere("linked_notes.is_active=1 AND ");
                    sqb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    sqb.appendWhere("remote_notebooks.business_id=" + user.getBusinessId());
                    break;
                case 220010:
                    sqb.setTables("outbound_messages");
                    // One outbound message by id.
                    sqb.appendWhere("outbound_messages.id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                default:
                    // Codes with no branch throw here, so a new URI code needs its own case.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Only note and notebook branches set a flag. The resolvers also call setTables,
            // replacing the plain table a branch set with one that may carry joins, while the
            // WHERE text appended earlier stays. A null projection skips this step, so the bare
            // table and * are used.
            if (projection != null) {
                if (newGuidProjection) {
                    projection = resolveNoteColumns(sqb, projection, isLinked).columns;
                } else if (newNotebookProjection) {
                    projection = resolveNotebookColumns(sqb, projection, isLinked);
                }
            }
            // groupBy and limit come from URI parameters. buildQuery takes no offset, so OFFSET is
            // appended as text, and SQLite accepts OFFSET only after a LIMIT clause.
            String sql = sqb.buildQuery(projection, selection, groupBy, null, sortOrder, limit);
            return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
        }
    }
}
