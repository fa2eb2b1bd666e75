/*
 * Loads note rows from the account's content provider and serves them to a list by position, along
 * with section headers and a local reminder-order cache. A leaf instance holds one cursor:
 * queryWithSort and requeryUri fetch it through queryInSegments, which pages the uri with limit
 * and offset and joins the pages in a MergeCursor. regroup then builds GroupSection headers from a
 * separate group-by query chosen by sortCriteria, and reconciles them with the row count. A
 * container instance holds child NoteListCursors instead: counts, reads and requeries go to each
 * child in list order, and findChildHelper maps a list position onto a child and an offset. Reads,
 * grouping and requeries lock on cursorLock, and cachedCount is reset to -1 whenever the rows may
 * have changed.
 */
package com.evernote.ui.helper;

import app.thrift.messages.InvitationUpdate;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.ThreadRecipient;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;
import com.obnevio.evertask.R;

import content.ContentClass;
import query.CursorFetcher;
import query.StringConverter;
import note.editing.EditSessionManager;
import app.tortavex.EnmlConverter;
import logging.Logger2;
import messages.Recipient;
import app.util2.Utils;
import app.auth.Contact2;
import app.auth.NotePrivilege;
import app.auth.NoteRestrictions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Either a leaf with its own cursor or a container whose children field is set; most public
 * methods first check children and then take one path or the other.
 */
public class NoteListCursor extends AbstractCursorList {

    protected static final Logger2 LOG14 = Logger2.getLogger(NoteListCursor.class);

    public enum NoteSourceType {
        UNKNOWN, PERSONAL, LINKED, BUSINESS, SINGLE, COOPERATION_SPACE_SHARE_NOTE, PUBLIC_SHARE
    }

    /**
     * Represents a grouping of items. This is used to construct the actual headers and also
     * provides metadata about these groups, including the first item offset into the list
     * and the number of items represented by that group.
     */
    public class GroupSection extends AbstractCursorList.ComparableItem {
        public String title;
        /**
         * Index of the group's first row in the list; constructors always overwrite the -1
         * default, and regroup shifts it by the row counts of earlier children.
         */
        public int startOffset = -1;
        public int itemCount = 0;
        /**
         * findGroupIndex compares this against a cursor index to find which group holds a row.
         */
        public int rawPosition = 0;
        /**
         * Set by addGroup to the group's position in its list; compareTo adds it to startOffset,
         * so groups that share an offset stay in insertion order.
         */
        public int index;
        /**
         * 1 marks the empty leading group that addHeaderGroup inserts, which stops a second one
         * from being added.
         */
        public int headerFlag = 0;
        /**
         * Set for the reminder notebook, task due date and task date groupings, so callers can
         * tell reminder sections apart.
         */
        public boolean reminderGroup;

        public GroupSection(String title, int startOffset, int itemCount) {
            this.title = title;
            this.startOffset = startOffset;
            this.itemCount = itemCount;
        }

        /**
         * Orders by start offset plus index.
         */
        @Override
        public int compareTo(Object another) {
            // The cast throws ClassCastException for a non-ComparableItem argument; null and
            // non-GroupSection items compare as equal (0). Example: offset 10 index 2 against
            // offset 10 index 3 gives -1.
            AbstractCursorList.ComparableItem comparable = (AbstractCursorList.ComparableItem) another;
            int result = 0;

            if (comparable != null && (comparable instanceof GroupSection)) {
                GroupSection that = (GroupSection) comparable;
                result = (this.startOffset + this.index) - (that.startOffset + that.index);
            }
            return result;
        }

        @Override
        public String toString() {
            return "title=" + title + " startOffset=" + startOffset + " itemCount=" + itemCount +
                    " rawPosition=" + rawPosition + " index=" + index;
        }
    }

    /**
     * Class that is used to return an item that is found in one of the subcursors.
     */
    public class ChildPosition {
        /**
         * child is the leaf that holds the row and offset is the row's index inside that leaf's
         * own cursor.
         */
        public NoteListCursor child;
        public int offset;
        public ChildPosition(NoteListCursor child, int offset) {
            this.child = child;
            this.offset = offset;
        }
    }

    /**
     * Structure that holds a reminder time order for reminders which may not have been applied to the cursor yet
     */
    private static class ReminderCacheEntry {
        /**
         * position is the row in the underlying cursor that this display slot shows; it changes
         * order when reminders are moved, while the cursor rows stay put.
         */
        int position;
        /**
         * -1 means no local override, so readers fall back to the cursor's task_date column (22).
         */
        long reminderTime;

        public ReminderCacheEntry(int position) {
            this.position = position;
            this.reminderTime = -1L;
        }
    }

    /**
     * Interface for projection
     */
    public interface Projection {}

    /**
     * Default projection, used for all list types. Subclasses may append further columns.
     */
    public static class DefaultProjection implements Projection {
        /**
         * The accessors read these by fixed index (for example 16 for content_class, 25 for
         * note_restrictions), so the order here must match those numbers.
         */
        protected String[] columns = {
                "guid",                         // 0
                "title",                        // 1
                "created",                      // 2
                "updated",                      // 3
                "latitude",                     // 4
                "longitude",                    // 5
                "altitude",                     // 6
                "usn",                          // 7
                "author",                       // 8
                "city",                         // 9
                "country",                      // 10
                "source",                       // 11
                "source_url",                   // 12
                "state",                        // 13
                "dirty",                        // 14
                "notebook_guid",                // 15
                "content_class",                // 16
                "content_length",               // 17
                "content_hash",                 // 18
                "cached",                       // 19
                "task_due_date",                // 20
                "task_complete_date",           // 21
                "task_date",                    // 22
                "state_mask",                   // 23
                "titleQuality",                 // 24
                "note_restrictions",            // 25
                "thumbnail_mime",               // 26
                "resource_count",               // 27
                "has_multiple_mime_types",      // 28
                "thumbnail_usn",                // 29
                "snippet",                      // 30
                "res_guid",                     // 31
                "bit_mask",                     // 32
                "source_app"                    // 33
        };
        public String[] getColumns() {
            return columns;
        }
    }

    public static class NotebookProjection extends DefaultProjection {

        /**
         * Appends notebook_name at index 34 and notebook_str_grp at 35 after the 34 default
         * columns; getNotebookName reads index 34, so it only works with this projection.
         */
        public NotebookProjection() {
            String[] append = { "notebook_name", "notebook_str_grp" };
            String[] newColumns = new String[columns.length + append.length];
            System.arraycopy(columns, 0, newColumns, 0, columns.length);
            System.arraycopy(append, 0, newColumns, columns.length, append.length);
            this.columns = newColumns;
        }
    }

    /**
     * Sort criteria for note lists; also decides how the list sections are grouped.
     */
    public enum SortCriteria {
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size");

        /**
         * Label passed to analytics; several criteria share one, so it does not identify a
         * constant uniquely.
         */
        private String analyaticsLabel;

        SortCriteria(String analyticsLabel) {
            this.analyaticsLabel = analyticsLabel;
        }

        public String getAnalyaticsLabel() {
            return analyaticsLabel;
        }

        public static String getPrefKeyForTag(@NonNull String tag) {
            // One preference key per list tag, so each list remembers its own sort.
            return tag + "SORT_BY";
        }

        public static SortCriteria load(@NonNull String tag, @NonNull SortCriteria defaultSortCriteria) {
            // A missing key yields -1, and restoreFromId maps -1 to the caller's default because
            // no ordinal is negative.
            final int restoreId = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getInt(getPrefKeyForTag(tag), -1);

            return restoreFromId(restoreId, defaultSortCriteria);
        }

        public static SortCriteria restoreFromId(int id, @NonNull SortCriteria defaultSortCriteria) {

            // The stored value is the ordinal, so reordering or inserting constants changes which
            // criteria a saved preference restores.
            for (SortCriteria sortCriteria : SortCriteria.values()) {
                if (sortCriteria.ordinal() == id) {
                    return sortCriteria;
                }
            }

            return defaultSortCriteria;
        }

        public static void save(@NonNull String tag, @Nullable SortCriteria sortCriteria) {
            SharedPreferences pref = AppPreferences2.getAppPreferences(Evernote.getAppContext());
            // Removing the key, rather than storing a value, makes the next load return whatever
            // default that caller passes.
            if (sortCriteria == null) {
                pref.edit().remove(getPrefKeyForTag(tag)).apply();
            } else {
                pref.edit().putInt(getPrefKeyForTag(tag), sortCriteria.ordinal()).apply();
            }
        }

        /**
         * Gets the cursor used for group by queries.  It should be closed when you are done using it.
         */
        public static Cursor getGroupByCursor(@NonNull BaseAccount account, Uri uri, NoteListQuery query, boolean isLinked, SortCriteria sortCriteria) {
            // Returns null when NoteSortHelper has no group query for the criteria; the caller
            // owns the returned cursor and must close it.
            String guid = null;
            if (query != null) {
                // if there's a uri or a guid, set it here
                uri = TextUtils.isEmpty(query.getUri()) ? uri : Uri.parse(query.getUri());
                guid = query.getGuid();
            }

            NoteSortHelper.SortQuery sortQuery = NoteSortHelper.buildQuery(isLinked, sortCriteria);

            Cursor cursor = null;
            if (sortQuery != null) {
                // The grouping column and the criteria name travel as uri query parameters, which
                // the provider reads to build its group-by query.
                Uri.Builder builder = uri.buildUpon()
                        .appendQueryParameter("groupby", sortQuery.groupBy);

                builder.appendQueryParameter("sort_criteria", sortCriteria.toString());

                String[] projection = sortQuery.columns;
                String sortString = sortQuery.orderBy;

                cursor = account.provider().query(builder.build(), projection,
                        guid, null, sortString);
            }

            return cursor;
        }

