/*
 * Row model shared by note and notebook lists, filled by static factories that read a database
 * cursor's current row by column name. fromNoteCursor fills the note fields plus a Reminder,
 * fromNotebookCursor fills the notebook fields, and fromCursor adds two mirrored fields for the
 * space notebook list. Fields a factory does not read keep their Java defaults or the initial
 * values set below. The UI-state fields selected, position and indentLevel are never set by the
 * factories.
 */
package model;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evernote.note.Reminder;
import com.evernote.util.NullSafeStrings;

public class NoteItem {
    // 0 - notebook, 1 - note
    public int type;
    public String guid;
    public String title;
    public String snippet;
    public String spaceGuid;
    public String spaceName;
    public Bitmap thumbnail;
    public boolean editable = false;
    public long createTime;
    public long updateTime;
    public boolean hasOuterUser;
    public int totalUserCount;
    public boolean statusActive;
    public int statusMask;
    public boolean selected = false;
    public int position = 0;
    public int indentLevel = 0;
    public String mimeType;
    public String resourceId;
    public int resourceUsn;
    public Reminder reminder;
    public long reminderDueDate;
    public int sequence;
    public String createUserId;
    public String updateUserId;

    public String ownerId;
    public String ownerName;

    // Shown by the space notebook list (app/cooperation/NotebookDetailAdapter).
    public String content;
    public String creatorName;
    public String updaterName;
    public int groupIndex;
    public int groupSize;
    public int noteCount;
    public int memberCount;
    public boolean onlyMembers;
    public boolean hasThumbnail;
    public boolean locallyUpdated;
    public long reminderTime;
    public String spaceId;
    public int syncState;
    /** Mime type, resource hash (hex) and resource size of the snippet thumbnail to load. */
    public String thumbnailSource;
    public String thumbnailKey;
    public int thumbnailOptions;


    // filled in by the space notebook list (SpaceNotebookDao)
    public int notebookNoteCount;
    public String createUserName;
    public String updateUserName;

    public NoteItem() {
    }

    /** A notebook row of the space notebook queries; same as {@link #fromNotebookCursor}. */
    public static NoteItem fromCursor(Cursor cursor) {
        // Reuses the notebook mapping, then copies totalUserCount into memberCount and spaceGuid
        // into spaceId, so readers of either name see the same values.
        NoteItem item = fromNotebookCursor(cursor);
        item.memberCount = item.totalUserCount;
        item.spaceId = item.spaceGuid;
        return item;
    }

    public static NoteItem fromNoteCursor(Cursor cursor) {
        // Reads the cursor's current row without moving it, so the caller positions the cursor
        // first. getColumnIndex returns -1 for a column the query lacks.
        NoteItem Item = new NoteItem();

        Item.type = 1;
        Item.guid = cursor.getString(cursor.getColumnIndex("note_guid"));
        Item.spaceGuid = cursor.getString(cursor.getColumnIndex("note_space_guid"));
        Item.spaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
        Item.title = cursor.getString(cursor.getColumnIndex("note_title"));
        // A stored 1 gives false, and any other value, 0 included, gives true.
        Item.hasOuterUser = cursor.getInt(cursor.getColumnIndex("has_outer_user")) != 1;
        Item.totalUserCount = cursor.getInt(cursor.getColumnIndex("total_user_count"));
        Item.snippet = cursor.getString(cursor.getColumnIndex("note_snippet"));
        Item.updateTime = cursor.getLong(cursor.getColumnIndex("note_update_time"));
        Item.createTime = cursor.getLong(cursor.getColumnIndex("note_create_time"));
        Item.mimeType = cursor.getString(cursor.getColumnIndex("note_mime_type"));
        Item.resourceId = cursor.getString(cursor.getColumnIndex("note_resource_id"));
        Item.resourceUsn = cursor.getInt(cursor.getColumnIndex("note_resource_usn"));
        // Any nonzero status counts as active.
        Item.statusActive = cursor.getInt(cursor.getColumnIndex("note_status")) != 0;
        Item.statusMask = cursor.getInt(cursor.getColumnIndex("note_status_mask"));

        long reminderOrder = cursor.getLong(cursor.getColumnIndex("reminder_order"));
        long reminderDueDate = cursor.getLong(cursor.getColumnIndex("reminder_due_date"));
        long reminderCompleteDate = cursor.getLong(cursor.getColumnIndex("reminder_complete_date"));

        // Every note row gets a Reminder object. Its due date is copied to reminderDueDate only
        // when isPendingWithDue returns true; otherwise the field stays 0.
        Item.reminder = new Reminder(reminderOrder, reminderDueDate, reminderCompleteDate);

        if (Item.reminder.isPendingWithDue()) {
            Item.reminderDueDate = reminderDueDate;
        }

        // Editable whenever NullSafeStrings.isEmptyText returns false for the mime type; notebook
        // rows keep the default false.
        Item.editable = !NullSafeStrings.isEmptyText(Item.mimeType);

        return Item;
    }

    public static NoteItem fromNotebookCursor(Cursor cursor) {
        // Notebook rows read no snippet, mime type, reminder or status, so those fields keep their
        // defaults.
        NoteItem Item = new NoteItem();

        Item.type = 0;
        Item.guid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
        Item.spaceGuid = cursor.getString(cursor.getColumnIndex("notebook_space_id"));
        // The space name comes from the same note_space_name column the note mapping reads.
        Item.spaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
        Item.title = cursor.getString(cursor.getColumnIndex("notebook_name"));
        Item.updateTime = cursor.getLong(cursor.getColumnIndex("notebook_update_time"));
        Item.createTime = cursor.getLong(cursor.getColumnIndex("notebook_create_time"));
        Item.createUserId = cursor.getString(cursor.getColumnIndex("create_user_id"));
        Item.updateUserId = cursor.getString(cursor.getColumnIndex("update_user_id"));
        Item.totalUserCount = cursor.getInt(cursor.getColumnIndex("notebook_member_count"));
        // Same rule as notes: 1 gives false, and anything else gives true.
        Item.hasOuterUser = cursor.getInt(cursor.getColumnIndex("notebook_has_outer")) != 1;

        return Item;
    }
}
