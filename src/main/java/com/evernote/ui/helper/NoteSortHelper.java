/*
 * Builds SQL fragments for note lists from a sort criterion, switching table and column names
 * between the local and linked-notebook schemas. buildQuery yields the columns, ORDER BY and GROUP
 * BY for a grouped query that counts notes per section (month, title group or notebook), and
 * returns null for criteria that have no grouping. getSortString2 yields the ORDER BY for the note
 * rows themselves, keyed off the same criteria. Both methods are static and share no state beyond
 * a debug flag read once when the class loads.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.util.AppComponents;

import logging.Logger2;

/**
 * Sort helper to provide the sort string / query to get the note list for any sort type
 */
public final class NoteSortHelper {

    public static final int NONE = 0;

    // Logging
    private static final Logger2 LOG = Logger2.forClass(NoteSortHelper.class);
    /**
     * Read once at class load, so later changes to the feature flag are not seen by this class.
     */
    private static final boolean DEBUG_ENABLED = AppComponents.features().isDebugEnabled();

    private NoteSortHelper() {
    }


    /**
     * Contains the query in three parts: column names, order by, group by
     */
    public static class SortQuery {
        // Set of columns to be fetched (column names and aliases)
        public final String[] columns;

        // ORDER BY value
        public final String orderBy;

        // GROUP BY value
        public final String groupBy;

        /**
         * Plain holder; the columns array is stored as passed, not copied.
         */
        public SortQuery(String[] columns, String orderBy, String groupBy) {
            this.columns = columns;
            this.orderBy = orderBy;
            this.groupBy = groupBy;
        }
    }

    /**
     * Returns {@link SortQuery} object if the provided sort criteria expended the ordinary sort string and need query adjustment
     */
    @Nullable
    public static SortQuery buildQuery(boolean isLinked, NoteListCursor.SortCriteria sortType) {

        // Linked notes and notebooks live in separate tables, and linked notebooks keep their
        // display name in share_name rather than name.
        final String notes = isLinked ? "linked_notes" : "notes";
        final String notebooks = isLinked ? "remote_notebooks" : "notebooks";
        final String notebookName = isLinked ? "share_name" : "name";

        // The default month order is newest first; only the _19 cases override it to ascending, so
        // the _91 cases rely on this initial value.
        String sortOrder = "month DESC";
        String groupBy;
        String[] columns;

        switch (sortType) {
            case BY_DATE_CREATED_19: {
                // Each row of the grouped query is one section: the timestamp in milliseconds is
                // divided by 1000 to give Unix seconds, formatted in local time as a "YYYY-MM"
                // string, and count(...) gives how many notes fall in that month. Two notes
                // stamped in the same local month produce the same string and so land in the same
                // group.
                columns = new String[] {"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month", "count(" + notes + "." + "guid" + ")",
                        "notebook_str_grp"};
                sortOrder = "month ASC";
                groupBy = "month";
                break;
            }

            case BY_DATE_CREATED_91: {
                columns = new String[] {"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month", "count(" + notes + "." + "guid" + ")",
                        "notebook_str_grp"};
                groupBy = "month";
                break;
            }

            case BY_DATE_UPDATED_19: {
                columns = new String[] {"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month", "count(" + notes + "." + "guid" + ")",
                        "notebook_str_grp"};
                sortOrder = "month ASC";
                groupBy = "month";
                break;
            }

            case BY_DATE_UPDATED_91: {
                columns = new String[] {"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month", "count(" + notes + "." + "guid" + ")",
                        "notebook_str_grp"};
                groupBy = "month";
                break;
            }

            case BY_TITLE_AZ: {
                // Title sections group by the string_group column; the localized collation orders
                // the groups and the Unicode collation breaks ties.
                columns = new String[] {"string_group", "count(" + notes + "." + "guid" + ")", "notebook_str_grp"};
                sortOrder = notes + "." + "string_group" + " COLLATE LOCALIZED ASC, " + notes +
                        "." + "string_group" + " COLLATE UNICODE ASC";
                groupBy = "string_group";
                break;
            }

            case BY_NOTEBOOK_AZ: {
                columns = new String[] {"notebook_name", "count(" + notes + "." + "guid" + ")", "notebook_str_grp"};
                // Groups by notebook guid rather than name, so two notebooks with the same name
                // still form separate sections; the guid column differs between the linked and
                // local schemas.
                groupBy = new StringBuilder().append(notes).append(".").append(isLinked ? "linked_notebook_guid" : "notebook_guid").toString();
                sortOrder = notebooks + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + "name_num_val" + " ASC, " + notebooks +
                        "." + notebookName + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + notebookName + " COLLATE UNICODE ASC";
                break;
            }

            case BY_REMINDER_NOTEBOOK: {
                columns = new String[] {"notebook_name", "count(" + notes + "." + "guid" + ")", "notebook_str_grp"};
                // Unlike the notebook sort, this groups on notebook_guid for both schemas.
                groupBy = notes + "." + "notebook_guid";
                sortOrder = notebooks + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + "name_num_val" + " ASC, " + notebooks +
                        "." + notebookName + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + notebookName + " COLLATE UNICODE ASC";
                break;
            }

            // Task-date, due-date and size criteria, like any other unlisted one, get no grouping
            // and yield null.
            default:
                return null;
        }

        return new SortQuery(columns, sortOrder, groupBy);
    }