        public static Projection getProjection(SortCriteria sortCriteria) {
            // The six title, date and size criteria use the plain columns; every other criteria
            // (notebook, reminder, task) gets the extra notebook name columns.
            switch (sortCriteria) {
            case BY_TITLE_AZ:
            case BY_DATE_CREATED_19:
            case BY_DATE_CREATED_91:
            case BY_DATE_UPDATED_19:
            case BY_DATE_UPDATED_91:
            case BY_NOTE_SIZE:
                return new DefaultProjection();
                default:
                return new NotebookProjection();
            }
        }
    }

    /**
     * Recipient of a shared notebook together with its privilege level.
     */
    public static class NotebookRecipient extends ThreadRecipient {

        /**
         * -1 until a factory method copies the privilege value from the recipient or invitation.
         */
        public int privilege = -1;

        public NotebookRecipient(Contact2 contact) {
            super(contact);
        }

        public static NotebookRecipient fromRecipient(Recipient recipient) {
            Contact2 contact = new Contact2();
            contact.setName(recipient.getDisplayName());
            NotebookRecipient recip = new NotebookRecipient(contact);
            recip.identityId = recipient.getRecipientIdentityId();
            recip.privilege = recipient.getPrivilege().getValue();
            return recip;
        }

        /** A pending invitation to the note, shown as a recipient (no user id yet). */
        public static NotebookRecipient fromInvitation(InvitationUpdate invitation) {
            Contact2 contact = new Contact2();
            contact.setName(invitation.getDisplayName());
            NotebookRecipient recip = new NotebookRecipient(contact);
            recip.userId = 0;
            recip.identityId = invitation.getRecipientIdentityId();
            recip.privilege = invitation.getPrivilege().getValue();
            return recip;
        }

        /**
         * Raises or keeps the privilege from the notebook's restrictions. Sharing allowed gives
         * FULL_ACCESS. Otherwise, content updates allowed turn anything but FULL_ACCESS into
         * MODIFY_NOTE. Otherwise FULL_ACCESS and MODIFY_NOTE are kept and any other value becomes
         * READ_NOTE. Example: READ_NOTE with noShare true and noUpdateContent false becomes
         * MODIFY_NOTE. A null argument leaves the value unchanged.
         */
        public void applyPrivilege(@Nullable NotePermissions notebookRestrictions) {
            if(notebookRestrictions == null) {
                return;
            }
            NotePrivilege currrent = NotePrivilege.findByValue(privilege);
            if (!notebookRestrictions.noShare) {
                privilege = NotePrivilege.FULL_ACCESS.getValue();
            } else if (!notebookRestrictions.noUpdateContent && currrent != NotePrivilege.FULL_ACCESS) {
                privilege = NotePrivilege.MODIFY_NOTE.getValue();
            } else {
                if (currrent != NotePrivilege.FULL_ACCESS && currrent != NotePrivilege.MODIFY_NOTE) {
                    privilege = NotePrivilege.READ_NOTE.getValue();
                }
            }
        }
    }

    public enum ShareRole {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    /**
     * Checked by queryInSegments after each page; releaseResources sets it, which makes a
     * segmented query still running on another thread stop and return null.
     */
    protected boolean cancelled;

    //group related items
    private List<GroupSection> groups = new ArrayList<GroupSection>();
    /**
     * When non-null this instance is a container: reads and counts go to these children in list
     * order. The list passed to the constructor is kept as is, and hideLinkedChildren and
     * mergeChildren change it in place.
     */
    protected List<NoteListCursor> children;
    /**
     * Children with a due-date filter that hideLinkedChildren took out; while it is non-empty,
     * further calls to hideLinkedChildren do nothing.
     */
    protected List<NoteListCursor> removedChildren;

    /**
     * Set by every queryWithSort and requeryUri; requeryInBackground casts it to DefaultProjection
     * to reuse its columns, so a query must have run first.
     */
    protected Projection projection = null;
    // 1 means the list is loaded in chunks
    protected int mode = 0;

    SortCriteria sortCriteria = SortCriteria.BY_DATE_UPDATED_91;

    Uri baseUri;
    Uri notesUri;

    /**
     * queryUri, querySelection and selectionArgs are recorded by queryInSegments only in chunk
     * mode, so requeryInBackground can rerun the same query.
     */
    ContentSource filter = null;
    Uri queryUri = null;
    String querySelection = null;
    String[] selectionArgs = null;
    /**
     * After a capped query, false means fewer rows than the cap came back, so every row is loaded;
     * an uncapped query leaves it true. canChunkMore reads it.
     */
    boolean hasMore = true;
    /**
     * When true, buildGroups skips the group-by query and returns one group titled "SingleGroup"
     * that covers every row.
     */
    boolean singleGroup;

    /**
     * One entry per display position, rebuilt by refreshChildCache; moveReminder and the shift
     * methods reorder and stamp entries without touching the cursor.
     */
    ArrayList<ReminderCacheEntry> cachedReminders;

    /**
     * Index of the child whose own row count getVisibleCount reports; -1 means none, and
     * hideLinkedChildren lowers it by the number of children it removes.
     */
    private int linkedIndex = -1;
    /**
     * -1 means getCount must recount; every requery, close, release, merge and hide resets it.
     */
    int cachedCount = -1;

    private void addGroup(ArrayList<GroupSection> groups, GroupSection group) {
        // The index written here is the group's position in the list, which compareTo uses to
        // break ties.
        groups.add(group);
        groups.get(groups.size() - 1).index = groups.size() - 1;
    }

    /**
     * Sort by note size cursors are sorted in the way they are queried so this is trivial.
     */
    private ArrayList<GroupSection> buildNoteSizeGroups() {
        // The provider already returns rows in size order, so one group covering every row is
        // enough.
        ArrayList<GroupSection> groups = new ArrayList<>();
        String title = context.getString(R.string.sorted_by_note_size);
        GroupSection single = new GroupSection(title, 0, cursor.getCount());
        addGroup(groups, single);
        return groups;
    }

    /**
     * Constructs the groups.  This first queries the provider to discover group headers and sizes,
     * which are then organized into sections based on the sort order.
     */
    private List<GroupSection> buildGroups() {
        List<GroupSection> groups = new ArrayList<GroupSection>();
        // With no context or no cursor the list shows no headers, so an empty list is returned.
        if (context == null) {
            return groups;
        }

        if (cursor == null) {
            return groups;
        }

        if (singleGroup) {
            ArrayList<GroupSection> singleGroup = new ArrayList<GroupSection>();
            addGroup(singleGroup, new GroupSection("SingleGroup", 0, cursor.getCount()));
            return singleGroup;
        }

        // Holding cursorLock keeps the cursor from being swapped or requeried by code that takes
        // the same lock while groups and counts are built.
        synchronized (cursorLock) {
            Cursor groupByCursor = null;
            try {
                NoteListQuery query = (filter instanceof NoteListQuery) ? (NoteListQuery) filter : null;
                // The linked variant of the group query is chosen when this instance is a
                // TagListAdapter.
                groupByCursor = SortCriteria.getGroupByCursor(account, baseUri, query, this instanceof TagListAdapter, sortCriteria);

                Resources r = context.getResources();

                switch (sortCriteria) {
                case BY_NOTEBOOK_AZ: {
                    groups = buildGroupsBy(groupByCursor, r.getString(R.string.unknown_notebook));
                    if(!groups.isEmpty() && context != null) {
                        // A group whose title equals the account's cooperation space name is shown
                        // under the localized cooperation space label instead.
                        String cooperationSpaceName = (String) account.settings().cooperationSpaceName().get();
                        if(!TextUtils.isEmpty(cooperationSpaceName)) {
                            for (GroupSection groupSection : groups) {
                                if(TextUtils.equals(cooperationSpaceName, groupSection.title)) {
                                    groupSection.title = context.getString(R.string.cooperation_space);
                                }
                            }
                        }
                    }
                    break;
                }
                case BY_REMINDER_NOTEBOOK:
                    // Same notebook grouping as above, but every group is marked as a reminder
                    // group and the cooperation space title is not replaced.
                    groups = buildGroupsBy(groupByCursor, r.getString(R.string.unknown_notebook));
                    for (GroupSection item : groups) {
                        item.reminderGroup = true;
                    }
                    break;

                case BY_TITLE_AZ:
                    groups = buildGroupsBy(groupByCursor, r.getString(R.string.unknown_title));
                    break;

                case BY_DATE_CREATED_19:
                case BY_DATE_CREATED_91:
                case BY_DATE_UPDATED_19:
                case BY_DATE_UPDATED_91:
                    groups = buildDateGroups(groupByCursor);
                    break;

                case BY_NOTE_SIZE:
                    groups = buildNoteSizeGroups();
                    break;

                case BY_TASK_DUE_DATE_19:
                    // 20 is the task_due_date column; buildDueGroups splits rows at the end of
                    // today.
                    groups = buildDueGroups(20);
                    for (GroupSection item : groups) {
                        item.reminderGroup = true;
                    }
                    break;
                case BY_TASK_DATE_19:
                    // Task-date lists get one group, and none at all when the cursor is empty.
                    groups = buildSingleGroup(r.getString(R.string.reminders_unscheduled));
                    for (GroupSection item : groups) {
                        item.reminderGroup = true;
                    }
                    break;
                default:
                    // not recognized
                    ArrayList<GroupSection> defaultGroups = new ArrayList<GroupSection>();
                    addGroup(defaultGroups, new GroupSection("", 0, cursor.getCount()));
                    return defaultGroups;
                }

                // The group query and the note query run separately, so their totals can differ;
                // this makes the groups match the row count.
                groups = regroupIfNeeded(groups);
            } catch (Exception ex) {
                LOG14.error("Failed to groupBy", ex);
            } finally {
                if (groupByCursor != null) {
                    groupByCursor.close();
                }
            }
        }

        return groups;
    }

