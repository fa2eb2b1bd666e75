package com.evernote.ui.notebook;

import android.database.Cursor;

/**
 * Value types of the notebook list screen.
 *
 * <p>Rows of a {@link NotebookPage} cursor follow the notebook list queries of
 * {@link NotebookCursorLoader}: 0 nb_type, 1 nbname, 2 guid, 3 ncount, 4 uname, 5 sync_mode,
 * 6 permissions, 7 linked_update_count, 8 notebook_guid, 9 dirty, 10 stack, 11 offline,
 * 12 published_to_business, 13 share_nb_ids, 14 business_id, 15 nb_order, 16 subscription_settings.
 */
public final class NotebookList {

    private NotebookList() {
    }

    /** Notebook type of personal notebooks (column 0); other values are linked or business ones. */
    public static final int TYPE_PERSONAL = 1;

    /** One page of the list: its cursor, and whether three "top" rows were merged in front. */
    public static class NotebookPage {
        public Cursor cursor;
        public boolean isMerged;

        public NotebookPage(Cursor cursor, boolean isMerged) {
            this.cursor = cursor;
            this.isMerged = isMerged;
        }

        public void close() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }
    }

    /**
     * The notebook a menu or dialog acts on. Field names are the ones the save-notebook request
     * reads: {@code shareName} holds the guid, {@code isPublished} marks a business notebook,
     * {@code isOffline} a linked one and {@code linkedGuid} its workspace.
     */
    public static class NotebookItem {
        public String name;
        public String shareName;
        public String linkedGuid;
        public String stack;
        public boolean isPublished;
        public boolean isOffline;
        public int noteCount;

        /** Reads the item at the cursor's current row. */
        public static NotebookItem fromCursor(Cursor cursor) {
            NotebookItem item = new NotebookItem();
            item.name = cursor.getString(1);
            String guid = cursor.getString(2);
            String notebookGuid = cursor.getColumnCount() > 8 ? cursor.getString(8) : null;
            int type = cursor.getInt(0);
            item.isOffline = type != TYPE_PERSONAL;
            item.isPublished = type == 3;
            // Linked notebooks are opened by their linked guid; the local notebook guid is kept
            // for the workspace lookup.
            item.shareName = guid;
            item.linkedGuid = item.isOffline ? notebookGuid : null;
            item.noteCount = cursor.getInt(3);
            item.stack = cursor.getColumnCount() > 10 ? cursor.getString(10) : null;
            return item;
        }
    }
}