    /**
     * Returns the sort string for the provided sort type
     */
    public static String getSortString2(NoteListCursor.SortCriteria sortType, boolean isLinked) {
        // Same table choice as buildQuery; note that the argument order here is criterion first,
        // then the linked flag.
        final String notes = isLinked ? "linked_notes" : "notes";
        final String notebooks = isLinked ? "remote_notebooks" : "notebooks";

        // Stays null for any criterion not handled below, and that null is returned to the caller.
        String sortOrder = null;
        switch (sortType) {
            case BY_DATE_CREATED_19:
                sortOrder = "created ASC ";
                break;
            case BY_DATE_CREATED_91:
                sortOrder = "created DESC ";
                break;
            case BY_DATE_UPDATED_19:
                sortOrder = "updated ASC ";
                break;
            case BY_DATE_UPDATED_91:
                sortOrder = "updated DESC ";
                break;
            case BY_TITLE_AZ:
                // Rows sort by title group, then by title_num_val, then by title, so within a
                // group their order follows the sections from buildQuery's BY_TITLE_AZ case.
                sortOrder = notes + "." + "string_group" + " COLLATE LOCALIZED ASC, " + notes +
                        "." + "string_group" + " COLLATE UNICODE ASC, " + notes +
                        "." + "title_num_val" + " ASC, " + notes +
                        "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_REMINDER_NOTEBOOK:
                // Column names here are unqualified, so they must be unambiguous in the query that
                // uses this string. Rows sort by notebook first, then newest task_date, then
                // title.
                sortOrder = "name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, notebook_name COLLATE LOCALIZED ASC"
                        + ", task_date DESC "
                        + ", title_num_val COLLATE LOCALIZED ASC, title COLLATE LOCALIZED ASC";
                break;
            case BY_NOTEBOOK_AZ:
                final String notebookName = isLinked ? "share_name" : "name";
                // Orders by notebook exactly as buildQuery does, then by note title within each
                // notebook, so the rows follow their notebook sections.
                sortOrder = notebooks + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + "name_num_val" + " ASC, " + notebooks +
                        "." + notebookName + " COLLATE LOCALIZED ASC, " + notebooks +
                        "." + notebookName + " COLLATE UNICODE ASC, " + notes +
                        "." + "string_group" + " COLLATE LOCALIZED ASC, " + notes +
                        "." + "title_num_val" + " ASC, " + notes +
                        "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_TASK_DATE_19:
                sortOrder = "task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case BY_TASK_DUE_DATE_19:
                sortOrder = "task_due_date ASC , task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case BY_NOTE_SIZE:
                sortOrder = "size DESC";
                break;
        }

        if (DEBUG_ENABLED) {
            LOG.debug("getSortString()::sortOrder=" + sortOrder, null);
        }

        return sortOrder;
    }
}