    /**
     * If a cursor size has changed while grouping, update the groups info.
     * For chunked lists, don't re-query because it will get expensive.
     */
    private List<GroupSection> regroupIfNeeded(List<GroupSection> groups) {
        // Compares the cursor size with the end of the last group. Example: last group at offset
        // 50 with 10 items ends at 60. If the cursor has 58 rows and chunking may still load more,
        // the groups are trimmed. Otherwise the cursor is requeried; 62 rows then add 2 to the
        // last group, and 58 trims the groups.
        if (!groups.isEmpty()) {
            int oldCursorSize = getCount();
            GroupSection group = groups.get(groups.size() - 1);
            int groupSize = group.startOffset + group.itemCount;
            if (oldCursorSize != groupSize) {
                if (hasLinkedChildren()) {
                    groups = trimGroups(groups);
                } else {
                    // Silent requery, so regroup is not called again from inside grouping;
                    // requeryCursor also clears cachedCount, so the next getCount sees the new
                    // size.
                    requeryCursor(true);
                    int newCursorSize = getCount();
                    if (newCursorSize != groupSize) {
                        LOG14.warn("Notes and groups cursors are inconsistent!", null);
                        if (newCursorSize > groupSize) {
                            group.itemCount += (newCursorSize - groupSize);
                        } else {
                            groups = trimGroups(groups);
                        }
                    }
                }
            }
        }
        return groups;
    }

    private ArrayList<GroupSection> buildSingleGroup(String name) {
        // The section is added directly rather than through addGroup, so its index keeps the
        // default 0.
        ArrayList<GroupSection> groups = new ArrayList<GroupSection>();
        if (cursor.getCount() > 0) {
            GroupSection section = new GroupSection(name, 0, cursor.getCount());
            groups.add(section);
        }
        return groups;
    }

    /** create from a URI.
     */
    @Nullable
    public static NoteListCursor forUri(@NonNull BaseAccount account, Uri baseUri) {
        // Note uris get a TagListAdapter and all others a plain list; null is returned when the
        // first query fails, so callers must check.
        NoteListCursor noteListCursor = account.noteHelper().isNoteUri(baseUri)
                ? new TagListAdapter(account) : new NoteListCursor(account);

        final boolean noFail = noteListCursor.open(baseUri);
        return noFail ? noteListCursor : null;
    }

    public static NoteListCursor forUriPath(@NonNull BaseAccount account, Uri noteListUri, String guid) {

        // The guid is appended as an encoded path segment, so it is used without escaping.
        final Uri noteListUriWithGuid = noteListUri.buildUpon()
                .appendEncodedPath(guid)
                .build();

        return forUri(account, noteListUriWithGuid);
    }

    public static NoteListCursor forPublicShare(@NonNull BaseAccount account, String guid, boolean isLinked) {

        // The linked flag picks the all-linked-notes uri over the all-notes uri before the guid is
        // appended.
        final Uri baseUri = isLinked ? ProviderContract.LinkedNotesUris.ALL_LINKED_NOTES_URI : ProviderContract.NoteUris.ALL_NOTES_URI;
        return forUriPath(account, baseUri, guid);
    }

    public static NoteListCursor forSharedNotebook(@NonNull BaseAccount account, String guid, boolean isLinked) {
        // Unlike forUri, the result of open is ignored here, so the cursor is returned even if the
        // query failed.
        final NoteListCursor c;
        if (isLinked) {
            c = new TagListAdapter(account);
            c.open(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI.buildUpon().appendEncodedPath(guid).build());
        } else {
            c = new NoteListCursor(account);
            c.open(ProviderContract.NoteUris.NOTES_URI.buildUpon().appendEncodedPath(guid).build());
        }

        return c;
    }

    public NoteListCursor(@NonNull BaseAccount account) {
        super(account);
        initUris();
    }

    /**
     * A chunking value of 1 turns on chunk mode, which lets queryWithSort cap rows and lets
     * refreshAsync load the rest later.
     */
    public NoteListCursor(@NonNull BaseAccount account, int chunking, @NonNull SortCriteria sortCriteria, ContentSource filter) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = false;
        this.filter = filter;
        mode = chunking;
    }

