/*
 * Backs a note list read through the linked-notes provider URIs, using a projection extended with
 * permissions, linked notebook guid and business id columns. Position lookups go through
 * getCursorAt, which picks a child list's cursor in nested mode and otherwise the adapter's own
 * cursor. The can* checks combine notebook restrictions, built from the integer at column 25, with
 * flags read from the permissions column. queryTags first decides whether a note belongs to the
 * account's business, then loads the note's tag names under the matching guid.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.auth.NoteRestrictions;
import app.util2.Utils;
import logging.Logger2;
import com.evernote.client.BaseAccount;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import query.StringConverter;

public class TagListAdapter extends NoteListCursor {

    protected static final Logger2 LOG15 = Logger2.getLogger(TagListAdapter.class);

    public static final class TagColumns extends NotebookProjection {
        public TagColumns() {
            // The three extra columns are appended after the inherited ones, so earlier indexes
            // stay valid. With N base columns, permissions sits at N, linked_notebook_guid at N+1
            // and the business id at N+2.
            final String[] TAGCOLUMNS = new String[columns.length + 3];
            System.arraycopy(columns, 0, TAGCOLUMNS, 0, columns.length);
            TAGCOLUMNS[columns.length] = "permissions";
            TAGCOLUMNS[columns.length + 1] = "linked_notebook_guid";
            TAGCOLUMNS[columns.length + 2] = "remote_notebooks.business_id";
            columns = TAGCOLUMNS;
        }
    }

    public static final Uri[] URIS = {
            ProviderContract.LinkedNotesUris.LINKED_NOTES_URI ,
            ProviderContract.LinkedNotesUris.ALL_LINKED_NOTES_URI,
            ProviderContract.LinkedNotesUris.ALL_BUSINESS_NOTES_URI
    };

    @Override
    protected void initUris() {
        baseUri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
        Uri linkedTagsUri = ProviderContract.LinkedTagsUris.LINKED_TAGS_URI;
        notesUri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI;
    }

    /**
     * Shows notes grouped, with singleGroup false, while the next constructor lets showAll choose.
     */
    public TagListAdapter(@NonNull BaseAccount account, int mode, @NonNull SortCriteria sortCriteria, ContentSource filter) {
        super(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = false;
        this.filter = filter;
        this.mode = mode;
    }

    public TagListAdapter(@NonNull BaseAccount account, int mode, @NonNull SortCriteria sortCriteria, ContentSource filter, boolean showAll) {
        super(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = showAll;
        this.filter = filter;
        this.mode = mode;
    }

    /**
     * Sets only the account, so sort criteria, filter and mode keep whatever the superclass gives
     * them.
     */
    public TagListAdapter(@NonNull final BaseAccount account) {
        super(account);
    }

    /**
     * Nested form: the children lists are what getCursorAt searches by position.
     */
    public TagListAdapter(@NonNull final BaseAccount account, List<NoteListCursor> children, final int mode) {
        super(account, children, mode);
    }

    @Override
    protected Projection getProjection2(@NonNull final SortCriteria sortCriteria, final ContentSource contentSource) {
        if (contentSource != null && contentSource instanceof NoteListQuery && ((NoteListQuery) contentSource).getType() == 1) {
            return new TagColumns();
        } else {
            return new TagColumns();
        }
    }

    @Override
    public boolean open(Uri uri) {
        projection = getProjection2(getSortCriteria(), null);
        // Passes no selection, arguments or sort order, and uses the TagColumns projection just
        // built.
        cursor = queryInSegments(uri, ((DefaultProjection) projection).columns, null, null, null, 0, 100000, 0);
        return cursor != null;
    }

    @Override
    public String getGuid(int position) {
        final Cursor cursor = getCursorAt(position);
        return getString(position, cursor.getColumnIndex("notebook_guid"));
    }

    @Override
    public int getHeaderCount(int position) {
        final Cursor cursor = getCursorAt(position);
        // Reads the permissions column, which the can* methods turn into flags.
        return getInt2(position, cursor.getColumnIndex("permissions"));
    }

    @Override
    public ArrayList<String> getTags2(int position) {
        // Column 0 supplies the note guid passed to queryTags.
        return queryTags(getString(position, 0), getNotebookGuid(position));
    }

    @Override
    public boolean canUpdateTitle(int position) {
        // Either source can grant the update: restrictions that exist and do not forbid it, or
        // permission flags that do not forbid note updates. Null restrictions leave the decision
        // to the flags alone.
        final NoteRestrictions params = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return (params != null && !params.isNoUpdateTitle())
                || !DimensionUtil.fromFlags(getHeaderCount(position)).isNoUpdateNotes();
    }

    @Override
    public boolean canUpdateContent(int position) {
        final NoteRestrictions params = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return (params != null && !params.isNoUpdateContent())
                || !DimensionUtil.fromFlags(getHeaderCount(position)).isNoUpdateNotes();
    }

    @Override
    public boolean canShare(int position) {
        final NoteRestrictions params = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return (params != null && !params.isNoShare())
                || !DimensionUtil.fromFlags(getHeaderCount(position)).isNoShareNotes();
    }

    @Override
    public String getNotebookGuid(int position) {
        final Cursor cursor = getCursorAt(position);
        // Returns null when there is no cursor or it has no rows.
        if (cursor != null && cursor.moveToFirst()) {
            return getString(position, cursor.getColumnIndex("linked_notebook_guid"));
        }

        return null;
    }

    private Cursor getCursorAt(int position) {
        Cursor tmpCursor = null;

        // With children, the position is resolved through findChildHelper. If that finds no child,
        // or the child has no cursor, the adapter's own cursor is returned.
        if (children != null) {
            // nested list
            final ChildPosition cp = findChildHelper(position);
            if (cp != null) {
                tmpCursor = cp.child.cursor;
            }
        } else {
            tmpCursor = cursor;
        }

        if (tmpCursor != null) {
            return tmpCursor;
        } else {
            // prevent null pointers
            return cursor;
        }
    }

    public ArrayList<String> queryTags(final String noteGuid, final String linkedNotebookGuid) {
        final ArrayList<String> uniqueTagNames = new ArrayList<>();

        String notebookGuid = linkedNotebookGuid;

        //Verify id business tags were requested
        if (account != null) {
            Cursor cursor = null;
            // Business check: if the linked notebook's business_id equals the account's positive
            // business id, tags are looked up with the business id as the guid. For business id 42
            // and a matching notebook, notebookGuid becomes "42"; otherwise the given guid is
            // kept.
            int businessId = account.getInfo().getBusinessId();
            try {
                // verify if we should use special business 'notebook'
                cursor = account.getProvider().query(ProviderContract.LinkedNotebooksUris.getLinkedNotebookUri(linkedNotebookGuid),
                        new String[] {"business_id"}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && businessId > 0 && cursor.getInt(0) == businessId) {
                    // it is business note, so we need to check business tags
                    notebookGuid = String.valueOf(businessId);
                }
            } catch (Exception e) {
                LOG15.error("getTags()::failed to retrieve business id", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // appendEncodedPath inserts the note guid without escaping, giving baseUri/noteGuid/tags.
        Uri uri = baseUri.buildUpon().
                appendEncodedPath(noteGuid).
                appendPath("tags").build();


        LOG15.debug("getTags Uri: " + uri, null);
        // Tag names are sorted case-insensitively by upper-casing them before localized collation,
        // and any failure yields a fresh empty list.
        try {
            ProviderQueries.uriQuery(uri)
                    .select("name")
                    .whereEquals("linked_notebook_guid", notebookGuid)
                    .orderBy(" UPPER (name) COLLATE LOCALIZED ASC")
                    .execute(account)
                    .addTo(StringConverter.STRING, uniqueTagNames);
            return uniqueTagNames;
        } catch (Exception e) {

            LOG15.error("getTags()::failed to retrieve tags", e);

            // no tags - return empty list
            return new ArrayList<>(0);
        }
    }

}
