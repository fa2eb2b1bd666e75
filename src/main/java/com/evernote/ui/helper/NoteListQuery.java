/*
 * Builds the content URI and SQL selection that a note list loads from. configure, setScope,
 * setTypeAndGuid and setBusiness fix the scope: a numeric type, a guid, an optional
 * linked-notebook guid, and the linked and search flags. setNotes, setFilterClause, addFilter, the
 * task-due setters and addSubscriptionFilter each fill their own clause field. getUri maps the
 * scope onto a provider URI, and getGuid joins the non-empty clauses with AND into the selection.
 * The scope should be set first, because setNotes, the task-due setters and addSubscriptionFilter
 * read the linked flag; equals and hashCode are computed from the generated selection and URI.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.ProviderContract.LinkedNotebooksUris;
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris;
import com.evernote.publicinterface.ProviderContract.LinkedSearchUris;
import com.evernote.publicinterface.ProviderContract.LinkedTagsUris;
import com.evernote.publicinterface.ProviderContract.NoteUris;
import com.evernote.publicinterface.ProviderContract.NotebookUris;
import com.evernote.publicinterface.ProviderContract.SearchUris;
import com.evernote.publicinterface.ProviderContract.TagUris;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import content.ContentClass;
import logging.Logger2;
import app.model.enums.NotificationMode;

public class NoteListQuery implements ContentSource, Cloneable {

    /**
     * Second path segment, after guid, of the personal type 12 URI; no other code path reads it.
     */
    private String resourceGuid = null;
    /**
     * Content-class restriction written by setNotes, either an equality or an IN list on the
     * content_class column.
     */
    private String contentClassClause;
    /**
     * Task-date restriction; each task-due setter replaces it wholesale, and addSubscriptionFilter
     * appends to it.
     */
    private String dueDateClause;
    /**
     * Caller-supplied selection fragment, placed into getGuid's output exactly as given.
     */
    private String filterClause;
    /**
     * Path segment that getUri appends for most types; it names a tag, notebook, note or search
     * depending on type.
     */
    private String guid;
    /**
     * Chooses the linked_* URIs in getUri and the linked_notes column prefix in setNotes.
     */
    private boolean linked;
    /**
     * Appended as an already-encoded segment by buildUri; a non-empty value makes configure set
     * linked.
     */
    private String linkedGuid;
    /**
     * Built up by addFilter; for a non-search type 1 query its presence also drops guid from the
     * tags URI.
     */
    private String queryClause;
    /**
     * For types 1 and 2, routes getUri through buildUri instead of the tag or notebook URIs.
     */
    private boolean search;
    /**
     * Scope selector switched on in getUri; 7 and 15 are the business types that add the
     * business-id selection in getGuid.
     */
    private int type;
    /**
     * List last given to setNotes, checked by containsNote; null until setNotes is called.
     */
    private List<ContentClass> notes;
    /**
     * Scratch calendar the task-due setters use to find local midnight; clone copies the
     * reference, so a clone and its original share it.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Supplies login state and business id for business selections, and is compared in equals.
     */
    private BaseAccount account;

    static {
        Logger2.create(NoteListQuery.class);
    }

    /**
     * Starts as type 0, unlinked and non-search with no clauses, so getUri yields the personal
     * notes URI and getGuid yields null until setters run.
     */
    public NoteListQuery(BaseAccount account) {
        this.guid = null;
        this.linkedGuid = null;
        this.type = 0;
        this.linked = false;
        this.search = false;
        this.filterClause = null;
        this.queryClause = null;
        this.contentClassClause = null;
        this.dueDateClause = null;
        this.notes = null;
        this.account = account;
    }

    /**
     * Builds a search URI for guid. An unlinked query gives search/guid. A linked query with
     * linkedGuid gives linked search plus linkedGuid, kept verbatim as an encoded segment, plus
     * guid. A linked query without linkedGuid gives null when allowNullLinkedGuid is set (type 3
     * only), and the business search URI otherwise.
     */
    @Nullable
    private Uri buildUri(boolean linked, boolean allowNullLinkedGuid) {
        if (!linked) {
            return SearchUris.SEARCH_URI.buildUpon().appendPath(this.guid).build();
        }
        if (this.linkedGuid != null) {
            return LinkedSearchUris.LINKED_SEARCH_URI.buildUpon().appendEncodedPath(this.linkedGuid).appendPath(this.guid).build();
        } else if (allowNullLinkedGuid) {
            return null;
        } else {
            return LinkedSearchUris.BUSINESS_SEARCH_URI.buildUpon().appendPath(this.guid).build();
        }
    }

    /**
     * Despite its name, returns the SQL selection rather than an id. It joins queryClause,
     * dueDateClause, filterClause and contentClassClause in that order, skipping empty ones, with
     * " AND " between them. For example, queryClause "a=1" and filterClause "b=2" give "a=1 AND
     * b=2".
     */
    @Override
    public String getGuid() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (!TextUtils.isEmpty(this.queryClause)) {
            first = false;
            sb.append(this.queryClause);
        }
        if (!TextUtils.isEmpty(this.dueDateClause)) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;
            sb.append(this.dueDateClause);
        }
        if (!TextUtils.isEmpty(this.filterClause)) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;
            sb.append(this.filterClause);
        }
        if (!TextUtils.isEmpty(this.contentClassClause)) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;
            sb.append(this.contentClassClause);
        }
        // For business types with a logged-in account, restricts remote_notebooks.business_id to
        // the account's business and appends the provider's sync-mode selection; first is not
        // updated because nothing follows.
        if ((this.type == 7 || this.type == 15) && this.account.isLoggedIn()) {
            if (!first) {
                sb.append(" AND ");
            }
            sb.append("remote_notebooks").append(".").append("business_id").append("=");
            sb.append(this.account.getInfo().getBusinessId());
            sb.append(" AND ");
            sb.append(EvernoteProvider.SYNC_MODE_SELECTION);
        }
        // Returns null instead of an empty string when no clause is set.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Shallow copy: the notes list, calendar and account are shared with the original.
     */
    @Override
    public NoteListQuery clone() throws CloneNotSupportedException {
        return (NoteListQuery) super.clone();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Raw guid field, needed because getGuid returns the selection.
     */
    public String getGuid2() {
        return this.guid;
    }

    /**
     * Two queries are equal when selection, guid, linkedGuid, URI and account all match; identity
     * short-circuits only after the instanceof check.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteListQuery)) {
            return false;
        }
        NoteListQuery oNLQ = (NoteListQuery) obj;
        return oNLQ == this || (TextUtils.equals(getGuid(), oNLQ.getGuid()) && TextUtils.equals(this.guid, oNLQ.guid) && TextUtils.equals(this.linkedGuid, oNLQ.linkedGuid) && TextUtils.equals(getUri(), oNLQ.getUri()) && this.account.equals(oNLQ.account));
    }

    public String getLinkedGuid() {
        return this.linkedGuid;
    }

    /**
     * Maps type, linked and search onto one provider URI string. Types 8 and 10 and any other
     * unlisted value fall to the default notes URIs; configure and setTypeAndGuid store 10 as 1.
     * Only type 3 can return null, when it is linked without a linkedGuid.
     */
    @Override
    public String getUri() {
        Uri linkedTagsUri;
        Uri allNotebooksUri;
        Uri notesUri;
        Uri result = null;
        switch (this.type) {
            case 0:
                if (!this.linked) {
                    result = NoteUris.PERSONAL_NOTES_URI;
                    break;
                }
                result = LinkedNotesUris.LINKED_NOTES_URI;
                break;
            case 1:
                if (this.search) {
                    result = buildUri(this.linked, false);
                    break;
                } else {
                    if (this.linked) {
                        linkedTagsUri = LinkedTagsUris.LINKED_TAGS_URI;
                    } else {
                        linkedTagsUri = TagUris.TAGS_URI;
                    }
                    // With a query clause the tags URI omits guid and ends in notes, so the tag
                    // restriction must come from queryClause itself.
                    if (this.queryClause == null) {
                        result = linkedTagsUri.buildUpon().appendPath(this.guid).appendEncodedPath("notes").build();
                    } else {
                        result = linkedTagsUri.buildUpon().appendEncodedPath("notes").build();
                    }
                    break;
                }
            case 2:
                if (this.search) {
                    result = buildUri(this.linked, false);
                    break;
                } else {
                    if (this.linked) {
                        allNotebooksUri = LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
                    } else {
                        allNotebooksUri = NotebookUris.NOTEBOOKS_URI;
                    }
                    // guid goes through appendPath, so it is percent-encoded, while notes is
                    // appended as an encoded literal.
                    result = allNotebooksUri.buildUpon().appendPath(this.guid).appendEncodedPath("notes").build();
                    break;
                }
            case 3:
                // Type 3 passes true, so a linked query without linkedGuid yields null here
                // instead of the business search URI.
                result = buildUri(this.linked, true);
                break;
            case 4:
                if (this.linked) {
                    notesUri = LinkedNotesUris.LINKED_NOTES_URI;
                } else {
                    notesUri = NoteUris.NOTES_URI;
                }
                result = notesUri.buildUpon().appendPath(this.guid).build();
                break;
            case 5:
                if (this.linked) {
                    notesUri = LinkedNotesUris.LINKED_NOTES_URI;
                } else {
                    notesUri = NoteUris.NOTES_URI;
                }
                result = notesUri.buildUpon().appendEncodedPath("stack").appendPath(this.guid).build();
                break;
            case 6:
                result = LinkedNotesUris.LINKED_NOTES_URI;
                break;
            case 7:
                result = LinkedNotesUris.LINKED_NOTES_URI;
                break;
            case 9:
                // Type 9 always builds a linked search URI, whatever the linked flag says.
                result = buildUri(true, false);
                break;
            case 11:
                if (!this.linked) {
                    result = NoteUris.RELATED_NOTES_URI;
                    break;
                }
                result = LinkedNotesUris.LINKED_NOTES_URI;
                break;
            case 12:
                if (!this.linked) {
                    // Personal type 12 URI carries guid then resourceGuid as two path segments; a
                    // linked query uses the plain linked notes URI.
                    result = NoteUris.RELATED_NOTES_ALT_URI.buildUpon().appendPath(this.guid).appendPath(this.resourceGuid).build();
                    break;
                }
                result = LinkedNotesUris.LINKED_NOTES_URI;
                break;
            case 13:
                result = NoteUris.ALL_ACCOUNT_NOTES_URI;
                break;
            case 14:
                result = NoteUris.INACTIVE_NOTES_URI;
                break;
            case 15:
                result = LinkedNotesUris.INACTIVE_LINKED_NOTES_URI;
                break;
            case 16:
                result = ProviderContract.getNotesUri(true, this.linked).buildUpon().appendPath(this.guid).build();
                break;
            case 17:
                result = SearchUris.SEARCH_ALL_URI.buildUpon().appendPath(this.guid).build();
                break;
            default:
                if (!this.linked) {
                    result = NoteUris.NOTES_URI;
                } else {
                    result = LinkedNotesUris.LINKED_NOTES_URI;
                }
                break;
        }
        // result is null only from buildUri in the type 3 branch.
        if (result == null) {
            return null;
        }
        return result.toString();
    }

    /**
     * False before setNotes is called; otherwise relies on ContentClass equality.
     */
    public boolean containsNote(ContentClass contentClass) {
        return this.notes != null && this.notes.contains(contentClass);
    }

    @Override
    public int hashCode() {
        // Hashes only selection, linkedGuid and URI, a subset of what equals compares, so equal
        // queries hash alike.
        return Arrays.hashCode(new Object[]{getGuid(), this.linkedGuid, getUri()});
    }

    /**
     * Same type test that getGuid uses to add the business-id selection.
     */
    public boolean isBusinessType() {
        return this.type == 15 || this.type == 7;
    }

    public boolean isLinked() {
        return this.linked;
    }

    public boolean hasDueDateFilter() {
        return !TextUtils.isEmpty(this.dueDateClause);
    }

    /**
     * True only in notebook scope (type 2) with the same guid; the search flag is not checked.
     */
    public boolean matchesNotebook(String guid) {
        return 2 == this.type && TextUtils.equals(this.guid, guid);
    }

    /**
     * Stores the list and builds contentClassClause from its values, escaped with sqlEscapeString.
     * One value gives "notes.content_class = 'X'"; values X and Y give "notes.content_class IN
     * ('X','Y')"; the prefix is linked_notes when linked. An empty list stores the list but leaves
     * any earlier clause in place.
     */
    public void setNotes(@NonNull List<ContentClass> notes2) {
        String columnName;
        this.notes = notes2;
        if (!notes2.isEmpty()) {
            if (this.linked) {
                columnName = "linked_notes.content_class";
            } else {
                columnName = "notes.content_class";
            }
            if (notes2.size() == 1) {
                this.contentClassClause = columnName + " = " + DatabaseUtils.sqlEscapeString(notes2.get(0).getValue());
                return;
            }
            StringBuilder sb = new StringBuilder("(");
            DatabaseUtils.appendEscapedSQLString(sb, notes2.get(0).getValue());
            for (int i = 1; i < notes2.size(); i++) {
                sb.append(",");
                DatabaseUtils.appendEscapedSQLString(sb, notes2.get(i).getValue());
            }
            sb.append(")");
            this.contentClassClause = columnName + " IN " + sb.toString();
        }
    }

    /**
     * Wraps the arguments with Arrays.asList, so the stored list is backed by the varargs array.
     */
    public void setNotesVarargs(ContentClass... notes2) {
        setNotes(Arrays.asList(notes2));
    }

    /**
     * Sets a non-search scope that is linked exactly when linkedNotebookGuid is non-empty.
     */
    public void setScope(int type2, String guid2, String linkedNotebookGuid) {
        configure(type2, guid2, linkedNotebookGuid, false, !TextUtils.isEmpty(linkedNotebookGuid));
    }

    /**
     * Type 10 short-circuits to a linked tag scope (type 1), leaving linkedGuid and search
     * untouched. Otherwise it stores all scope fields. linked becomes true for a non-empty
     * linkedNotebookGuid, for types 6, 7, 9 or 15, or when makeLinked is set. For example,
     * configure(2, "nb", null, false, true) gives a linked notebook scope.
     */
    public void configure(int type2, String guid2, String linkedNotebookGuid, boolean search2, boolean makeLinked) {
        if (type2 == 10) {
            setTypeAndGuid(1, guid2, true);
            return;
        }
        this.type = type2;
        this.guid = guid2;
        this.linkedGuid = linkedNotebookGuid;
        this.search = search2;
        boolean linked2 = !TextUtils.isEmpty(linkedNotebookGuid) || this.type == 6 || this.type == 7 || this.type == 9 || this.type == 15;
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            linked2 = linked2 || makeLinked;
        }
        this.linked = linked2;
    }

    /**
     * Sets only type, guid and linked, with 10 mapped to 1; linkedGuid, search and all clauses
     * keep their earlier values.
     */
    public void setTypeAndGuid(int typeIn, String guid2, boolean makeLinked) {
        int type2;
        if (typeIn == 10) {
            type2 = 1;
        } else {
            type2 = typeIn;
        }
        this.type = type2;
        this.guid = guid2;
        this.linked = makeLinked;
    }

    /**
     * true selects the business scope (type 7, no guid, linked); false resets to the unlinked
     * all-notes scope (type 0, no guid).
     */
    public void setBusiness(boolean linked2) {
        if (!linked2 && linked2) {
            throw new IllegalArgumentException("Business notes are always linked");
        } else if (linked2) {
            setTypeAndGuid(7, null, true);
        } else {
            setTypeAndGuid(0, null, linked2);
        }
    }

    public void setGuid(String guid2) {
        this.guid = guid2;
    }

    /**
     * The clause takes part in getGuid's output only when non-empty; null clears it.
     */
    public void setFilterClause(String filter) {
        this.filterClause = filter;
    }

    /**
     * Selects tasks with no due date that are either incomplete or, when includeCompleted,
     * completed at or after local midnight of endDate, and that have a task_date. With midnight M,
     * this gives "task_due_date IS NULL AND (task_complete_date IS NULL OR task_complete_date >=
     * M) AND task_date IS NOT NULL ". Replaces any earlier dueDateClause, including a subscription
     * filter.
     */
    public void setTaskDueFilter(Date endDate, boolean includeCompleted) {
        String clause;
        this.calendar.setTime(endDate);
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the time of day is
        // zeroed in the default time zone.
        this.calendar.set(11, 0);
        this.calendar.set(12, 0);
        this.calendar.set(13, 0);
        Date startOfDay = this.calendar.getTime();
        long d1 = startOfDay.getTime();
        // The column names are unqualified, so linked and personal scopes build the same text.
        if (this.linked) {
            clause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (includeCompleted) {
                clause = clause + "OR task_complete_date >= " + d1;
            }
            this.dueDateClause = clause + ") AND task_date IS NOT NULL ";
        } else {
            clause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (includeCompleted) {
                clause = clause + "OR task_complete_date >= " + d1;
            }
            this.dueDateClause = clause + ") AND task_date IS NOT NULL ";
        }
    }

    /**
     * Selects tasks that have a due date and are incomplete or, when includeCompletedTasks,
     * completed since midnight of now. beginDate and endDate add inclusive bounds only when
     * positive, so 0 leaves that side open. For example, begin 1000 and end 0 append " AND
     * task_due_date>= 1000" only.
     */
    public void setTaskDueRange(long beginDate, long endDate, Date now, boolean includeCompletedTasks) {
        this.calendar.setTime(now);
        this.calendar.set(11, 0);
        this.calendar.set(12, 0);
        this.calendar.set(13, 0);
        long d2 = this.calendar.getTime().getTime();
        String clause = "";
        if (this.linked) {
            clause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL ";
            if (includeCompletedTasks) {
                clause = clause + " OR task_complete_date >= " + d2;
            }
            this.dueDateClause = clause + ")";
            if (beginDate > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.dueDateClause).append(" AND ").append("task_due_date").append(">= ");
                this.dueDateClause = sb.append(beginDate).toString();
            }
            if (endDate > 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.dueDateClause).append(" AND ").append("task_due_date").append("<= ");
                this.dueDateClause = sb2.append(endDate).toString();
                return;
            }
            return;
        }
        String clause2 = "task_due_date IS NOT NULL AND (task_complete_date IS NULL";
        if (includeCompletedTasks) {
            clause2 = clause2 + " OR task_complete_date >= " + d2;
        }
        this.dueDateClause = clause2 + ")";
        if (beginDate > 0) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(this.dueDateClause).append(" AND ").append("task_due_date").append(">= ");
            this.dueDateClause = sb3.append(beginDate).toString();
        }
        if (endDate > 0) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(this.dueDateClause).append(" AND ").append("task_due_date").append("<= ");
            this.dueDateClause = sb4.append(endDate).toString();
        }
    }

    /**
     * Appends filter to queryClause with a lowercase " and " and no added parentheses; the first
     * call, or a call after an empty clause, stores filter alone.
     */
    public void addFilter(String filter) {
        if (!TextUtils.isEmpty(this.queryClause)) {
            this.queryClause = this.queryClause + " and " + filter;
        } else {
            this.queryClause = filter;
        }
    }

    /**
     * Selects dated tasks (task_date present) that are incomplete or, when includeCompleted,
     * completed since midnight of today. A positive dueBefore also requires a due date at or
     * before it, or none. For example, 5000 appends " AND (task_due_date<= 5000 OR task_due_date
     * IS NULL)".
     */
    public void setTaskDueBefore(Date today, long dueBefore, boolean includeCompleted) {
        String clause;
        this.calendar.setTime(today);
        this.calendar.set(11, 0);
        this.calendar.set(12, 0);
        this.calendar.set(13, 0);
        long d1 = this.calendar.getTime().getTime();
        if (this.linked) {
            clause = "(task_complete_date IS NULL ";
            if (includeCompleted) {
                clause = clause + " OR task_complete_date >= " + d1;
            }
            this.dueDateClause = clause + ") AND task_date IS NOT NULL ";
            if (dueBefore > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.dueDateClause).append(" AND (").append("task_due_date").append("<= ");
                this.dueDateClause = sb.append(dueBefore).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        } else {
            clause = "(task_complete_date IS NULL ";
            if (includeCompleted) {
                clause = clause + "OR task_complete_date >= " + d1;
            }
            this.dueDateClause = clause + ") AND task_date IS NOT NULL ";
            if (dueBefore > 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.dueDateClause).append(" AND (").append("task_due_date").append("<= ");
                this.dueDateClause = sb2.append(dueBefore).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        }
    }

    /**
     * Linked scopes only: excludes remote notebooks whose subscription setting equals
     * NotificationMode.NONE's value. It is appended to dueDateClause, so a later task-due setter
     * discards it, and it should be called after them.
     */
    public void addSubscriptionFilter() {
        if (this.linked) {
            String subscriptionClause = new StringBuilder("remote_notebooks.subscription_settings!=").append(NotificationMode.NONE.getValue()).toString();
            if (TextUtils.isEmpty(this.dueDateClause)) {
                this.dueDateClause = subscriptionClause;
            } else {
                this.dueDateClause = this.dueDateClause + " AND " + subscriptionClause;
            }
        }
    }

    /**
     * Read only by the personal type 12 branch of getUri.
     */
    public void setResourceGuid(String resourceGuid2) {
        this.resourceGuid = resourceGuid2;
    }
}