    public NoteListCursor(@NonNull BaseAccount account, int chunking, @NonNull SortCriteria sortCriteria, ContentSource filter, boolean singleGroup) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = singleGroup;
        this.filter = filter;
        mode = chunking;
    }

    /**
     * Container constructor: the instance reads through the given children and never queries its
     * own cursor; linkPosition becomes linkedIndex for getVisibleCount.
     */
    public NoteListCursor(@NonNull BaseAccount account, List<NoteListCursor> children, int linkPosition) {
        this(account);
        this.children = children;
        linkedIndex = linkPosition;
    }


    /**
     * Sets the standard uris.  Subclasses may override this for other list types.
     */
    protected void initUris() {
        // baseUri serves note queries, counts and tag lookups; notesUri is the resources uri used
        // by hasResourceOfMimeType and getResourceUris.
        baseUri = ProviderContract.NoteUris.NOTES_URI;
        notesUri = ProviderContract.ResourcesUris.RESOURCES_URI;
        Uri linkedUri = ProviderContract.TagUris.TAGS_URI;
    }

    /**
     * The count is delegated to children if available.
     */
    public int countRowsAll(ContentSource filter) {
        // A container sums each child's countRows with the same filter; a leaf counts its own
        // rows.
        int ret = 0;
        if (children != null) {
            for (NoteListCursor child : children) {
                ret += child.countRows(filter);
            }
        } else {
            ret = countRows(filter);
        }

        return ret;
    }

    private int countRows(ContentSource filter) {
        // A live open cursor is counted directly, so the filter is only used when there is no
        // cursor.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception ex) {
                LOG14.error("getCount() failed mCursor: ",  ex);
            }
        }

        // Falls back to the provider's count path under baseUri with the filter's guid as the
        // where clause; no row or any failure gives 0.
        Uri uri = baseUri.buildUpon().appendPath("count").build();

        try {
            ProviderQueries.UriQuery query = ProviderQueries.uriQuery(uri);
            if (filter != null) {
                query.where(filter.getGuid());
            }

            return (Integer) query.execute(account).first(StringConverter.INTEGER).orElse(0);

        } catch (Exception ex) {
            LOG14.error("getCountBySql() : failed ", ex);
        }

        return 0;
    }

    @Override
    public int getCount() {
        // A container caches the sum of its children's cached counts, so code that changes a
        // child's rows must also reset this container's cachedCount, as mergeChildren,
        // hideLinkedChildren and refreshAsync do.
        if (cachedCount != -1) {
            return cachedCount;
        }
        if (children != null) {
            int ret = 0;
            for (AbstractCursorList child : children) {
                ret += child.getCount();
            }

            cachedCount = ret;

        } else {
            cachedCount = super.getCount();
        }

        return cachedCount;
    }

    public void setListener(AbstractCursorList.CursorListener listener) {
        // Every child gets the same listener, and the container keeps it too so refreshAsync can
        // notify it.
        if (children != null) {
            for (NoteListCursor child : children) {
                child.setListener(listener);
            }
            this.listener = listener;
        } else {
            this.listener = listener;
        }
    }

    /**
     * Requeries the cursors with the current sort criteria and filter, capped to maxLimit when chunking.
     * @return boolean to indicate success.
     */
    public boolean requeryWithSort(int maxLimit) {
        if (children != null) {
            boolean success = true;
            for (NoteListCursor child : children) {
                // Once a child fails, the conditional skips requerying the rest and the result
                // stays false.
                success = success ? child.requeryWithSort(maxLimit) : false;
            }

            return success;
        } else {
            SortCriteria sortCriteria = getSortCriteria();
            ContentSource filter = this.filter;
            boolean success = true;
            if (children != null) {
                for (NoteListCursor child : children) {
                    success = success ? child.queryWithSort(sortCriteria, filter, maxLimit) : false;
                }
            } else {
                // A leaf requeries with its own criteria and filter; maxLimit is only a cap in
                // chunk mode.
                success = queryWithSort(sortCriteria, filter, maxLimit);
            }
            return success;
        }
    }

    private boolean queryWithSort(@NonNull SortCriteria sortCriteria, ContentSource filter, int maxLimit) {
        this.sortCriteria = sortCriteria;
        String[] cols;
        // NoteListQuery filters of type 9 or marked linked use TagListAdapter's column set; all
        // others use getProjection2, whose result must be a DefaultProjection for the cast below.
        if (filter instanceof NoteListQuery && (((NoteListQuery)filter).getType() == 9 || ((NoteListQuery)filter).isLinked())) {
            TagListAdapter.TagColumns tc = new TagListAdapter.TagColumns();
            cols = tc.columns;
            this.projection = tc;
        } else {
            Projection projection = getProjection2(getSortCriteria(), filter);
            cols = ((DefaultProjection)projection).columns;
            this.projection = projection;
        }

        // A non-empty uri on the filter replaces baseUri, and its guid becomes the selection.
        Uri queryUri = baseUri;
        String guid = null;
        if (filter != null) {
            String queryUriString = filter.getUri();
            queryUri = TextUtils.isEmpty(queryUriString) ? queryUri : Uri.parse(queryUriString);
            guid = filter.getGuid();
        }

        // when chunking, round the cap up to a whole number of 1000-row segments
        if (mode == 1) {
            if (maxLimit % 1000 > 0) {
                // Rounds a cap that is not a whole number of 1000-row segments up to the next
                // thousand: a cap of 2500 becomes 3000, 999 becomes 1000. A positive cap that is
                // already a multiple of 1000 is kept; a cap of 0 or below becomes 1000.
                maxLimit = ((maxLimit / 1000) + 1) * 1000;
            } else if (maxLimit <= 0) {
                maxLimit = 1000;
            }
        }

        // Page size is 100000 unless chunking with a cap below that, in which case a page is the
        // whole cap. Example: mode 1 with maxLimit 2500 gives a cap of 3000 and one page of up to
        // 3000 rows, and a full page leaves hasMore true. The cursor field takes the result and is
        // null on failure.
        boolean success = (cursor = queryInSegments(
                queryUri, // uri
                cols, // fields list
                NoteSortHelper.getSortString2(getSortCriteria(), this instanceof TagListAdapter), // sort
                guid, // selection
                null, // selection args
                0, // start offset
                (mode != 1 || maxLimit <= 0 || maxLimit >= 100000) ? 100000 : maxLimit, // segment size
                maxLimit)) // cap, only used when chunking
                != null;

        return success;
    }

    @NonNull
    protected SortCriteria getSortCriteria() {
        // A linked list does not sort by size, so BY_DATE_UPDATED_91 is used instead; the stored
        // field keeps BY_NOTE_SIZE.
        if (this instanceof TagListAdapter && sortCriteria == SortCriteria.BY_NOTE_SIZE) {
            LOG14.warn("getSortCriteria - is linked and sorting by size; defaulting to recents", null);
            return SortCriteria.BY_DATE_UPDATED_91;
        }
        return sortCriteria;
    }

    /** Same as {@link #open(Uri)}: queries one note (or a note list) by uri. */
    public boolean load(Uri uri) {
        return open(uri);
    }

    public boolean open(Uri uri) {
        // A container opens the same uri on each child and stops at the first failure.
        if (children != null) {
            boolean success = true;
            for (NoteListCursor child : children) {
                success = success ? child.requeryUri(uri) : false;
            }

            return success;
        }

        return requeryUri(uri);
    }

    /**
     * requery the cursor with a specified uri
     */
    private boolean requeryUri(Uri uri) {
        // An uncapped query with no selection or sort order, so rows come in the provider's
        // default order; the projection is chosen with a null filter.
        boolean success = (cursor = queryInSegments(
                uri,
                ((DefaultProjection)(projection = getProjection2(getSortCriteria(), null))).columns,
                null, null, null, 0, 100000, 0)) != null;

        return success;
    }

    protected Projection getProjection2(SortCriteria criteria, ContentSource filter) {
        // Hook for subclasses; the base version ignores the filter and picks columns by sort
        // criteria alone.
        return SortCriteria.getProjection(criteria);
    }

    /**
     * Counts rows of children whose NoteListQuery has no due-date filter; children with a null or
     * other filter are counted neither here nor in countLinked, and a leaf returns 0.
     */
    public int countNonLinked() {
        int count = 0;
        if (children != null) {
            for (NoteListCursor child : children) {
                ContentSource filter = child.filter;
                if (filter != null && filter instanceof NoteListQuery && !((NoteListQuery)filter).hasDueDateFilter()) {
                    count += child.getCount();
                }
            }
        }

        return count;
    }

    public Double getNullableDouble2(int position, int index) {
        // A leaf returns null for SQL NULL and for any read error, which is logged; a container
        // throws IllegalArgumentException for a position past all its children.
        if (children == null) {

            Double ret = null;
            try {
                synchronized (cursorLock) {
                    cursor.moveToPosition(position);
                    ret = cursor.isNull(index) ? null : cursor.getDouble(index);
                }
            } catch (Exception ex) {
                LOG.error("getNullableDouble()::error=", ex);
            }

            return ret;
        }

        ChildPosition helper = findChildHelper(position);
        if (helper != null) {
            return helper.child.getNullableDouble2(helper.offset, index);
        } else {
            throw new IllegalArgumentException("Could not find helper for position " + position);
        }
    }

    public String getContentClass(int position) {
        return getString(position, 16);
    }

    public ContentClass getContentClassParsed(int position) {
        return ContentClass.parse(getString(position, 16));
    }

    /**
     * Builds the restrictions from the note_restrictions column (25).
     */
    public NoteRestrictions getNotebook(int position) {
        return Utils.buildNotebookRestrictions(getInt2(position, 25));
    }

    public String getNotebookGuid(int position) {
        return getString(position, 15);
    }

    public String getNotebookGuidForNote(int position) {
        return getNotebookGuid(position);
    }

    /** For a cursor over linked notes: the linked notebook the note is in (the notebook column). */
    public String getLinkedNotebookGuid(int position) {
        return getNotebookGuid(position);
    }

    /** The web address the note came from (its source url). */
    public String getNoteUrl(int position) {
        return getSourceUrl(position);
    }

    /**
     * Returns the notebook name for this note, or the localized default notebook name.
     */
    public String getNotebookName(int position) {
        // Notes in the notebook whose guid is "DEFAULT_GUID" show the localized default name;
        // others read column 34, which only NotebookProjection provides.
        return ("DEFAULT_GUID".equals(getNotebookGuid(position))) ? context.getString(R.string.default_notebook)
                : getString(position, 34);
    }

    @Override
    public String getString(int position, int index) {
        // Container reads map the position to a child. Example: children with 5 and 3 rows send
        // position 6 to the second child at offset 1; a position of 8 or more returns null.
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            if (helper != null) {
                return helper.child.getString(helper.offset, index);
            }

            return null;
        }

        return super.getString(position, index);
    }

    @Override
    public int getInt2(int position, int index) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            if (helper != null) {
                return helper.child.getInt2(helper.offset, index);
            }

            // -1 is the out-of-range value for a container, so hasUsn reads such a row as false
            // and isDirty reads it as true.
            return -1;
        }

        return super.getInt2(position, index);
    }

    public long getLongValue(int position, int index) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            if (helper != null) {
                return helper.child.getLongValue(helper.offset, index);
            }

            // A container returns -1 past its children, while a leaf returns 0 when the read
            // fails.
            return -1L;
        }

        long value = 0L;
        try {
            synchronized (cursorLock) {
                cursor.moveToPosition(position);
                value = cursor.getLong(index);
            }
        } catch (Exception ex) {
            LOG.error("getLong()::error=", ex);
        }

        return value;
    }

    public Reminder getReminder(int position) {
        // Built from task_date (22), task_due_date (20) and task_complete_date (21), in that
        // argument order.
        return new Reminder(getLongValue(position, 22), getLongValue(position, 20), getLongValue(position, 21));
    }

    public long getReminderOrder(int position) {
        return getLongValue(position, 22);
    }

    /**
     * A leaf returns a moved entry's stamped time first. An entry without one reads the order of
     * the row it points to, and a position past the cache reads column 22 directly. Example: after
     * moveReminder(3, 1, t) the slot at 1 returns t and the slot at 2 reads row 1's order.
     */
    public long getReminderOrderConsideringCache(int position) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            return helper != null ? helper.child.getReminderOrderConsideringCache(position) : -1L;
        }
        if (cachedReminders != null && position < cachedReminders.size()) {
            ReminderCacheEntry entry = cachedReminders.get(position);
            if (entry != null && entry.reminderTime != -1L) {
                if (NoteListFragment.DEBUG_LOGGING) {
                    LOG14.debug("getReminderOrderConsideringCache had cached value for " + position + " of " + entry.reminderTime, null);
                }
                return entry.reminderTime;
            } else if (entry != null) {
                return getReminderOrder(entry.position);
            }
        }
        return getLongValue(position, 22);
    }

    public long getTaskDueDate(int position) {
        return getLongValue(position, 20);
    }

    public long getTaskCompleteDate(int position) {
        return getLongValue(position, 21);
    }

    /**
     * Uses task_due_date (20); a value of 0 or below, or any failure, gives an empty string.
     */
    public String getReminderDateString(int position) {
        try {
            long date = getLongValue(position, 20);
            if (date > 0) {
                return ReminderUtil.getDateLabel(Evernote.getAppContext(), new Date(date));
            }
        } catch (Exception ex) {
            LOG14.error("getDateStringReminder::", ex);
        }

        return "";
    }

    public int getStateMask(int position) {
        return getInt2(position, 23);
    }

    /**
     * Requeries the cursors and regroups them.
     */
    public boolean requeryWithSort() {
        // Holds cursorLock across the uncapped query and the regroup so grouping sees the new
        // cursor; groups are rebuilt even when the query failed.
        synchronized (cursorLock) {
            boolean success = requeryWithSort(-1);
            regroup();
            return success;
        }
    }

    public ArrayList<String> getTags2(int position) {
        // Looks up tags by the row's guid from column 0.
        return queryTags(getString(position, 0), null);
    }

    public ArrayList<String> queryTags(String noteGuid, String selection) {
        // Reads the names under baseUri/{noteGuid}/tags, sorted case-insensitively with localized
        // collation; any failure gives an empty list.
        Uri uri = baseUri.buildUpon()
                .appendEncodedPath(noteGuid)
                .appendPath("tags")
                .build();

        try {
            CursorFetcher fetcher = ProviderQueries.uriQuery(uri)
                    .select("name")
                    .orderBy(" UPPER (name) COLLATE LOCALIZED ASC")
                    .execute(account);

            ArrayList<String> tagList = new ArrayList<>();
            fetcher.addTo(StringConverter.STRING, tagList);

            return tagList;

        } catch (Exception ex) {
            LOG14.error("getTags() failed to retrieve tags",  ex);
        }

        return new ArrayList<>(0);
    }

    public int getResourceCount(int position) {
        // Counts the entries returned for the note's resource lengths, with isNoteUri(baseUri)
        // passed as the linked flag; 0 when no child holds the position.
        ChildPosition helper = findChildHelper(position);
        if (helper != null) {
            return account.noteHelper().getResourceLengths(helper.child.getGuid(helper.offset), account.noteHelper().isNoteUri(baseUri)).size();
        }
        LOG14.error("notes helper doesn't exist at position.", null);
        return 0;
    }

    @Override
    public String getGuid(int position) {
        return getString(position, 0);
    }

    @Override
    public String getTitle(int position) {
        return getString(position, 1);
    }

    /** The note's guid, as the note header and the reminder list read a row. */
    @Override
    public String getSectionTitle(int position) {
        return getString(position, 0);
    }

    /** The note's title, as the note header and the reminder list read a row. */
    @Override
    public String getSectionFooter(int position) {
        return getString(position, 1);
    }

    public BaseAccount getAccount() {
        return account;
    }

    /**
     * Same delegation as getString; a leaf returns null when the read fails, and the exception is
     * not logged.
     */
    public byte[] getBlob(int position, int index) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            if (helper != null) {
                return helper.child.getBlob(helper.offset, index);
            }

            return null;
        }

        byte[] blob = null;
        try {
            synchronized (cursorLock) {
                cursor.moveToPosition(position);
                blob = cursor.getBlob(index);
            }
        } catch (Exception ex) {
        }

        return blob;
    }

    @Override
    public String getDateString(int position, int index) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);
            if (helper != null) {
                return helper.child.getDateString(helper.offset, index);
            }

            return null;
        }

        return super.getDateString(position, index);
    }

    public String getSnippet(int position) {
        return getString(position, 30);
    }

    /**
     * The three can* checks read note_restrictions (25); a null restrictions object counts as
     * allowed.
     */
    public boolean canUpdateContent(int position) {
        NoteRestrictions notebookRestriction = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return !(notebookRestriction != null && notebookRestriction.isNoUpdateContent());
    }

    public boolean canUpdateTitle(int position) {
        NoteRestrictions notebookRestriction = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return !(notebookRestriction != null && notebookRestriction.isNoUpdateTitle());
    }

    public boolean canShare(int position) {
        NoteRestrictions notebookRestriction = Utils.buildNotebookRestrictions(getInt2(position, 25));
        return !(notebookRestriction != null && notebookRestriction.isNoShare());
    }

    public String getSourceApp(int position) {
        return getString(position, 33);
    }

    public int getProjectionCount(int position) {
        return 0;
    }

    public int getBitMask(int position) {
        return getInt2(position, 32);
    }

    /**
     * The linked notebook's permission value for the note at position, passed on as
     * LINKED_NB_RESTRICTIONS; -1 (unknown) here, as a plain note list has no permissions column.
     * The linked-notes list (TagListAdapter) reads its column.
     */
    public int getHeaderCount(int position) {
        return -1;
    }

    /** The note's restriction flags (the note_restrictions column). */
    public int getRestrictionFlags(int position) {
        return getInt2(position, 25);
    }

    /**
     * Column 7 is usn.
     */
    public boolean hasUsn(int position) {
        return getInt2(position, 7) > 0;
    }

    /**
     * if usn = 0 its un-synced
     */
    public boolean isUnsynced(int position) {
        // Unsynced means a usn of 0 and a non-zero dirty flag (column 14).
        return (getInt2(position, 7) == 0) && isDirty(position);
    }

    public boolean isDirty(int position) {
        return getInt2(position, 14) != 0;
    }

    public int getUsn(int position) {
        return getInt2(position, 7);
    }

    @Override
    public void releaseResources() {
        // A container marks each child cancelled, so a segmented query still running on a child
        // stops, then releases each child's cursor and clears its groups and count.
        if (children != null) {
            for (NoteListCursor child : children) {
                child.cancelled = true;
                child.releaseCursorResources();
                child.groups = null;
                child.cachedCount = -1;
            }
        } else {
            cancelled = true;
            super.releaseResources();
            groups = null;
            cachedCount = -1;
        }
    }

    @Override
    public void closeCursor() {
        // Like releaseResources but without setting cancelled, so a running query on a child is
        // not stopped.
        if (children != null) {
            for (NoteListCursor child : children) {
                child.closeOwnCursor();
                child.groups = null;
                child.cachedCount = -1;
            }
        } else {
            super.closeCursor();
            groups = null;
            cachedCount = -1;
        }
    }

    /**
     * A container reports closed as soon as one child is closed, and false when it has no
     * children; a leaf with no cursor, or whose check throws, counts as closed.
     */
    public boolean isClosed() {
        if (children != null) {
            boolean closed = false;
            for (NoteListCursor child : children) {
                closed = child.isClosed();
                if (closed) {
                    break;
                }
            }
            return closed;
        }
        try {
            if (cursor != null) {
                return cursor.isClosed();
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * A container builds each child's groups and shifts them by the rows of earlier children.
     * Example: the first child has 40 rows, so the second child's group at 0 moves to 40. It also
     * rebuilds the reminder caches of due-date children. The new list replaces groups only after
     * the lock is released.
     */
    public void regroup() {
        long startTime = System.currentTimeMillis();
        List<GroupSection> newGroups;
        synchronized (cursorLock) {
            LOG14.debug("groupBy - start", null);

            if (children != null) {
                int i = 0;
                ArrayList<GroupSection> bothGroups = new ArrayList<>();
                newGroups = bothGroups;
                for (NoteListCursor child : children) {
                    List<GroupSection> tempGroups = child.buildGroups();
                    if (i > 0) {
                        for (GroupSection group : tempGroups) {
                            group.startOffset += i;
                        }
                    }

                    bothGroups.addAll(tempGroups);
                    i += child.getCount();
                }

                refreshChildCache();
                LOG14.debug("groupBy - end", null);

            } else {
                newGroups = buildGroups();
            }
        }
        groups = newGroups;
    }

    public List<GroupSection> getGroups() {
        return groups;
    }

    /**
     * Items due by the end of today go into a "due today" group, later ones into an "upcoming" group.
     * Relies on the cursor being ordered by the given date column.
     */
    private ArrayList<GroupSection> buildDueGroups(int index) {
        // Assumes rows sorted ascending by the column. Example: due today, today, today, tomorrow,
        // next week. Row 3 is the first past end of day, so "due today" gets offset 0 and 3 items.
        // j steps back to 2 and the outer i++ lands on 3. That row starts "upcoming", and endOfDay
        // = -1 stops further splits, so it gets 2 items.
        ArrayList<GroupSection> groups = new ArrayList<GroupSection>();
        int ctr = cursor.getCount();
        cursor.moveToFirst();

        //get end of day in ms
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endOfDay = calendar.getTimeInMillis();

        String title;
        int i, j;
        for (i = 0; i < ctr; i++) {
            cursor.moveToPosition(i);
            // A due time of 0 is not after the end of today, so it lands in the "due today" group.
            if (cursor.getLong(index) <= endOfDay) {
                title = context.getString(R.string.reminders_due_today);
            } else {
                title = context.getString(R.string.reminders_upcoming);
                endOfDay = -1;
            }

            GroupSection section = new GroupSection(title, i, 0); // item count is set once the group ends
            for (j = i + 1; j < ctr; j++) {
                cursor.moveToPosition(j);
                if (endOfDay > 0 && cursor.getLong(index) > endOfDay) {
                    section.itemCount = (j - section.startOffset);
                    addGroup(groups, section);
                    j--; // reprocess to set the next group
                    break;
                }
            }
            // A split found above already set a positive count, so this only closes a group that
            // runs to the last row, for example a single last row (j = ctr gives 1 item).
            if (section.itemCount == 0) {
                section.itemCount = j - section.startOffset;
                addGroup(groups, section);
            }
            i = j; // set the next group if needed
        }

        return groups;
    }

    /**
     * Builds one group per "year-month" row of the group cursor, titled with the formatted month.
     * Assumes that the query returns the months in display order.
     */
    private ArrayList<GroupSection> buildDateGroups(final Cursor groupCursor) {
        // Each group row holds a year-month string and a count. Month minus one matches Calendar's
        // zero-based months, and clear() leaves the day at the first of the month. A string the
        // pattern cannot parse makes group() throw, so the raw text becomes the title. Rows with
        // an empty date are skipped and their counts are not added to startOffset.
        ArrayList<GroupSection> groups = new ArrayList<>();
        if (groupCursor != null && groupCursor.moveToFirst()) {
            String title;
            int numinTitle;
            GroupSection section;
            StringBuilder sb = new StringBuilder(50);
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            Pattern dash = Pattern.compile("([0-9]+)-([0-9]+)");
            Matcher matcher = dash.matcher("");
            int startOffset = 0;
            do {
                String date = groupCursor.getString(0);
                if (!TextUtils.isEmpty(date)) {
                    calendar.clear(); // zero out all of the fields
                    try {
                        matcher.reset(date);
                        matcher.find();
                        calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
                        calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
                        long time = calendar.getTime().getTime();
                        sb.setLength(0);
                        title = DateUtils.formatDateRange(context, formatter, time, time,
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY).toString();
                    } catch (Exception ex) {
                        LOG14.error("error while setting time or fetching formatted time", ex);
                        title = groupCursor.getString(0);
                    }

                    numinTitle = groupCursor.getInt(1);
                    section = new GroupSection(title, startOffset, numinTitle);
                    addGroup(groups, section);
                    startOffset += numinTitle;
                }
            } while (groupCursor.moveToNext());
        }
        return groups;
    }

    /**
     * Keeps groups while rows remain and shrinks the group where they run out. Example: 25 rows
     * and groups of 10, 10, 10 leave 15, then 5, then -5, so the third group becomes 5. With 20
     * rows the second reaches 0 and the third is dropped. With more rows than groups, nothing
     * changes.
     */
    private List<GroupSection> trimGroups(List<GroupSection> groups) {
        int oldCursorSize = getCount();
        int lastPos = 0;
        for (GroupSection group : groups) {
            int newPos = oldCursorSize - group.itemCount;
            lastPos++;
            if (newPos <= 0) {
                group.itemCount += newPos;
                break;
            }
            oldCursorSize = newPos;
        }

        if (lastPos < groups.size()) {
            // subList returns a view over the original list rather than a new list.
            groups = groups.subList(0, lastPos);
        }

        return groups;
    }

    /**
     * One group per group-cursor row in cursor order, with empty titles replaced by label.
     * Example: rows ("A", 3) and ("", 2) give A at 0 with 3 items and the label at 3 with 2 items.
     */
    private ArrayList<GroupSection> buildGroupsBy(Cursor groupCursor, String label) {
        ArrayList<GroupSection> groups = new ArrayList<>();
        if (!groupCursor.moveToFirst()) {
            return groups;
        }

        int itemCount, startOffset = 0;
        do {
            String title = groupCursor.getString(0);
            title = TextUtils.isEmpty(title) ? label : title;

            itemCount = groupCursor.getInt(1);
            GroupSection group = new GroupSection(title, startOffset, itemCount);
            addGroup(groups, group);
            startOffset += itemCount;
        } while (groupCursor.moveToNext());

        return groups;
    }

    /**
     * Inserts one empty group with headerFlag 1 at the front, at most once; its index is not set
     * and the others are not renumbered. Nothing happens when groups is null after a close.
     */
    public void addHeaderGroup() {
        if (groups != null) {
            if (groups.size() > 0 && groups.get(0).headerFlag == 1) {
                return;
            }
            GroupSection newGroup = new GroupSection("", 0, 0);
            newGroup.headerFlag = 1;
            groups.add(0, newGroup);
        }
    }

    /**
     * Moves due-date children into removedChildren and lowers linkedIndex by how many were moved.
     * If none match, removedChildren stays empty and a later call checks again.
     */
    public boolean hideLinkedChildren() {
        boolean hadChildren = false;
        if (children != null) {
            if (removedChildren == null || removedChildren.size() == 0) {
                removedChildren = new ArrayList<>();
                for (NoteListCursor child : children) {
                    ContentSource filter = child != null ? child.filter : null;
                    if (filter != null && filter instanceof NoteListQuery && ((NoteListQuery)filter).hasDueDateFilter()) {
                        removedChildren.add(child);
                        hadChildren = true;
                    }
                }
                children.removeAll(removedChildren);
                linkedIndex -= removedChildren.size();
                cachedCount = -1;
            }
        }

        return hadChildren;
    }

    public int getVisibleCount() {
        if (children != null) {
            // A container shows all rows when it has no linkedIndex or only one child; otherwise
            // it shows the leaf row count of the child at linkedIndex. The leaf path skips the
            // cached count.
            return linkedIndex == -1 || children.size() == 1 ? getCount() : children.get(linkedIndex).getOwnCount();
        }
        return super.getCount();
    }

    /**
     * True when this list or any child is in chunk mode and may still have rows to load.
     */
    public boolean hasLinkedChildren() {
        if (children != null) {
            for (NoteListCursor child : children) {
                if (child.canChunkMore()) {
                    return true;
                }
            }

            return false;
        }

        return canChunkMore();
    }

    private boolean canChunkMore() {
        return (mode == 1) && hasMore;
    }

    /**
     * Counts rows of children whose NoteListQuery has a due-date filter, the same children
     * hideLinkedChildren removes.
     */
    public int countLinked() {
        int count = 0;
        if (children != null) {
            for (NoteListCursor child : children) {
                ContentSource filter = child.filter;
                if (filter != null && filter instanceof NoteListQuery && ((NoteListQuery)filter).hasDueDateFilter()) {
                    count += child.getCount();
                }
            }
        }

        return count;
    }

    /**
     * Returns the title of the first row, in due-date children, whose task_complete_date (21)
     * reads as empty; null if there is none.
     */
    public String getLinkedTitle() {
        if (children != null) {
            for (NoteListCursor child : children) {
                ContentSource filter = child.filter;
                if (filter != null && filter instanceof NoteListQuery && ((NoteListQuery)filter).hasDueDateFilter()) {
                    for (int i = 0; i < child.getCount(); i++) {
                        if (TextUtils.isEmpty(child.getString(i, 21))) {
                            return child.getString(i, 1);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * These getters read fixed DefaultProjection columns: source 11, source_url 12, thumbnail_mime
     * 26, res_guid 31.
     */
    public String getSource(int position) {
        return getString(position, 11);
    }

    public String getSourceUrl(int position) {
        return getString(position, 12);
    }

    public String getThumbnailMime(int position) {
        return getString(position, 26);
    }

    public String getResGuid(int position) {
        return getString(position, 31);
    }

    /**
     * Moves the cursor that holds the row to it, so column reads that go straight to the cursor
     * see that note. Returns false when the row does not exist.
     */
    public boolean prepareRow(int position) {
        ChildPosition helper = findChildHelper(position);
        if (helper == null || helper.child == null) {
            return false;
        }
        // Locks the child's cursorLock, since the child owns the cursor being moved.
        synchronized (helper.child.cursorLock) {
            Cursor c = helper.child.cursor;
            return c != null && !c.isClosed() && c.moveToPosition(helper.offset);
        }
    }

    /**
     * Walks the children in order and subtracts earlier counts. Example: counts 5 and 3 send
     * position 5 to the second child at offset 0, and position 8 gives null. A leaf returns itself
     * with the position unchanged and no range check.
     */
    public ChildPosition findChildHelper(int searchPosition) {
        ChildPosition finalHelper = null;
        if (children != null) {
            int totalCount = 0;
            for (NoteListCursor child : children) {
                if (child.getCount() + totalCount > searchPosition) {
                    finalHelper = new ChildPosition(child, searchPosition - totalCount);
                    break;
                } else {
                    totalCount += child.getCount();
                }
            }
        } else {
            finalHelper = new ChildPosition(this, searchPosition);
        }
        return finalHelper;
    }

    /**
     * Returns the image resource uris of the note at this position.
     */
    public ArrayList<Uri> getImageUris(int position) {

        if (context == null) {
            return null;
        }

        ChildPosition helper = findChildHelper(position);

        // The linked flag passed on comes from whether the child holding the row is a
        // TagListAdapter.
        return account.noteHelper().getImageHashUris2(helper.child.getGuid(helper.offset), helper.child instanceof TagListAdapter);
    }

    /**
     * Returns the last group whose rawPosition is at most cursorIndex. Example: rawPositions 0, 5
     * and 12 give 1 for index 7 and 2 for index 20. It gives -1 for an empty list or when the
     * first group starts after the index, and 0 for null.
     */
    public int findGroupIndex(int cursorIndex, List<GroupSection> groups) {
        int index = 0;
        if (groups == null) {
            return 0;
        }
        for (GroupSection section : groups) {
            if (section.rawPosition > cursorIndex) {
                index--;
                return index;
            }
            index++;
        }
        index--;
        return index;
    }

    public boolean hasResourceOfMimeType(int position, Set<String> mimeTypes) {
        ChildPosition helper = findChildHelper(position);
        if (helper == null) {
            return false;
        }
        // Queries the resources uri of the child holding the row for the distinct mime types of
        // the note's guid; DISTINCT goes in the projection string. Any error returns false, and
        // the cursor is closed in every path.
        Uri uri = helper.child.notesUri;
        Cursor resCursor = null;
        try {
            String selection = "note_guid=?";
            resCursor = account.provider().query(uri, new String[]{" DISTINCT mime"}, selection,
                    new String[]{getString(position, 0)}, null);
            if (resCursor != null && resCursor.moveToFirst()) {
                do {
                    if (mimeTypes.contains(resCursor.getString(0))) {
                        return true;
                    }
                } while (resCursor.moveToNext());
            }
            return false;
        } catch (Exception ex) {
            LOG14.error("Error in hasResourceOfMimeType", ex);
            return false;
        } finally {
            if (resCursor != null) {
                resCursor.close();
            }
        }
    }


    /**
     * Queries the uri in segments of the given size and merges the results.  When chunking, a positive
     * outLimit caps the number of rows loaded.
     */
    protected Cursor queryInSegments(Uri uri, String[] cols, String orderBy, String where, String[] whereArgs, int offset, int limit, int outLimit) {
        // Pages the uri with limit and offset until a page comes back short. Example: limit 1000
        // and cap 1000 with 1000 rows stops after one page with hasMore true; 600 rows set hasMore
        // false and end the loop. Several pages are joined in a MergeCursor and a single page is
        // returned as is.
        LOG14.debug("queryInSegments uri: " + uri + " maxLimit: " + outLimit, null);
        if (mode != 1 && outLimit > 0) {
            LOG14.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.", null);
            outLimit = 0;
        }

        // Only chunk mode keeps the query so requeryInBackground can rerun it uncapped.
        if (mode == 1) {
            this.queryUri = uri;
            querySelection = where;
            selectionArgs = whereArgs;
        }

        ArrayList<Cursor> list = new ArrayList<Cursor>();
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        boolean proceed = true;
        try {
            do {
                Uri.Builder builder = uri.buildUpon()
                        .appendQueryParameter("limit", Integer.toString(limit));

                // The first page omits the offset parameter; later pages use the running total of
                // rows already read.
                if (offset != 0) {
                    builder.appendQueryParameter("offset", Integer.toString(offset));
                }

                cursor = account.provider().query(
                        builder.build(), // uri
                        cols, // projection
                        where, // whereClause,
                        whereArgs,
                        orderBy // sortOrder
                );

                if (cursor != null) {
                    int cursorCount = cursor.getCount();
                    offset += cursorCount;
                    list.add(cursor);
                    if (outLimit > 0) {
                        if (offset < outLimit) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            proceed = false;
                        }
                    } else {
                        hasMore = true;
                    }
                    proceed = proceed && (cursorCount == limit);
                } else {
                    // bad cursor. no chunking
                    proceed = false;
                }

                // An interrupted thread or the cancelled flag throws a marker exception that is
                // not logged; every page is then closed and null returned. Thread.interrupted also
                // clears the thread's interrupt flag.
                if (Thread.interrupted() || cancelled) {
                    throw new Exception("break");
                }
            } while (proceed);

            if (list.size() > 1) {
                cursor = new MergeCursor(list.toArray(new Cursor[list.size()]));
            }

        } catch (Exception ex) {
            if (!"break".equals(ex.getMessage())) {
                LOG14.error("createList()::error=",  ex);
            }
            if (cursor != null) {
                cursor.close();
            }

            for (Cursor closable : list) {
                if (closable != null && !closable.isClosed()) {
                    closable.close();
                }
            }

            cursor = null;
        }
        long millis = (System.currentTimeMillis() - start);
        LOG14.debug("queryInSegments uri: " + uri + " maxLimit: " + outLimit + " time: " + millis + "ms cursors: " + list.size(), null);
        return cursor;
    }

    private boolean requeryCursor(boolean silent) {
        // Cleared first so counts read during or after the requery are recomputed.
        cachedCount = -1;
        boolean requeried = false;
        if (cursor != null && !cursor.isClosed()) {
            synchronized (cursorLock) {
                requeried = cursor.requery();
                // Silent requeries skip regroup and the listener, which lets regroupIfNeeded call
                // this from inside grouping without recursing.
                if (requeried && !silent) {
                    regroup();
                    if (listener != null) {
                        listener.onCursorUpdated(this);
                    }
                }
                // An empty result reports failure even though the requery worked; a null or closed
                // cursor also reports false.
                if (cursor.getCount() == 0) {
                    return false;
                }
            }
        }
        return requeried;
    }

    public boolean requeryCursors() {
        if (children != null) {
            boolean success = true;
            for (NoteListCursor child : children) {
                // Stops at the first failing child, and a child left with no rows counts as
                // failing.
                success = success ? child.requeryCursor(false) : false;
            }

            return success;
        }

        return requeryCursor(false);
    }

    /**
     * Replaces the other list's children at the front of this list, dropping the children with a due date filter.
     */
    public void mergeChildren(NoteListCursor other) {
        // Drops this list's due-date children, inserts all of the other list's children at the
        // front in their order, then releases the dropped ones. The inserted children are the same
        // objects the other list holds.
        if (children != null && other != null) {
            List<NoteListCursor> toRemove = new ArrayList<>();
            for (NoteListCursor linked : children) {
                ContentSource filter = linked.filter;
                if (filter != null && filter instanceof NoteListQuery && ((NoteListQuery) filter).hasDueDateFilter()) {
                    toRemove.add(linked);
                }
            }

            children.removeAll(toRemove);
            int i = 0;
            for (NoteListCursor otherLinked : other.children) {
                children.add(i, otherLinked);
                i++;
            }

            for (NoteListCursor removeable : toRemove) {
                removeable.releaseResources();
            }

            cachedCount = -1;
            regroup();
        }
    }

    /**
     * Refreshes the cursor on this list when it gets the update notification.  This is usually called from a
     * separate thread; the cursor swap and listener notification are posted to the handler.
     */
    public boolean refreshAsync(Handler handler) {
        // A container requeries only children that are still chunking with rows left. The
        // non-short-circuit & lets every such child run even after a failure. With no such
        // children success stays true, so groups are rebuilt and the listener is notified anyway.
        boolean success = true;
        synchronized (cursorLock) {
            if (children != null) {
                for (NoteListCursor child : children) {
                    success = child.hasLinkedChildren() ? success & child.requeryInBackground(handler) : success;
                }
            } else {
                success = requeryInBackground(handler);
            }

            if (success) {
                cachedCount = -1;
                regroup();
                // Posted to the same handler after the cursor swaps that requeryInBackground
                // posted, so the handler runs those swaps before onCursorReady.
                handler.post(() -> {
                    if (listener != null) {
                        listener.onCursorReady(NoteListCursor.this);
                    }
                });
            }
            return success;
        }
    }

    /**
     * Runs only with a handler and a listener on a chunked list that may have more rows. It reruns
     * the saved query without a cap and ends chunking. The new cursor replaces the old one on the
     * handler's thread only if it has rows and a different count; otherwise it is closed and false
     * is returned.
     */
    private boolean requeryInBackground(Handler handler) {
        if (handler != null && listener != null) {
            if (!canChunkMore()) {
                return false;
            }
            final Cursor oldCursor = cursor;
            if (oldCursor != null) {
                int itemCount = oldCursor.getCount();

                final Cursor newCursor = queryInSegments(queryUri, ((DefaultProjection)this.projection).columns,
                        NoteSortHelper.getSortString2(getSortCriteria(), this instanceof TagListAdapter),
                        querySelection, selectionArgs, 0, 100000, 0);

                if (newCursor != null) {
                    int newCount = newCursor.getCount();
                    if (newCount > 0 && newCount != itemCount) {
                        hasMore = false;
                        handler.post(() -> {
                            cachedCount = (cursor = newCursor).getCount();
                            oldCursor.close();
                        });
                        return true;
                    }
                    newCursor.close();
                }
            }
        }

        return false;
    }

    /**
     * A container rebuilds only its due-date children. A leaf resets to one unstamped entry per
     * row, in cursor order, which discards earlier moves.
     */
    private void refreshChildCache() {
        if (children != null) {
            for (NoteListCursor child : children) {
                ContentSource filter = child.filter;
                if (filter != null && filter instanceof NoteListQuery && ((NoteListQuery)filter).hasDueDateFilter()) {
                    child.refreshChildCache();
                }
            }
        } else {
            int size = getCount();
            cachedReminders = new ArrayList<ReminderCacheEntry>();
            for (int i = 0; i < size; i++) {
                cachedReminders.add(new ReminderCacheEntry(i));
            }
        }
    }

    /**
     * Maps a display position to the cursor row it shows after reminder moves; a position outside
     * the cache maps to itself.
     */
    public int getReminderCachePosition(int position) {
        if (children != null) {
            ChildPosition helper = findChildHelper(position);

            return helper != null ? helper.child.getReminderCachePosition(position) : position;
        }
        ReminderCacheEntry entry;
        int ret = position;
        if (cachedReminders != null && position < cachedReminders.size() && (entry = cachedReminders.get(position)) != null) {
            ret = entry.position;
        }
        if (ret != position && NoteListFragment.DEBUG_LOGGING) {
            LOG14.debug("getReminderCachePosition requested " + position + ", returning " + ret, null);
        }

        return ret;
    }

    /**
     * Caches the new reminder time of a moved reminder and moves its cache entry to the new position.
     */
    public void moveReminder(int from, int to, long orderTime) {
        // Stamps the entry with its new time and moves it, shifting the entries between. Example:
        // cache rows [0, 1, 2, 3] with moveReminder(3, 1, t) become [0, 3, 1, 2], with row 3
        // stamped t. Nothing happens unless both indexes are inside the cache.
        if (children != null) {
            ChildPosition helper = findChildHelper(from);
            if (helper != null) {
                helper.child.moveReminder(from, to, orderTime);
            }
        } else {
            if (cachedReminders != null && cachedReminders.size() > from && cachedReminders.size() > to) {
                ReminderCacheEntry entry = cachedReminders.get(from);
                if (NoteListFragment.DEBUG_LOGGING) {
                    LOG14.debug(
                            "swapping from " + from + " (" + entry.position + ") to " + to + " with order " + orderTime, null);
                }
                entry.reminderTime = orderTime;
                cachedReminders.remove(from);
                cachedReminders.add(to, entry);
            }
        }
    }

    /**
     * Walks backward from to down to from. The entry at to gets twice inc over its own time, and
     * each earlier entry gets inc over the one after it until an existing gap is already at least
     * inc. Example: inc 10 and times 100, 105, 108 at from..to become 148, 138, 128.
     */
    public void shiftRemindersUp(int from, int to, int inc) {
        if (children != null) {
            ChildPosition helper = findChildHelper(from);
            if (helper != null) {
                helper.child.shiftRemindersUp(from, to, inc);
            }
        } else {
            if (cachedReminders != null && cachedReminders.size() > from && cachedReminders.size() > to) {
                if (NoteListFragment.DEBUG_LOGGING) {
                    LOG14.debug("updateRemindersInCacheUp from " + from + " to " + to +" with inc " + inc, null);
                }
                ReminderCacheEntry entry = cachedReminders.get(to);
                long lastOrder = entry.reminderTime == -1L ? getReminderOrder(entry.position) : entry.reminderTime;
                long nextOrder;
                for (int i = to; i >= from; i--) {
                    entry = cachedReminders.get(i);
                    nextOrder = entry.reminderTime == -1L ? getReminderOrder(entry.position) : entry.reminderTime;

                    if (nextOrder - lastOrder >= inc) {
                        return;
                    }
                    entry.reminderTime = (lastOrder + inc);
                    if (i == to) {
                        entry.reminderTime += inc;
                    }
                    lastOrder = entry.reminderTime;
                }
            }
        }
    }

    /**
     * Updates the cached reminder times from the from position down to the to position, stepping by inc.
     */
    public void shiftRemindersDown(int from, int to, int inc) {
        if (children != null) {
            ChildPosition helper = findChildHelper(from);
            if (helper != null) {
                helper.child.shiftRemindersDown(from, to, inc);
            }
        } else {
            if (cachedReminders != null && cachedReminders.size() > from && cachedReminders.size() > to) {
                if (NoteListFragment.DEBUG_LOGGING) {
                    LOG14.debug("updateRemindersInCacheDown from " + from + " to " + to +" with inc " + inc, null);
                }
                // Example: inc 10 and times 100, 125, 150 from from onward. The first entry
                // becomes 120, the second 130 because its gap of 5 is too small, and the third
                // keeps 150 because its gap of 20 ends the shift.
                ReminderCacheEntry entry = cachedReminders.get(from);
                long lastOrder = entry.reminderTime == -1L ? getReminderOrder(entry.position) : entry.reminderTime;
                long nextOrder;
                for (int i = from; i <= to; i++) {
                    entry = cachedReminders.get(i);
                    nextOrder = entry.reminderTime == -1L ? getReminderOrder(entry.position) : entry.reminderTime;

                    // Working forward from from, each entry gets lastOrder plus inc. The entry at
                    // from gets twice inc. The shift stops at the first gap that is already wide
                    // enough.
                    if (nextOrder - lastOrder >= inc) {
                        return;
                    }
                    entry.reminderTime = (lastOrder + inc);
                    if (i == from) {
                        entry.reminderTime += inc;
                    }
                    lastOrder = entry.reminderTime;
                }
            }
        }
    }

    /**
     * Returns the uris of the image and video resources referenced in the note's ENML, in ENML order.
     */
    public ArrayList<Uri> getResourceUris(int position, String searchText) {
        // Reads the note's ENML hashes while editing of that note is locked, and always unlocks.
        // Returns null with no ENML stream or no hashes. Otherwise it queries the child's
        // resources uri and returns one uri per ENML hash whose resource is an image or video, in
        // ENML order. A repeated hash gives repeated uris, and IOException gives null.
        ChildPosition helper = findChildHelper(position);
        Uri uri = helper.child.notesUri;
        ArrayList<Uri> uris = new ArrayList<>();
        EnmlConverter converter;
        String guid;
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            converter = new EnmlConverter();
            List<String> hashes;
            guid = getString(position, 0);
            EditSessionManager.getInstance().lockEditing(guid);
            try {
                stream = account.fileHelper().openEnmlStream(guid, helper.child instanceof TagListAdapter);
                if (stream != null) {
                    reader = new BufferedReader(new InputStreamReader(stream), 2048);
                } else {
                    return null;
                }
                hashes = converter.extractHashes(reader);
            } finally {
                EditSessionManager.getInstance().unlockEditing2(guid);
            }

            if (hashes.size() == 0) {
                return null;
            }

            try {
                stream.close();
                reader.close();
            } catch (Exception ex) {}

            // The first argument is the note guid and the rest are the hashes, matched against the
            // lowercase hex of the stored hash; searchText is appended as one more AND clause.
            String selection = "note_guid=? AND lower(hex(hash) ) IN " + AppLoggerHolder.buildPlaceholders(hashes);
            if (searchText != null) {
                selection = selection + " AND " + searchText;
            }
            String[] selectionArgs = new String[hashes.size() + 1];
            selectionArgs[0] = guid;
            for (int i = 0; i < hashes.size(); i++) {
                selectionArgs[i + 1] = hashes.get(i);
            }
            Cursor resCursor = null;
            HashMap<String, String> resources = new HashMap<>();
            try {
                resCursor = account.provider().query(
                        uri, // uri
                        null, // projection
                        selection, // whereClause
                        selectionArgs,
                        null // sortOrder
                );

                if (resCursor != null && resCursor.moveToFirst()) {
                    do {
                        String mime = resCursor.getString(resCursor.getColumnIndex("mime"));
                        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                            // The map lookup below needs bytesToHex to produce the same text as
                            // extractHashes; query errors are ignored and leave the map empty.
                            String hash = EdamClients.bytesToHex(resCursor.getBlob(resCursor.getColumnIndex("hash")));
                            resources.put(hash, resCursor.getString(resCursor.getColumnIndex("guid")));
                        }
                    } while (resCursor.moveToNext());
                }
            } catch (Exception ex) {
            } finally {
                if (resCursor != null) {
                    resCursor.close();
                }
            }
            for (String hash : hashes) {
                String resourceGuid = resources.get(hash);
                if (!TextUtils.isEmpty(resourceGuid)) {
                    uris.add(ProviderContract.ResourceUris.getResourceUri(account.getUserId(),
                             helper.child instanceof TagListAdapter, resourceGuid));
                }
            }
            return uris;
        } catch (IOException ex) {
            LOG14.error("exception reading resources from ENML", ex);
        } finally {
            try {
                if (stream != null) stream.close();
                if (reader != null) reader.close();
            } catch (Exception ex) {}
        }
        return null;
    }

    /**
     * These three call the parent's versions directly, so a container can release, close or count
     * a child as a leaf without going through this class's delegating overrides.
     */
    private void releaseCursorResources() {
        super.releaseResources();
    }

    private void closeOwnCursor() {
        super.closeCursor();
    }

    private int getOwnCount() {
        return super.getCount();
    }
}
