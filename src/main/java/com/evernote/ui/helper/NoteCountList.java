/*
 * Queries note counts and linked-notebook rows for linked tags through the account's content
 * provider, keeping the result in the inherited cursor. The selection comes from buildWhereClause.
 * It joins the sync-mode base selection, the business filter stored by setBusinessFilter and, when
 * asked, one EXISTS subquery for each guid in the inherited tagGuids. setBusinessFilter only
 * stores values, so it must be called before a query for its filter to take effect. Each query
 * method replaces the inherited cursor and returns true when the provider handed back a cursor.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.provider.EvernoteProvider;
import logging.Logger2;

public class NoteCountList extends TagNoteCountList
{
    protected static final Logger2 LOG = Logger2.forClass(NoteCountList.class);

    /**
     * Business filter state read by buildWhereClause; with business false and businessId 0, only
     * rows whose business_id is NULL are selected.
     */
    private boolean business = false;
    private int businessId = 0;

    public NoteCountList(@NonNull BaseAccount account)
    {
        super(account);
        // Replaces the inherited uri with the linked tags URI, which both query methods build on.
        uri = com.evernote.publicinterface.ProviderContract.LinkedTagsUris.LINKED_TAGS_URI;
    }

    /**
     * Runs the count query on the notecount path with tag filtering; if that comes back empty
     * while tags are set, it retries keeping only the sync-mode and business conditions.
     */
    @Override
    public boolean queryNoteCounts(int sortOrder, ContentSource source) {

        // The previous cursor is released before any early return or new query, so a rejected sort
        // order still leaves no old cursor behind.
        closeCursor();
        boolean ret = false;

        // Sort orders outside 1 to 6 are refused; for example 0 or 7 returns false without
        // querying.
        if ((sortOrder < 1) || (sortOrder > 6))
            return ret;

        // appendEncodedPath adds the segment as given, so the count URI is the linked tags URI
        // followed by /notecount.
        Uri uriCount = uri.buildUpon().appendEncodedPath("notecount").build();

        try {
            System.currentTimeMillis();
            this.cursor = account.provider().query(
                    uriCount,
                    null,                                           /* projection */
                    buildWhereClause(true),   /* selection */
                    null,                                           /* selectionArgs */
                    SortOrder.getSortClause(sortOrder));     /* sortOrder */
            if (this.cursor != null) {
                // moveToFirst fails on an empty result, and that failure is what sends control to
                // the tag-less retry below.
                if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                    LOG.debug("mCursor()::count=" +
                            this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                } else if (null != tagGuids &&
                        tagGuids.size() > 0) {
                    // The empty first cursor is closed before the field is overwritten by the
                    // retry.
                    this.cursor.close();
                    // buildWhereClause(false) keeps the sync-mode and business conditions but
                    // drops every tag EXISTS clause.
                    this.cursor = account.provider().query(
                            uriCount,
                            null,                                           /* projection */
                            buildWhereClause(false),   /* selection */
                            null,                                           /* selectionArgs */
                            SortOrder.getSortClause(sortOrder));     /* sortOrder */

                    if (this.cursor != null && this.cursor.moveToFirst()) {
                        if (this.cursor.getCount() > 0) {
                            LOG.debug("backup query mCursor()::count=" +
                                    this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                        }
                    }
                }
                // The result reflects only whether the first query returned a cursor; an empty
                // result or a null retry cursor still yields true.
                ret = true;
            }
        } catch (Exception e) {
            // On a provider exception the partly built cursor is closed and cleared, so callers
            // see no cursor and get false.
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            LOG.error(new StringBuilder("createList()::error=").append(e.toString()).toString(), null);
        }
        return ret;
    }

    /**
     * The parent's tag filter uses the full clause, including the business condition and the tag
     * subqueries.
     */
    @Override
    protected String buildTagFilterSql() {
        return buildWhereClause(true);
    }

    /**
     * Lists the name, guid and parent_guid of linked tags whose linked_notebook_guid matches,
     * sorted by the given order.
     */
    public boolean queryLinkedNotebook(int sortOrder, String
            linkedNotebookGuid) {
        String[] fields = null;

        // Sort orders 3 and 4 are refused before any query, leaving the current cursor untouched.
        if ((sortOrder == 3) ||
                (sortOrder == 4))
            return false;

        boolean ret = false;

        try {
            // A null guid skips the query, so the old cursor stays open and false is returned.
            if (null != linkedNotebookGuid) {
                fields = new String[]{
                        "name",
                        "guid",
                        "parent_guid"
                };
                closeCursor();
                // The guid goes in as a selection argument rather than being concatenated into the
                // clause.
                this.cursor = account.provider().query(
                        uri,
                        fields,                                                  /* projection */
                        "linked_notebook_guid=?",
                        new String[]{linkedNotebookGuid},                       /* selectionArgs */
                        SortOrder.getSortClause(sortOrder));     /* sortOrder */

                if (this.cursor != null) {
                    if (this.cursor.moveToFirst()) {
                        if (this.cursor.getCount() > 0) {
                            LOG.debug("mCursor()::count=" +
                                    this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                        }
                    }
                    ret = true;
                }
            }
        } catch (Exception e) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            LOG.error(new StringBuilder("createList()::error=").append(e.toString()).toString(), null);
        }

        return ret;
    }

    /**
     * Example: with business on and businessId 5, the clause is "BASE_SELECTION AND
     * remote_notebooks.business_id = 5". With business off and businessId 5, it is "... AND
     * (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id != 5)". The business
     * condition is parenthesised, so the OR stays within it.
     */
    protected String buildWhereClause(boolean checkTags) {
        StringBuilder whereClause = new StringBuilder();
        // Every clause starts with the provider's sync-mode selection, so the business condition
        // is always joined with AND.
        whereClause.append(EvernoteProvider.SYNC_MODE_SELECTION);
        whereClause.append(" AND ");

        if (business) {
            whereClause.append("remote_notebooks.business_id");
            // A businessId of 0 or below names no specific business: with the filter on, any
            // business row matches (IS NOT NULL); with it off, only non-business rows match.
            if (businessId > 0) {
                whereClause.append(" = ").append(businessId);
            } else {
                whereClause.append(" IS NOT NULL");
            }
        } else {
            whereClause.append("(remote_notebooks.business_id IS NULL");
            if (businessId > 0) {
                whereClause.append(" OR remote_notebooks.business_id != ").append(businessId);
            }
            whereClause.append(")");
        }

        // One EXISTS condition is ANDed per tag guid, so each listed tag adds a requirement; a
        // null or empty list adds none.
        if (checkTags && !(null == tagGuids || tagGuids.isEmpty())) {
            //append per tagguid
            for (String t : tagGuids) {
                whereClause.append(" AND ")
                        .append("EXISTS (SELECT * FROM linked_notes as notesub WHERE EXISTS (SELECT * from linked_note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid='")
                        .append(String.valueOf(t).replace("'", "''"))
                        .append("' AND nt.");
                whereClause.append("note_guid")
                        .append("=notesub.")
                        .append("guid")
                        .append(") AND notesub.guid=");
                whereClause.append("linked_note_tag");
                whereClause.append(".note_guid) ");
            }
        }
        String where = whereClause.toString();

        return where;
    }

    /**
     * Stores the filter only and runs no query, so the cursor keeps its old filter until a query
     * method is called again.
     */
    public void setBusinessFilter(boolean on, int businessId) {
        this.business = on;
        this.businessId = businessId;
    }
}
