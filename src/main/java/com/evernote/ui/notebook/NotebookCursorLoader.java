/*
 * Builds and runs the raw SQLite queries behind the notebook list: personal notebooks from the
 * notebooks table as nb_type 1, remote notebooks outside the account's business as nb_type 2 and
 * remote notebooks of the business as nb_type 3, combined with UNION ALL into one shared column
 * layout. Each query method builds its SQL in an instance StringBuilder, binds the business id and
 * any LIKE pattern, runs a count query and a list query on the account's database, and packs the
 * counts and the open cursor into a NotebookQueryResult that the caller then owns. Optional steps
 * put up to three rows with the highest nb_order in front through a MergeCursor, and count
 * notebooks per stack for the stack sort. The query methods that share the builders and argument
 * arrays are synchronized on the instance. Smaller helpers compute notebook sizes, recent-editor
 * avatars and the co-space notebook guid, and NotebookFilterState carries one row's UI state into
 * and out of a Bundle.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import buildinfo.BuildInfo;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.UserProfileManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.Avatar;
import com.evernote.util.CrashReporter;
import com.evernote.util.SqlLikeEscaper;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging.Logger2;
import app.auth.UserProfile;
import app.model.enums.NotificationMode;
import app.model.enums.SharingLevel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NotebookCursorLoader {

    protected static final Logger2 logger = new Logger2(NotebookCursorLoader.class.getSimpleName(), null);

    /**
     * The one account whose database, business id, provider and profile every instance method
     * reads; set once by the constructor and package-visible.
     */
    BaseAccount account;
    /*
     * Notebook list query building blocks
     */
    private static final String filterTemplate = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
    /**
     * Counts the account's business notebooks with one placeholder, the business id; used by
     * countNotebooks and, with listQuery, by queryNotebooks to split business rows from shared
     * rows.
     */
    private static final String businessCountQuery = "SELECT COUNT(*) FROM remote_notebooks WHERE business_id=? AND business_id IS NOT NULL";
    /**
     * Business count narrowed by name: the first placeholder is the business id, the second a LIKE
     * pattern with backslash as escape character. getFilterNotebooks appends it as the third
     * SELECT of a UNION ALL, which yields the third count row; getFilterBusinessNotebooks runs it
     * alone.
     */
    private static final String businessFilterQuery = "SELECT COUNT(*) FROM remote_notebooks WHERE (business_id=? AND business_id IS NOT NULL)  AND share_name LIKE ? ESCAPE '\\'";
    /**
     * Lists business notebooks as nb_type 3 and binds one placeholder, the business id. Its
     * columns line up position by position with personalListQuery and sharedNotebookQuery, so the
     * queries can be joined with UNION ALL. The stacksort, stackstringgroup and stacknumval
     * columns fall back to the notebook's own name values when it has no stack, so unstacked
     * notebooks sort by their own name among the stack names. Notebooks whose notebook_guid is
     * some workspace's backing_notebook_guid are left out.
     */
    private static final String notebookListQuery = "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack, CASE WHEN sync_mode=" + SharingLevel.ALL.getValue() + " THEN 1 ELSE 0 END AS offline," +
            "published_to_business, 0 as share_nb_ids, 0 as business_id," +
            "nb_order,subscription_settings," +
            "name_string_group as strgrp,name_num_val as namenumval," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size," +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE " +
            "business_id=? AND business_id IS NOT NULL AND " +
            "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Prefix used by queryNotebooks when listQuery is false; the ORDER BY terms from getSortOrder
     * or the stack sort are appended after it.
     */
    private static final String notebookListSortQuery = notebookListQuery + " ORDER BY ";

    /**
     * Same columns as notebookListQuery, with a second placeholder after the business id: the LIKE
     * pattern on share_name. getFilterBusinessNotebooks uses it on its own with an appended ORDER
     * BY.
     */
    private static final String businessFilterOrderQuery = "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack, CASE WHEN sync_mode=" + SharingLevel.ALL.getValue() + " THEN 1 ELSE 0 END AS offline," +
            "published_to_business, 0 as share_nb_ids, 0 as business_id,nb_order," +
            "subscription_settings,name_string_group as strgrp," +
            "name_num_val as namenumval," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size," +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE (business_id=? AND " +
            "business_id IS NOT NULL ) AND share_name LIKE ?  ESCAPE '\\' AND " +
            "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Ends with a closing parenthesis, so it is only valid after stackUnionQuery, whose opening
     * 'SELECT * from (' it closes before the ORDER BY terms are appended.
     */
    private static final String businessSortQuery = businessFilterOrderQuery + " ) ORDER BY ";

    /**
     * Top three business notebooks by nb_order, used by queryNotebooks as the merged front rows;
     * binds only the business id.
     */
    private static final String notebookListOrderedQuery = notebookListQuery + " ORDER BY nb_order DESC LIMIT 3";
    /**
     * Personal notebooks as nb_type 1, with no placeholders; deleted and co-space notebooks are
     * excluded. Columns that only remote notebooks have are filled with constants or NULL so the
     * row layout still matches the remote queries in a UNION ALL.
     */
    private static final String personalListQuery = "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname," +
            "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id " +
            ",nb_order AS nb_order,0 AS subscription_settings," +
            "name_string_group as strgrp," +
            "name_num_val as namenumval," +
            " CASE when stack IS NULL THEN name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, " +
            "size, NULL as workspace_guid," +
            "downloaded FROM notebooks nb  WHERE " +
            "deleted= 0 AND " +
            "is_cooperation_space= " + 0;

    /**
     * Remote notebooks outside the account's business as nb_type 2; the one placeholder is the
     * business id, and rows with no business id are included. uname takes contact when it is
     * present and user_name otherwise.
     */
    private static final String sharedNotebookQuery = "SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, " +
            "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack, CASE WHEN sync_mode=" + SharingLevel.ALL.getValue() + " THEN 1 ELSE 0 END AS offline," +
            "0 AS published,NULL AS shared_notebook_ids," +
            "business_id,nb_order AS nb_order, " +
            "subscription_settings,name_string_group as strgrp," +
            "name_num_val as namenumval," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size, " +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE " +
            "business_id IS NULL OR business_id!= ?";

    /**
     * Personal plus non-business shared notebooks inside 'SELECT * from (...)', so the ORDER BY
     * that queryNotebookCounts appends applies to the whole union; binds one placeholder, the
     * business id.
     */
    private static final String allNotebookQuery = "SELECT * from (" + personalListQuery +
            " UNION ALL " + sharedNotebookQuery + ")";

    /**
     * One row with the number of live personal notebooks; takes no arguments.
     */
    private static final String notebookCountQuery = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0";

    /**
     * Two rows from UNION ALL: the personal count first, then the count of remote notebooks
     * outside the business, with one placeholder for the business id. queryNotebookCounts reads
     * the first row as personalCount and the second as sharedCount.
     */
    private static final String personalCountQuery = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0" +
            " UNION ALL SELECT count(*)  FROM remote_notebooks" +
            " WHERE business_id IS NULL OR business_id!= ?";

    /**
     * Personal count for a name filter with one placeholder, the LIKE pattern; used by
     * getFilterPersonalOnlyNotebooks.
     */
    private static final String nameFilterCountQuery = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";

    /**
     * Two count rows for a name filter, personal then shared; the placeholders in order are
     * pattern, business id, pattern. getFilterNotebooks may append businessFilterQuery for a third
     * row.
     */
    private static final String nameFilterQuery = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0" +
            " UNION ALL SELECT count(*)  FROM remote_notebooks" +
            " WHERE (business_id IS NULL OR business_id!= ?) AND " +
            "share_name LIKE ? ESCAPE '\\'";

    /**
     * The personal rows of personalListQuery narrowed by a name LIKE pattern, its only
     * placeholder.
     */
    private static final String stackFilterQuery = "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname," +
            "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id " +
            ",nb_order AS nb_order,0 AS subscription_settings," +
            "name_string_group as strgrp," +
            "name_num_val as namenumval," +
            " CASE when stack IS NULL THEN name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, " +
            "size, NULL as workspace_guid," +
            "downloaded FROM notebooks nb  WHERE " +
            "deleted= 0 AND " +
            "name LIKE ? ESCAPE '\\'" +
            " AND is_cooperation_space= " + 0;

    /**
     * Opens 'SELECT * from (' and joins the filtered personal rows with the filtered shared rows,
     * but leaves the parenthesis open: getFilterNotebooks closes it either with businessSortQuery
     * or with a bare ' ) '. Placeholders in order: personal pattern, shared pattern, business id.
     * Shared rows here get offline fixed at 0 instead of the sync_mode test.
     */
    private static final String stackUnionQuery = "SELECT * from ( " + stackFilterQuery + " UNION ALL SELECT 2 as nb_type," +
            "share_name as nbname," +
            "guid,note_count AS ncount, " +
            "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack," +
            "0 AS offline,0 AS published,NULL AS shared_notebook_ids," +
            "business_id,nb_order AS nb_order, " +
            "subscription_settings,name_string_group as strgrp," +
            "name_num_val as namenumval," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, " +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE " +
            "share_name LIKE ? ESCAPE '\\' AND (business_id IS NULL OR business_id!= ?) ";

    /**
     * Top three personal notebooks by nb_order with no arguments; front rows for
     * queryNotebookCounts when listQuery is set.
     */
    private static final String personalListOrderedQuery = personalListQuery + " ORDER BY nb_order DESC LIMIT 3";
    /**
     * Top three of personal plus shared notebooks by nb_order, binding the business id; front rows
     * for queryNotebookCounts when listQuery is not set.
     */
    private static final String allListOrderedQuery = allNotebookQuery + " ORDER BY nb_order DESC LIMIT 3";
    /**
     * One row per stack of remote notebooks: column 0 holds the count and column 1 the stack name,
     * the order loadStackCounts reads them in.
     */
    private static final String stackCountQuery = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack";

    /**
     * Like stackCountQuery, but only for remote notebooks whose business_id equals the bound id.
     */
    private static final String businessStackCountQuery = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL AND business_id=?GROUP BY stack";

    /**
     * Adds the per-stack counts of notebooks and remote_notebooks, so a stack found in both tables
     * gets one row with the summed total; for example 2 local and 3 remote notebooks in one stack
     * give 5.
     */
    private static final String allStackCountQuery = "SELECT sum(total), stack" +
            " FROM (SELECT count(*) AS total, stack FROM notebooks WHERE stack IS NOT NULL GROUP BY stack" +
            " UNION ALL SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack)" +
            " GROUP BY stack";

    /**
     * Notebooks in one stack whose names match a pattern. Placeholders in order: stack and pattern
     * for personal rows, the business id for the nb_type CASE (3 when a remote notebook belongs to
     * the business, otherwise 2), then stack and pattern for remote rows. The SELECT * wrapper
     * lets getStackNotebooks add a WHERE on nb_type and an ORDER BY.
     */
    private static final String stackListQuery = "SELECT * FROM (" +
            "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid," +
            "dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ," +
            "nb_order AS nb_order," +
            "0 AS subscription_settings," +
            "NULL AS stacksort,NULL AS stackstringgroup,NULL AS stacknumval," +
            "name_string_group as strgrp," +
            "name_num_val as namenumval, " +
            "(SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, " +
            "size, NULL as workspace_guid," +
            "downloaded FROM notebooks nb " +
            " WHERE deleted= 0 AND stack=? " +
            " AND name LIKE ? ESCAPE '\\'" +
            "  AND is_cooperation_space= 0" +
            " UNION ALL SELECT CASE WHEN business_id =? THEN 3 ELSE 2 END as nb_type," +
            "share_name as nbname," +
            "guid,note_count AS ncount, " +
            "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack," +
            "0 AS offline,0 AS published,NULL AS shared_notebook_ids," +
            "business_id," +
            "nb_order AS nb_order, " +
            "subscription_settings," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            "name_string_group as strgrp," +
            "name_num_val as namenumval, " +
            "(SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, " +
            " -1 AS size, " +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb " +
            " WHERE stack=? " +
            " AND share_name LIKE ? " +
            " ESCAPE '\\'" +
            " )";

    /**
     * Returns total_size, the summed content_length of active notes plus the length of their
     * resources, and size, only the parts flagged cached, for one notebook guid bound twice, once
     * per half of the union. Example: note content of 1000 marked cached and resources of 4000, of
     * which 500 are cached, give total_size 5000 and size 1500.
     */
    private static final String notebookSizeQuery = "SELECT sum(total_size) AS total_size, " +
            "sum(size) AS size, notebook_guid AS guid FROM (" +
            "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes " +
            "WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid " +
            "UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM " +
            "notes INNER JOIN resources ON resources.note_guid=notes.guid " +
            "WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid)" +
            " a1 GROUP BY notebook_guid";

    /**
     * The same sums for a linked notebook over linked_notes and linked_resources; resources are
     * matched on both note guid and linked notebook guid.
     */
    private static final String linkedNotebookSizeQuery = "SELECT sum(total_size) AS total_size, " +
            "sum(size) AS size, linked_notebook_guid AS guid FROM (" +
            "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes " +
            "WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid " +
            "UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM " +
            "linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid " +
            "AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid " +
            "WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? " +
            "GROUP BY linked_notes.linked_notebook_guid)" +
            " a1 GROUP BY linked_notebook_guid";

    /**
     * Distinct (editor id, updated) pairs from linked and local notes of one guid that were
     * updated after the cut-off and have a positive editor id, newest first, at most ten.
     * Arguments: guid, cut-off, guid, cut-off. Because each pair includes updated, one editor can
     * fill several rows.
     */
    private static final String recentEditorsQuery = "SELECT distinct " +
            "last_editor_id,updated FROM linked_notes" +
            " WHERE linked_notebook_guid=? AND updated> ? " +
            " AND last_editor_id> 0 " +
            " UNION " +
            " SELECT distinct " +
            "last_editor_id,updated FROM notes" +
            " WHERE notebook_guid=? AND updated> ? " +
            " AND last_editor_id> 0 " +
            " ORDER BY 2 DESC LIMIT 10";

    /**
     * Distinct user_id values of the remote notebook with the given guid, taken when its notes
     * changed after the cut-off and have creator_id or last_editor_id equal to 0, ordered by the
     * note's update time and limited to ten. Arguments: cut-off first, then the guid.
     */
    private static final String linkedEditorsQuery = "SELECT DISTINCT remote_notebooks.user_id FROM linked_notes,remote_notebooks" +
            " WHERE linked_notes.linked_notebook_guid = remote_notebooks.guid" +
            " AND (linked_notes.creator_id = 0 OR linked_notes.last_editor_id = 0)" +
            " AND linked_notes.updated> ?" +
            " AND remote_notebooks.guid= ?" +
            " ORDER BY linked_notes.updated LIMIT 10";

    /**
     * Business plus non-business shared notebooks for queryNotebooks with listQuery; both halves
     * bind the business id, so it takes two arguments.
     */
    private static final String allListSortQuery = "SELECT * from (" + notebookListQuery +
            " UNION ALL " + sharedNotebookQuery +
            ")  ORDER BY ";

    /**
     * True on internal and beta builds and evaluated once when the class loads; in this class it
     * only switches on the debug logging of the filter methods.
     */
    public static final boolean isBusinessEnabled = (BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()
            || BuildInfo.getInstance(Evernote.getAppContext()).isBetaBuild());

    /**
     * time window in which a note editor counts as present in a notebook
     */
    private static final long shortCacheDuration = TimeUnit.HOURS.toMillis(1);
    /**
     * The widened window used when the increaseNotebookPresenceWindow test preference is on.
     */
    private static final long longCacheDuration = TimeUnit.HOURS.toMillis(48);

    /**
     * what amount of time should the find query consider an avatar as a recent editor for the given notebook
     */
    public static long getCacheDuration() {
        // getAvatarMap makes the same choice inline when it computes its cut-off.
        return (AppPreferences.TestPreferences.increaseNotebookPresenceWindow.value()) ? longCacheDuration : shortCacheDuration;
    }

    /**
     * Only created to be handed to CrashReporter by queryNotebookCounts when the list cursor is
     * null; its message is the counted total.
     */
    private static class NullCountException extends Exception {
        public NullCountException(String message) {
            super(message);
        }
    }

    /**
     * Handed to CrashReporter by queryNotebooks when the list query returns null; its message is
     * the business id.
     */
    private static class NullCursorException extends Exception {
        public NullCursorException(String message) {
            super(message);
        }
    }

    public NotebookCursorLoader(@NonNull final BaseAccount account) {
        this.account = account;
    }

    /**
     * a class which holds the state of the notebook in a filter
     *
     */
    static public class NotebookFilterState {
        /**
         * Plain mutable holder of one notebook row's UI state: clone copies it, reset clears it
         * for reuse, and saveToBundle and fromBundle store it under the string keys "1" to "26".
         */
        public String notebookGuid;
        public String linkedGuid;

        /**
         * Kept non-null: a new instance, reset and fromBundle all fall back to NONE, and
         * fromBundle maps unknown stored values to NONE.
         */
        @NonNull
        public NotificationMode filterType = NotificationMode.NONE;
        public String name;
        public String shareName;
        public String contact;
        @NonNull
        public SharingLevel sortType = SharingLevel.NONE;


        public String stackName;
        public int notebookType;
        public int noteCount;
        public int businessType;
        public int sortIndex;
        public int position;

        public boolean isSearching;
        public boolean isLoading;
        public boolean isDirty;
        public boolean isExpanded;
        public boolean isVisible;
        public boolean isSelected;
        public boolean isSynced;
        public boolean isOffline;
        public boolean isPublished;
        public boolean isShared;
        public boolean isChecked;
        public boolean isRefreshing;
        /** An own (personal) notebook row. */
        public boolean isPersonal;
        /** A linked (shared-with-me) notebook row. */
        public boolean isLinked;
        /** The notebook belongs to a co-space. */
        public boolean isCooperationSpace;
        /** Notes waiting to be uploaded. */
        public int pendingCount;
        /** The owner's name of a shared notebook. */
        public String ownerName;
        /** The notebook's position in the user's order (nb_order). */
        public long order;
        /** The workspace the notebook is in, or null. */
        public String workspaceGuid;

        /**
         * Subscription tied to this state; reset disposes it when it is still live but keeps the
         * reference, and clone leaves it null in the copy.
         */
        public Disposable disposable;
        public long lastUpdated;
        /**
         * 0 in a new instance, -1 after reset.
         */
        public long cacheTime;

        @Override
        public NotebookFilterState clone() {
            // Copies every field except disposable one by one without calling super.clone, so the
            // class does not need to implement Cloneable; strings and enums are shared with the
            // original.
            NotebookFilterState copy = new NotebookFilterState();
            copy.notebookType = notebookType;
            copy.name = name;
            copy.shareName = shareName;
            copy.contact = contact;
            copy.isSelected = isSelected;
            copy.stackName = stackName;
            copy.noteCount = noteCount;
            copy.isSynced = isSynced;
            copy.isOffline = isOffline;
            copy.isPublished = isPublished;
            copy.isShared = isShared;
            copy.isDirty = isDirty;
            copy.sortIndex = sortIndex;
            copy.isExpanded = isExpanded;
            copy.sortType = sortType;
            copy.position = position;
            copy.isLoading = isLoading;
            copy.isVisible = isVisible;
            copy.filterType = filterType;
            copy.businessType = businessType;
            copy.isSearching = isSearching;
            copy.lastUpdated = lastUpdated;
            copy.isChecked = isChecked;
            copy.cacheTime = cacheTime;
            copy.isRefreshing = isRefreshing;
            copy.notebookGuid = notebookGuid;
            copy.linkedGuid = linkedGuid;
            copy.isPersonal = isPersonal;
            copy.isLinked = isLinked;
            copy.isCooperationSpace = isCooperationSpace;
            copy.pendingCount = pendingCount;
            copy.ownerName = ownerName;
            copy.order = order;
            copy.workspaceGuid = workspaceGuid;

            return copy;
        }

        /**
         * Clears the row state for reuse; notebookType, noteCount and businessType keep their
         * values.
         */
        void reset() {
            this.name = null;
            this.shareName = null;
            this.contact = null;
            this.isSelected = false;
            this.stackName = null;
            this.isSynced = false;
            this.isOffline = false;
            this.isPublished = false;
            this.isShared = false;
            this.isDirty = false;
            this.isChecked = false;
            this.sortIndex = 0;
            this.isExpanded = false;
            this.sortType = SharingLevel.NONE;
            this.position = 0;
            this.isLoading = false;
            this.isVisible = false;
            this.filterType = NotificationMode.NONE;
            this.isSearching = false;
            this.lastUpdated = 0;
            this.cacheTime = -1;
            this.isRefreshing = false;

            // Only disposes a live subscription, so a second reset does not dispose it again.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }

            this.notebookGuid = null;
            this.linkedGuid = null;
            this.isPersonal = false;
            this.isLinked = false;
            this.isCooperationSpace = false;
            this.pendingCount = 0;
            this.ownerName = null;
            this.order = 0;
            this.workspaceGuid = null;
        }

        /**
         * Rebuilds a state written by saveToBundle, or returns null when key "1" (notebookType) or
         * key "20" (businessType) is 0 or absent. No key past "26" is read, so isChecked,
         * disposable and the fields from isPersonal to workspaceGuid come back with their
         * defaults.
         */
        public static NotebookFilterState fromBundle(Bundle bd) {

            int type = bd.getInt("1", 0);
            if (type == 0) {
                return null;
            }

            NotebookFilterState state = new NotebookFilterState();
            state.notebookType = type;
            state.name = bd.getString("2");
            state.shareName = bd.getString("3");
            state.contact = bd.getString("4");
            state.isSelected = bd.getBoolean("5");
            state.stackName = bd.getString("6");

            state.noteCount = bd.getInt("7");
            state.isSynced = bd.getBoolean("8");
            state.isOffline = bd.getBoolean("9");
            state.isPublished = bd.getBoolean("10");
            state.isShared = bd.getBoolean("11");
            state.isDirty = bd.getBoolean("12");
            state.sortIndex = bd.getInt("13");
            state.isExpanded = bd.getBoolean("14");
            // Enums are stored as their int value; a value with no mapping yields NONE instead of
            // null.
            SharingLevel sharingLevel = SharingLevel.Companion.fromValue(bd.getInt("15"));
            state.sortType = sharingLevel != null ? sharingLevel : SharingLevel.NONE;
            state.position = bd.getInt("16");

            state.isLoading = bd.getBoolean("17");
            state.isVisible = bd.getBoolean("18");
            NotificationMode notificationMode = NotificationMode.Companion.fromValue(bd.getInt("19"));
            state.filterType = notificationMode != null ? notificationMode : NotificationMode.NONE;
            state.lastUpdated = bd.getLong("22");
            // Example: a bundle saved with notebookType 2 but businessType 0 yields null.
            state.businessType = bd.getInt("20", 0);
            if (state.businessType == 0) {
                return null;
            }
            state.isSearching = bd.getBoolean("21");

            state.cacheTime = bd.getLong("23");
            state.isRefreshing = bd.getBoolean("24");

            state.notebookGuid = bd.getString("25");
            state.linkedGuid = bd.getString("26");

            return state;
        }

        /**
         * Writes under the keys fromBundle reads; isChecked, disposable and the fields from
         * isPersonal through workspaceGuid are not written.
         */
        public void saveToBundle(Bundle bd) {
            bd.putInt("1", this.notebookType);
            bd.putString("2", this.name);
            bd.putString("3", this.shareName);
            bd.putString("4", this.contact);
            bd.putBoolean("5", this.isSelected);
            bd.putString("6", this.stackName);

            bd.putInt("7", this.noteCount);
            bd.putBoolean("8", this.isSynced);
            bd.putBoolean("9", this.isOffline);
            bd.putBoolean("10", this.isPublished);
            bd.putBoolean("11", this.isShared);
            bd.putBoolean("12", this.isDirty);
            bd.putInt("13", this.sortIndex);
            bd.putBoolean("14", this.isExpanded);
            bd.putInt("15", this.sortType.getValue());
            bd.putInt("16", this.position);

            bd.putBoolean("17", this.isLoading);
            bd.putBoolean("18", this.isVisible);
            bd.putInt("19", this.filterType.getValue());
            bd.putInt("20", this.businessType);
            bd.putBoolean("21", this.isSearching);
            bd.putLong("22", this.lastUpdated);
            bd.putLong("23", this.cacheTime);
            bd.putBoolean("24", this.isRefreshing);

            bd.putString("25", this.notebookGuid);
            bd.putString("26", this.linkedGuid);
        }
    }

    /**
     * Buffers of this instance, used by its synchronized queries. They are refilled or reset with
     * setLength(0) before each use, so nothing from an earlier call carries over.
     */
    private final String[] userIdArgs = new String[1];
    /**
     * userIdArgs holds the business id alone and userIdPairArgs holds it twice for the two halves
     * of allListSortQuery; queryNotebooks fills both.
     */
    private final String[] userIdPairArgs = new String[2];

    /**
     * sharedBuilder serves queryNotebooks, stackBuilder queryNotebookCounts, stackFilterBuilder
     * getStackNotebooks, filterBuilder and filterTailBuilder both getFilterNotebooks and
     * getFilterPersonalOnlyNotebooks, and filterCountBuilder with filterOrderBuilder
     * getFilterBusinessNotebooks. All of these methods are synchronized, so one instance never
     * builds two of these queries at once.
     */
    private final StringBuilder sharedBuilder = new StringBuilder();
    private final StringBuilder filterBuilder = new StringBuilder();
    private final StringBuilder filterTailBuilder = new StringBuilder();
    private final StringBuilder filterCountBuilder = new StringBuilder();
    private final StringBuilder filterOrderBuilder = new StringBuilder();

    private final StringBuilder stackBuilder = new StringBuilder();
    /**
     * Holds the business id for queryNotebookCounts.
     */
    private final String[] stackArgs = new String[1];
    private final StringBuilder stackFilterBuilder = new StringBuilder();

    /**
     * Counts the notebooks of each stack into the given result.
     */
    private void loadStackCounts(NotebookQueryResult out, SQLiteDatabase dbase, boolean isCoop) throws Exception {
        // Adds to the result instead of replacing it: stackRows grows by one per stack and
        // stackTotal by that stack's count, so stacks A with 2 and B with 3 give stackRows 2 and
        // stackTotal 5. countsByStack is created only when rows exist, so it stays null when there
        // are no stacks. The cursor is closed in finally on every path.
        if (out == null || dbase == null) {
            logger.debug("null arguments, returning", null);
            return;
        }
        Cursor result = null;
        try {
            // With isCoop set, business users count stacks over all remote notebooks and other
            // accounts only over those of their business id; without it, local and remote counts
            // are summed per stack.
            if (isCoop) {
                if (account.getInfo().isBusinessUser()) {
                    result = dbase.rawQuery(stackCountQuery, null);
                } else {
                    result = dbase.rawQuery(businessStackCountQuery,
                            new String[]{String.valueOf(account.getInfo().getBusinessId())});
                }
            } else {
                result =  dbase.rawQuery(allStackCountQuery, null);
            }
            if (result == null) {
                // Thrown inside the callers' transaction, where their catch block closes any list
                // cursor and rethrows.
                throw new RuntimeException("could not get count");
            }
            if (result.moveToFirst()) {
                if (result.getCount() > 0) {
                    out.countsByStack = new HashMap<String, Integer>();
                    do {
                        ++out.stackRows;
                        int count = result.getInt(0);
                        out.stackTotal += count;
                        out.countsByStack.put(result.getString(1), count);
                    } while (result.moveToNext());
                }
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Runs a count query and returns the first column of the first row, or 0.
     */
    public synchronized int queryCount(String sql, String[] values) throws Exception {
        // Synchronized on the same monitor as the query methods that call it, which works because
        // Java monitors are reentrant. Only the first row's first column is read, so for a UNION
        // ALL count only the first row counts; no row gives 0.
        Cursor count = null;
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        try {
            count = db.rawQuery(sql, values);
            if (count != null && count.moveToFirst()) {
                return count.getInt(0);
            }
        } finally {
            if (count != null) {
                count.close();
            }
        }
        return 0;
    }


    /**
     * Filled by one query method and handed to the caller, who owns cursor and must close it.
     * cursor stays null when nothing matched, and totalCount is then 0.
     */
    public static class NotebookQueryResult {
        public int personalCount;
        public int sharedCount;
        public int businessCount;
        public int stackRows;
        public int stackTotal;

        /**
         * Counts rows including the merged front rows, so after a merge it exceeds the sum of the
         * per-type counts.
         */
        protected int totalCount;
        public Cursor cursor;
        public boolean isMerged;
        public HashMap<String, Integer> countsByStack;
        /** Recently used notebooks were put in front of the list (the notebook picker's query). */
        public boolean hasRecentNotebooks;

        /**
         * Example: with totalCount 13 the last position is 12.
         */
        public boolean isLastPosition(int position) {
            return position == (totalCount - 0 - 1);
        }

        /**
         * True for positions 0, 1 and 2 of a merged cursor, where the front rows sit.
         */
        public boolean isMergedPosition(int position) {
            return isMerged && (position >= 0 && position < 3);
        }
    }

    /**
     * Non-business accounts get 0 without a query.
     */
    public synchronized int countNotebooks() throws Exception {
        if (!account.getInfo().isBusinessUser()) {
            return 0;
        }
        return queryCount(businessCountQuery, new String[]{ String.valueOf(account.getInfo().getBusinessId())});
    }

    /**
     * The query runs anew on each subscription. It emits the named column of the first co-space
     * notebook the provider returns, or the fallback when there is none or the query throws, then
     * completes; query exceptions are only logged, not passed to the observer.
     */
    public Observable<String> getCooperationSpaceGuid(final String guidName) {
        ObservableOnSubscribe<String> sourceObs = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observer) throws Exception {
                Cursor cursor = null;
                // The value emitted when no co-space row is found or the query fails.
                String spaceGuid = "";
                try {
                    // The projection holds only guidName, and the selection keeps notebooks
                    // flagged is_cooperation_space=1; only the first row is read.
                    cursor = account.getProvider().query(ProviderContract.NotebookUris.NOTEBOOKS_URI, new String[]{guidName},
                            "is_cooperation_space=?", new String[] {String.valueOf(1)}, null);
                    if (cursor!=null && cursor.moveToNext()) {
                        spaceGuid = cursor.getString(cursor.getColumnIndex(guidName));
                    }
                } catch (Exception e) {
                    logger.debug("getCooperationSpaceNotebookGuid():: get an exception " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                observer.onNext(spaceGuid);
                observer.onComplete();
            }
        };

        // Equivalent to Observable.create with this source.
        return RxJavaPlugins.onAssembly(new ObservableCreate<>(sourceObs));
    }

    /**
     * Adds an avatar for every user id in the cursor that is not in the map yet
     */
    private void addAvatarEntries(Cursor cursor, HashMap<Integer, Avatar> avatarMap, boolean excludeCurrentUser, int currentUserId) {
        // Column 0 holds the user id. A continue inside this do-while jumps to the moveToNext
        // test, so skipped rows still advance the cursor. Ids already in the map are skipped
        // before any lookup, while ids dropped for lacking a photo are not stored and are looked
        // up again if they recur.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int userId = cursor.getInt(0);
                if (avatarMap.containsKey(userId)) {
                    continue;
                }

                Avatar avatar = new Avatar();
                avatar.userId = userId;
                avatar.name = account.contactNameUtil().getNameOrDefault(userId, null);
                UserProfile profile = UserProfileManager.getInstance().getProfile(account, userId);
                avatar.photoUrl = profile != null ? profile.getPhotoUrl() : null;
                avatar.email = profile != null ? profile.getEmail() : null;
                if (avatar.photoUrl != null) {
                    // we only care about avatars with an avatar url
                    if (excludeCurrentUser && avatar.userId > 0 && avatar.userId == currentUserId) {
                        // we only care about avatars that are not the current user
                        continue;
                    }

                    avatarMap.put(avatar.userId, avatar);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Collects avatars for up to ten rows of recent editors and up to ten rows of linked-notebook
     * users whose notes changed within the presence window; for an id found by both queries the
     * first entry stays. Any database exception is rethrown wrapped in RuntimeException, and both
     * cursors are closed in finally. The fake-presence test preference short-circuits to generated
     * avatars.
     */
    public HashMap getAvatarMap(String notebookGuid, boolean excludeCurrentUser) {
        if (AppPreferences.TestPreferences.testFakeViewPresence.value()) {
            return TestPreferenceActivity.AvatarFactory.createAvatars();
        }

        HashMap<Integer, Avatar> avatarMap = new HashMap<>();
        long now = System.currentTimeMillis();
        long duration = AppPreferences.TestPreferences.increaseNotebookPresenceWindow.value() ? longCacheDuration : shortCacheDuration;
        // Example: with the one-hour window and now at 10,000,000 ms, notes must have been updated
        // after 6,400,000.
        long maxTime = now - duration;

        final int currentUserId = account.getInfo().getUserId();
        Cursor linkedEditors = null;
        Cursor localEditors = null;

        try {
            SQLiteDatabase db = account.getDatabase().getReadableDatabase();
            // Each half of recentEditorsQuery takes the guid and then the cut-off.
            String[] queryArgs = {
                    notebookGuid, Long.toString(maxTime),
                    notebookGuid, Long.toString(maxTime)
            };
            linkedEditors = db.rawQuery(recentEditorsQuery, queryArgs);

            addAvatarEntries(linkedEditors, avatarMap, excludeCurrentUser, currentUserId);

            // linkedEditorsQuery expects the cut-off first, then the guid.
            String[] harder = {
                    Long.toString(maxTime), notebookGuid
            };
            localEditors = db.rawQuery(linkedEditorsQuery, harder);
            addAvatarEntries(localEditors, avatarMap, excludeCurrentUser, currentUserId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (linkedEditors != null) {
                linkedEditors.close();
            }
            if (localEditors != null) {
                localEditors.close();
            }
        }

        return avatarMap;
    }

    /**
     * returns the effective permissions expression for the given table alias
     */
    public static String applyNameFilter(@NonNull String filterPart) {
        // Every %NAME% is replaced, so alias lnb yields lnb.permissions ANDed with the
        // notebook_restrictions of the workspace that holds lnb.guid. When no restriction value is
        // found, IFNULL gives -1, all bits set, and the permissions pass unchanged; otherwise only
        // bits present in both survive, e.g. 7 & 5 = 5.
        return filterTemplate.replace("%NAME%", filterPart);
    }

    /** The effective permissions expression for the given table alias; same as {@link #applyNameFilter}. */
    public static String permissionsColumn(@NonNull String tableAlias) {
        return applyNameFilter(tableAlias);
    }

    /**
     * build the sort ORDER BY clause based on the given order
     */
    private static String getSortOrder(final int sortOrder) {
        // Maps the sort codes 1 to 7 to ORDER BY terms over the aliased union columns; any other
        // code throws RuntimeException, and every caller builds its query with it before running a
        // query. Code 1 sorts by string group, numeric name value and upper-cased name under
        // Android's LOCALIZED collation.
        String sortBy = null;

        switch (sortOrder) {
            case 1: {
                sortBy = "strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";
                break;
            }
            case 2: {
                sortBy = "ncount DESC";
                break;
            }
            case 3: {
                sortBy = "uname COLLATE LOCALIZED ASC";
                break;
            }
            case 4: {
                sortBy = "last_note_change_date DESC";
                break;
            }
            case 5: {
                sortBy = "offline DESC";
                break;
            }
            // Codes 6 and 7 order by nb_type, putting personal notebooks first or last, then by
            // name.
            case 6: { // sort by nb type ASC
                sortBy = "nb_type ASC , nbname ASC ";
                break;
            }
            case 7: {// sort by nb type DESC
                sortBy = "nb_type DESC , nbname ASC ";
                break;
            }
            default: {
                throw new RuntimeException("invalid sort filter");
            }
        }
        return sortBy;
    }

    /**
     * Queries the business notebooks, together with the non-business shared notebooks when listQuery is set.
     */
    public synchronized NotebookQueryResult queryNotebooks(
            int sortOrder,
            boolean considerMerging,
            boolean isStackSort,
            boolean listQuery) throws Exception {
        // Returns business notebooks, or with listQuery business plus non-business shared ones,
        // sorted by sortOrder; with isStackSort and code 1 it sorts by stack first and fills the
        // per-stack counts. The queries run between beginTransaction and an endTransaction in
        // finally. On an empty list the cursor is closed and a result with null cursor is
        // returned; on an exception the cursor is closed and the exception rethrown.
        Cursor result = null;
        Cursor top = null;

        // The business id is bound as a string; with listQuery both halves of allListSortQuery
        // need it.
        userIdArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        if (listQuery) {
            userIdPairArgs[0] = userIdArgs[0];
            userIdPairArgs[1] = userIdArgs[0];
        }
        NotebookQueryResult out = new NotebookQueryResult();

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        sharedBuilder.setLength(0);
        sharedBuilder.append(listQuery ? allListSortQuery : notebookListSortQuery);
        // Orders by the stack columns, which hold the notebook's own name values outside a stack,
        // then by notebook name within each stack.
        if (isStackSort && sortOrder == 1) {
            sharedBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, " +
                    "UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER " +
                    "(nbname) COLLATE LOCALIZED ASC");
        } else {
            sharedBuilder.append(getSortOrder(sortOrder));
        }

        try {
            db.beginTransaction();
            if (isStackSort && sortOrder == 1) {
                loadStackCounts(out, db, true);
            }

            result = db.rawQuery(sharedBuilder.toString(), listQuery ? userIdPairArgs : userIdArgs);
            if (result == null) {
                CrashReporter.reportException(new NullCursorException(String.valueOf(account.getInfo().getBusinessId())));
            }
            // totalCount is the cursor's row count before any merge.
            if (result.moveToFirst()) {
                out.totalCount = result.getCount();
                // With listQuery the cursor mixes business and shared rows, so the business part
                // is counted separately and the rest is shared: 12 rows with 8 business notebooks
                // give sharedCount 4. Without listQuery every row is business.
                out.businessCount = (listQuery ? queryCount(businessCountQuery, userIdArgs) : out.totalCount);
                out.sharedCount = out.totalCount - out.businessCount;
                out.cursor = result;
                out.isMerged = false;
                // Lists of seven rows or more get the top three business notebooks by nb_order
                // repeated in front; a top query with fewer than two rows is closed and skipped.
                // Example: 10 rows plus 3 front rows give totalCount 13 and isMerged true.
                if (considerMerging && out.totalCount >= 7) {
                    try {
                        top = db.rawQuery(notebookListOrderedQuery, userIdArgs);
                        if (top != null && top.moveToFirst() && top.getCount() > 1) {
                            // compose the merge
                            Cursor[] merged = new Cursor[]{
                                    top,
                                    out.cursor
                            };
                            // The MergeCursor now holds top, so top is not closed here; closing
                            // the returned cursor closes both.
                            out.cursor = new MergeCursor(merged);
                            int count = top.getCount();
                            out.totalCount += count;
                            out.isMerged = true;
                        } else {
                            if (top != null) {
                                top.close();
                            }
                        }

                    } catch (Throwable throwable) {
                        // A failing merge is only logged; the unmerged cursor and its counts stay
                        // in the result.
                        logger.error("", throwable);
                        if (top != null) {
                            top.close();
                        }

                    }
                }

            } else {
                // Nothing matched: the empty cursor is closed and the result keeps a null cursor
                // and zero counts.
                result.close();
                return out;
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        } finally {
            // Runs on every path, including the early return; the transaction wraps only reads
            // here.
            db.endTransaction();
        }
        return out;
    }

    /**
     * Count rows with the notebook count query selected by listQuery
     */
    public synchronized int countNotebookRows(boolean listQuery) throws Exception {
        // listQuery picks the one-row personal count with no argument; otherwise
        // personalCountQuery gets the business id, and queryCount reads only its first row.
        return queryCount(listQuery ? notebookCountQuery : personalCountQuery,
                listQuery ? null : new String[]{ String.valueOf(account.getInfo().getBusinessId())});
    }

    /*
     * Queries the personal notebooks, plus the non-business shared ones unless listQuery is set, with per-type counts.
     */
    public synchronized NotebookQueryResult queryNotebookCounts(
            int sortOrder,
            boolean considerMerging,
            boolean isStackSort,
            boolean listQuery) throws Exception {
        // Returns personal notebooks when listQuery is set, otherwise personal plus non-business
        // shared ones, with counts from separate count queries rather than the cursor. The list
        // query only runs once the count query returned a row; no count row throws
        // RuntimeException, which the catch rethrows after closing any list cursor. The count
        // cursor is closed in finally on every path.
        Cursor result = null;
        Cursor top = null;
        Cursor count = null;

        stackArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        NotebookQueryResult out = new NotebookQueryResult();
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        stackBuilder.setLength(0);
        // Here listQuery narrows the list to personal notebooks, whereas in queryNotebooks it
        // widens it; the argument arrays follow the same switch, null for the personal-only
        // queries and stackArgs otherwise.
        stackBuilder.append(listQuery ? personalListQuery : allNotebookQuery);
        stackBuilder.append(" ORDER BY ");
        if (isStackSort && sortOrder == 1) {
            stackBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, " +
                    "UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER " +
                    "(nbname) COLLATE LOCALIZED ASC");
        } else {
            stackBuilder.append(getSortOrder(sortOrder));
        }

        try {
            db.beginTransaction();
            if (isStackSort && sortOrder == 1) {
                loadStackCounts(out, db, false);
            }

            long before = System.currentTimeMillis();
            count = db.rawQuery(listQuery ? notebookCountQuery : personalCountQuery, listQuery ? null : stackArgs);

            // The first count row is personal, a second row is shared. Example: rows 5 and 3 give
            // personalCount 5, sharedCount 3 and total 8; the one-row personal query leaves
            // sharedCount 0.
            if (count != null && count.moveToFirst()) {
                int total = 0;
                boolean first = true;
                do {
                    total += count.getInt(0);
                    if (first) {
                        out.personalCount = count.getInt(0);
                        first =false;
                    } else {
                        out.sharedCount = count.getInt(0);
                    }

                } while (count.moveToNext());
                logger.debug("mPersonalNBCount = " + out.personalCount + " mSharedNBCount = " + out.sharedCount, null);

                logger.debug("query-pers count =" + total + " time =" + (System.currentTimeMillis() - before), null);
                result = db.rawQuery(stackBuilder.toString(), listQuery ? null : stackArgs);
                if (result != null && result.moveToFirst()) {
                    // totalCount comes from the summed counts, not from result.getCount().
                    out.totalCount = total;
                    out.cursor = result;
                    out.isMerged = false;
                    // The same front merge as in queryNotebooks, with the top three drawn from the
                    // same set of notebooks as the list.
                    if (considerMerging && out.totalCount >= 7) {
                        try {
                            top = db.rawQuery(listQuery ? personalListOrderedQuery : allListOrderedQuery, listQuery ? null : stackArgs);
                            if (top != null && top.moveToFirst() && top.getCount() > 1) {
                                // compose the merge
                                Cursor[] merged = new Cursor[]{
                                        top,
                                        out.cursor
                                };
                                out.cursor = new MergeCursor(merged);
                                int topCount = top.getCount();
                                out.totalCount += topCount;
                                out.isMerged = true;
                            } else {
                                if (top != null) {
                                    top.close();
                                }
                            }
                        } catch (Throwable throwable) {
                            logger.error("", throwable);
                            if (top != null) {
                                top.close();
                            }
                        }
                    }
                } else {
                    // An empty list is closed and leaves cursor null and totalCount 0, though
                    // personalCount and sharedCount stay set; a null list cursor is reported to
                    // CrashReporter instead.
                    if (result != null) {
                        result.close();
                    } else {
                        CrashReporter.reportException(new NullCountException(Integer.toString(total)));
                    }
                }
            } else {
                throw new RuntimeException("could not get count");
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (count != null) {
                count.close();
            }
        }
        return out;
    }

    /**
     * Returns column 0, total_size, for a local or linked notebook; the cached size in column 1 is
     * not read. No rows or any exception give 0, and the cursor is closed in finally.
     */
    public synchronized long getNotebookSize(String notebookGuid, boolean linkedNotebook) {
        Cursor count = null;
        // The guid fills the placeholder in both halves of the union.
        String[] values = {
                notebookGuid, notebookGuid
        };
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            if (!linkedNotebook) {
                count = db.rawQuery(notebookSizeQuery, values);
            } else {
                count = db.rawQuery(linkedNotebookSizeQuery, values);
            }

            if (count != null && count.moveToFirst()) {
                return count.getLong(0);
            }
        } catch (Exception e) {
            return 0L;
        } finally {
            if (count != null) {
                count.close();
            }
        }
        return 0L;
    }

    /**
     * get the notebooks of a stack whose names match the given text
     */
    @NonNull
    public synchronized NotebookQueryResult getStackNotebooks(int sortOrder, String stackName, String text) throws Exception {

        // Returns the notebooks of stackName whose names contain text, sorted by sortOrder, and
        // tallies them per nb_type by walking the cursor. No transaction is used here, and a null
        // text is treated as empty. An empty list is closed and leaves a result with null cursor.
        NotebookQueryResult out = new NotebookQueryResult();
        Cursor result = null;

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        try {
            if (text == null) {
                text = "";
            }
            // The escaped text is trimmed and wrapped in % on both sides to match anywhere in the
            // name; if the escaped text is Work, the pattern is %Work%.
            String s = SqlLikeEscaper.escapeLike(text).trim();
            String escText = '%' + s + '%';

            stackFilterBuilder.setLength(0);
            stackFilterBuilder.append(stackListQuery);
            // Premium or business accounts keep only rows with nb_type 3 here; all other accounts
            // keep nb_type 1 and 2 rows.
            if (account.isPremiumOrBusiness()) {
                stackFilterBuilder.append(" WHERE nb_type=3");
            } else {
                stackFilterBuilder.append(" WHERE nb_type!=3");
            }
            stackFilterBuilder.append(" ORDER BY ").append(getSortOrder(sortOrder));
            // The argument order follows stackListQuery's placeholders: stack, pattern, business
            // id, stack, pattern.
            result = db.rawQuery(stackFilterBuilder.toString(),
                    new String[]{stackName, escText, String.valueOf(account.getInfo().getBusinessId()), stackName, escText});

            if (result != null && result.moveToFirst()) {
                int totalCount = result.getCount();

                out.totalCount = totalCount;
                out.cursor = result;
                out.isMerged = false;

                // Walks every row to tally nb_type 1, 2 and 3, then moves back to the first row so
                // the caller starts there. Example: types 1, 1, 3 give personalCount 2,
                // sharedCount 0 and businessCount 1.
                for (int i = 0; i < out.totalCount; i++) {
                    result.moveToPosition(i);
                    int type = result.getInt(result.getColumnIndex("nb_type"));
                    switch (type) {
                        case 1:
                            out.personalCount++;
                            break;
                        case 2:
                            out.sharedCount++;
                            break;
                        case 3:
                            out.businessCount++;
                            break;
                    }
                }
                result.moveToFirst();
                logger.debug("getStack total count =" + out.totalCount, null);
            } else {
                if (result != null) {
                    result.close();
                }
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        }
        return out;
    }

    /**
     * get all the notebooks matching a name filter
     */
    public synchronized NotebookQueryResult getFilterNotebooks(String text, int sortOrder, boolean includeLinked, boolean exactMatch) throws Exception {
        // Matches notebook names against text over personal and non-business shared notebooks,
        // plus business ones when includeLinked is set. A count query gives one row per part and a
        // list query the rows, both inside one transaction. When the count query has no row, or
        // the list is empty, a result with null cursor and zero counts is returned.
        Cursor countCursor = null;
        Cursor result = null;

        // Sized to the placeholders: five with the business part, three without.
        String[] filterArgs;
        String[] orderArgs;
        if (includeLinked) {
            filterArgs = new String[5];
            orderArgs = new String[5];
        } else {
            filterArgs = new String[3];
            orderArgs = new String[3];
        }

        // The text is escaped, trimmed, and wrapped in % unless exactMatch is set; with exactMatch
        // the pattern has no added wildcards, so the whole name must match it under LIKE.
        String s = SqlLikeEscaper.escapeLike(text).trim();
        String escText = exactMatch ? s : ('%' + s + '%');
        // busText is non-null exactly when includeLinked is set, so the branch below follows
        // includeLinked.
        String busText = includeLinked ? escText : null;
        if (busText != null) {
            // Count query order: personal pattern, business id and pattern for the shared count,
            // then business id and pattern for businessFilterQuery.
            filterArgs[0] = escText;
            filterArgs[1] = String.valueOf(account.getInfo().getBusinessId());
            filterArgs[2] = escText;
            filterArgs[3] = String.valueOf(account.getInfo().getBusinessId());
            filterArgs[4] = busText;

            // List query order: personal pattern, shared pattern, business id for the shared part,
            // then business id and pattern for businessSortQuery.
            orderArgs[0] = escText;
            orderArgs[1] = orderArgs[0];
            orderArgs[2] = String.valueOf(account.getInfo().getBusinessId());
            orderArgs[3] = String.valueOf(account.getInfo().getBusinessId());
            orderArgs[4] = busText;
        } else {
            filterArgs[0] = escText;
            filterArgs[1] = String.valueOf(account.getInfo().getBusinessId());
            filterArgs[2] = escText;

            orderArgs[0] = escText;
            orderArgs[1] = orderArgs[0];
            orderArgs[2] = String.valueOf(account.getInfo().getBusinessId());
        }

        NotebookQueryResult out = new NotebookQueryResult();

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        filterBuilder.setLength(0);
        filterBuilder.append(nameFilterQuery);
        if (includeLinked) {
            filterBuilder.append(" UNION ALL ");
            filterBuilder.append(businessFilterQuery);
        }

        filterTailBuilder.setLength(0);
        filterTailBuilder.append(stackUnionQuery);
        // businessSortQuery supplies the parenthesis that closes stackUnionQuery; without the
        // business part a bare ' ) ' closes it.
        if (includeLinked) {
            filterTailBuilder.append(" UNION ALL ").append(businessSortQuery).append(getSortOrder(sortOrder));
        } else {
            filterTailBuilder.append(" ) ORDER BY ").append(getSortOrder(sortOrder));
        }

        try {
            db.beginTransaction();
            countCursor = db.rawQuery(filterBuilder.toString(), filterArgs);

            if (countCursor != null && countCursor.moveToFirst()) {
                int personalNBCount = 0;
                int sharedNBCount = 0;
                int businessNBCount = 0;
                int counter = 0;
                int totalCount = 0;

                // Count rows map by position: first personal, second shared, any further row
                // business. Example: rows 4, 2 and 1 give a total of 7.
                do {
                    totalCount += countCursor.getInt(0);

                    if (counter == 0) {
                        personalNBCount = countCursor.getInt(0);
                    } else if (counter == 1) {
                        sharedNBCount = countCursor.getInt(0);
                    } else {
                        businessNBCount = countCursor.getInt(0);
                    }
                    counter++;
                } while (countCursor.moveToNext());

                // The list runs only after the counts; its placeholders are filled from orderArgs.
                result = db.rawQuery(filterTailBuilder.toString(), orderArgs);
                if (result != null && result.moveToFirst()) {
                    out.personalCount = personalNBCount;
                    out.sharedCount = sharedNBCount;
                    out.businessCount = businessNBCount;
                    out.totalCount = totalCount;
                    out.cursor = result;

                    if (isBusinessEnabled) {
                        logger.debug("getFilter text =" + s, null);
                        logger.debug("getFilter pers =" + personalNBCount, null);
                        logger.debug("getFilter shared =" + sharedNBCount, null);
                        logger.debug("getFilter biz =" + businessNBCount, null);
                        logger.debug("getFilter total count =" + totalCount, null);

                        logger.debug("cursor total count =" + out.cursor.getCount(), null);
                    }

                } else {
                    if (result != null) {
                        result.close();
                    }
                    // An empty list returns before the counts are copied, so the result keeps zero
                    // counts; finally still ends the transaction and closes the count cursor.
                    return out;
                }
            } else {
                return out;
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        } finally {
            // Runs on every path, including both early returns.
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return out;
    }


    /**
     * get the personal notebooks matching a name filter
     */
    public synchronized NotebookQueryResult getFilterPersonalOnlyNotebooks(String text, int sortOrder) throws Exception {
        // Personal-only name filter, always with % wildcards and without a transaction;
        // personalCount and totalCount both come from the single count row.
        Cursor countCursor = null;
        Cursor result = null;

        String[] filterArgs;
        String[] orderArgs;

        filterArgs = new String[1];
        orderArgs = new String[1];

        String s = SqlLikeEscaper.escapeLike(text).trim();
        String escText = '%' + s + '%';

        filterArgs[0] = escText;

        orderArgs[0] = escText;

        NotebookQueryResult out = new NotebookQueryResult();

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        filterBuilder.setLength(0);
        filterBuilder.append(nameFilterCountQuery);

        filterTailBuilder.setLength(0);
        // stackFilterQuery is a plain SELECT, so ORDER BY follows it directly with no parenthesis.
        filterTailBuilder.append(stackFilterQuery).append(" ORDER BY ").append(getSortOrder(sortOrder));

        try {
            countCursor = db.rawQuery(filterBuilder.toString(), filterArgs);

            if (countCursor != null && countCursor.moveToFirst()) {
                int totalCount = 0;

                do {
                    totalCount += countCursor.getInt(0);
                } while (countCursor.moveToNext());

                result = db.rawQuery(filterTailBuilder.toString(), orderArgs);
                if (result != null && result.moveToFirst()) {
                    out.personalCount = totalCount;
                    out.totalCount = totalCount;
                    out.cursor = result;

                    if (isBusinessEnabled) {
                        logger.debug("getFilterPersonalOnlyNotebooks text =" + s, null);
                        logger.debug("getFilterPersonalOnlyNotebooks pers =" + totalCount, null);
                        logger.debug("getFilterPersonalOnlyNotebooks total count =" + totalCount, null);

                        logger.debug("cursor total count =" + out.cursor.getCount(), null);
                    }

                } else {
                    if (result != null) {
                        result.close();
                    }
                    return out;
                }
            } else {
                return out;
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        } finally {
            // No transaction here, so only the count cursor needs closing.
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return out;
    }

    /**
     * Business-only name filter; both queries bind business id then pattern. Unlike
     * getFilterNotebooks it uses businessFilterOrderQuery, which has no closing parenthesis, so
     * ORDER BY follows it directly. Counts and cursor are set only when the list has rows.
     */
    public synchronized NotebookQueryResult getFilterBusinessNotebooks(String text, int sortOrder, boolean exactMatch) throws Exception {
        Cursor countCursor = null;
        Cursor result = null;

        String[] filterArgs = new String[2];
        String[] orderArgs = new String[2];

        String s = SqlLikeEscaper.escapeLike(text).trim();
        // With exactMatch the escaped text is bound without % wildcards.
        String escText = exactMatch ? s : ('%' + s + '%');
        filterArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        filterArgs[1] = escText;

        orderArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        orderArgs[1] = escText;

        NotebookQueryResult out = new NotebookQueryResult();

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        filterCountBuilder.setLength(0);
        filterCountBuilder.append(businessFilterQuery);

        filterOrderBuilder.setLength(0);
        filterOrderBuilder.append(businessFilterOrderQuery).append(" ORDER BY ").append(getSortOrder(sortOrder));

        try {
            db.beginTransaction();
            countCursor = db.rawQuery(filterCountBuilder.toString(), filterArgs);

            if (countCursor != null && countCursor.moveToFirst()) {
                int totalCount = 0;

                do {
                    totalCount += countCursor.getInt(0);
                } while (countCursor.moveToNext());

                result = db.rawQuery(filterOrderBuilder.toString(), orderArgs);
                if (result != null && result.moveToFirst()) {
                    // businessCount and totalCount take the counted total, not result.getCount().
                    out.businessCount = totalCount;
                    out.totalCount = totalCount;
                    out.cursor = result;

                    if (isBusinessEnabled) {
                        logger.debug("getFilterBusinessNotebooks text =" + s, null);
                        logger.debug("getFilterBusinessNotebooks biz =" + totalCount, null);
                        logger.debug("getFilterBusinessNotebooks total count =" + totalCount, null);

                        logger.debug("getFilterBusinessNotebooks cursor total count =" + out.cursor.getCount(), null);
                    }

                } else {
                    if (result != null) {
                        result.close();
                    }
                    return out;
                }
            } else {
                return out;
            }
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return out;
    }

}
