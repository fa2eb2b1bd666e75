/*
 * Maps a content URI to one table and an optional row filter, merges that filter with the caller's
 * selection and deletes the matching rows from the account's database. forAccount chooses the
 * implementation: a valid account gets a helper working on its database, and any other account
 * gets a shared helper that only logs and returns 0. Some URI codes also remove thumbnail or note
 * files before the row delete, and a few touch files or other tables and return a fixed count
 * instead.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;

import query.ConverterTypes;
import logging.Logger2;

import java.io.File;

public abstract class DeleteHelper {

    protected static final Logger2 LOG = Logger2.create(DeleteHelper.class);

    /**
     * One shared instance that ignores its arguments, so invalid accounts never reach a database.
     */
    private static final DeleteHelper NO_OP = new DeleteHelper() {
        @Override
        public int delete3(Uri uri, String selection, String[] selectionArgs) {
            LOG.warn("DeleteHelperNoOp.delete", null);
            return 0;
        }
    };

    /**
     * Builds a new helper on each call for a valid account.
     */
    public static DeleteHelper forAccount(@NonNull BaseAccount account) {
        if (account.isValid()) {
            return new EvernoteDeleteHelper(account, new ConverterTypes());
        } else {
            // accounts that fail the check get a helper that deletes nothing
            return NO_OP;
        }
    }

    /**
     * Returns the number of rows removed, or 1 or 0 for the thumbnail-only codes. A URI code with
     * no matching case throws IllegalArgumentException.
     */
    public abstract int delete3(Uri uri, String selection, String[] selectionArgs);

    /** Same as delete3, under the name most callers use. */
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete3(uri, selection, selectionArgs);
    }

    private static final class EvernoteDeleteHelper extends DeleteHelper {

        private final BaseAccount account;
        private final ConverterTypes helper;

        EvernoteDeleteHelper(BaseAccount account, ConverterTypes helper) {
            this.account = account;
            this.helper = helper;
        }

        @Override
        public int delete3(Uri uri, String selection, String[] selectionArgs) {
            SQLiteOpenHelper dbHelper;
            // A failure to get the helper is logged and reported as 0 rows. getWritableDatabase
            // below sits outside this try, so its failures still propagate.
            try {
                dbHelper = account.getDatabase();
            } catch (Exception e) {
                LOG.error("delete couldn't get DB helper", e);
                return 0;
            }
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // Every case below is chosen by this code. Cases that read path segment 1 throw
            // IndexOutOfBoundsException for a URI with fewer than two segments.
            int uriType = ProviderUriCodes.matcher.getCode(uri);
            String tableName;
            // Null means no extra filter. A case that sets a clause containing '?' also sets
            // rowClauseArg, so the two stay matched when they are merged at the end.
            String rowClause = null;
            String rowClauseArg = null;
            switch (uriType) {
                case 1000:
                case 1012:
                    tableName = "notes";
                    break;
                case 1001:
                    tableName = "notes";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "guid=?";
                    break;
                case 1002:
                    tableName = "tags_table";
                    // The clause is built from the guid and comes back ready-made, so no bound
                    // argument is added.
                    rowClause = com.evernote.provider.NoteQueryHelper.tagFilterForNote((String) uri.getPathSegments().get(1));
                    break;
                case 1008:
                // Removes the note's thumbnail and ignores the result, then deletes the note's
                // snippet rows. The linked counterparts pass true instead of false.
                case 5008:
                    String guid = (String) uri.getPathSegments().get(1);
                    com.evernote.provider.ProviderUtils.deleteThumbnail(guid,false,account);
                    tableName = "snippets_table";
                    rowClause = "note_guid=?";
                    rowClauseArg = guid;
                    break;
                case 1009:
                case 5007:
                    // Thumbnail only: the selection is ignored, no rows are deleted, and the
                    // result is 1 when deleteThumbnail reports success, else 0.
                    boolean success = com.evernote.provider.ProviderUtils.deleteThumbnail((String)(uri.getPathSegments().get(1)),false,account);
                    return success ? 1 : 0;
                case 1010:
                    String noteGuid = (String) uri.getPathSegments().get(1);
                    // A failure to remove the file is only logged, and the false result of
                    // File.delete is ignored. The resource rows are deleted either way.
                    try {
                        File imageFile = new File(account.getFileHelper().getNotePath2(noteGuid, false, false));
                        imageFile.delete();
                    } catch (Exception e) {
                        LOG.error("delete error", e);
                    }
                    tableName = "resources";
                    rowClause = "note_guid=?";
                    rowClauseArg = noteGuid;
                    break;
                case 1013:
                    tableName = "notes";
                    rowClause = "notes.guid=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 1017:
                    tableName = "note_attribs_map_data";
                    break;
                case 1030:
                    tableName = "notes";
                    // A fixed condition with no bound argument, combined with the caller's
                    // selection.
                    rowClause = "note_restrictions=0";
                    break;
                case 2000:
                    tableName = "notebooks";
                    break;
                case 2001:
                    tableName = "notebooks";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "guid=?";
                    break;
                case 2003:
                    tableName = "notes";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "notebook_guid=?";
                    break;
                case 3000:
                    tableName = "tags_table";
                    break;
                case 3001:
                    tableName = "tags_table";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "guid=?";
                    break;
                case 3003:
                    tableName = "notes";
                    rowClause = com.evernote.provider.NoteQueryHelper.notesFilterByTag((String) uri.getPathSegments().get(1));

                    break;
                case 3007:
                    tableName = "smart_tags_table";
                    break;
                case 4000:
                    tableName = "saved_searches";
                    break;
                case 4001:
                    tableName = "saved_searches";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "guid=?";
                    break;
                case 5000:
                    tableName = "resources";
                    break;
                case 5001:
                    tableName = "resources";
                    // The thumbnail is removed using the guid from the path, but rows are matched
                    // on the guid returned by getUpdatedGuid for that value.
                    com.evernote.provider.ProviderUtils.deleteThumbnail((String) uri.getPathSegments().get(1), false, account);
                    rowClauseArg = EvernoteService.getUpdatedGuid(account, (String) uri.getPathSegments().get(1), 0);
                    rowClause = "guid=?";
                    break;
                case 5006:
                    tableName = "resource_app_data";
                    break;
                case 6000:
                    tableName = "error_log_table";
                    break;
                case 8000:
                    tableName = "snippets_table";
                    break;
                case 8001:
                    // Uses the caller's selection on linked_notes only to collect guids, then
                    // deletes each guid's snippet rows. It reports 0 no matter how many rows went,
                    // and the finally block closes the cursor even if a delete throws.
                    Cursor cursor = sqLiteDatabase.query("linked_notes", new String[]{"guid"}, selection, selectionArgs, null, null, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                sqLiteDatabase.delete("snippets_table", "note_guid=?", new String[]{cursor.getString(0)});
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    return 0;
                case 9000:
                    tableName = "note_tag";
                    break;
                case 10001:
                    tableName = "search_history";
                    break;
                case 10002:
                    tableName = "search_definitions";
                    break;
                case 10003:
                    tableName = "search_results";
                    break;
                case 11000:
                    tableName = "guid_updates";
                    break;
                case 13000:
                    tableName = "remote_notebooks";
                    break;
                case 13002:
                    tableName = "remote_notebooks";
                    rowClause = "guid=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 13005:
                case 13012:
                    tableName = "linked_notes";
                    break;
                case 13006:
                    tableName = "linked_notes";
                    rowClause = "guid=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 13013:
                    tableName = "linked_notes";
                    rowClause = "linked_notes.guid=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 13014:
                case 14008:
                    String linkedGuid = (String) uri.getPathSegments().get(1);
                    com.evernote.provider.ProviderUtils.deleteThumbnail(linkedGuid,true,account);
                    tableName = "snippets_table";
                    rowClause = "note_guid=?";
                    rowClauseArg = linkedGuid;
                    break;
                case 13015:
                case 14007:
                    boolean linkedSuccess = com.evernote.provider.ProviderUtils.deleteThumbnail((String)uri.getPathSegments().get(1),true,account);
                    return linkedSuccess ? 1 : 0;
                case 14000:
                    tableName = "linked_resources";
                    break;
                case 14001:
                    tableName = "linked_resources";
                    com.evernote.provider.ProviderUtils.deleteThumbnail((String) uri.getPathSegments().get(1), true, account);
                    rowClauseArg = EvernoteService.getUpdatedGuid(account, (String) uri.getPathSegments().get(1), 0);
                    rowClause = "guid=?";
                    break;
                case 13016:
                    String resGuid = (String) uri.getPathSegments().get(1);
                    try {
                        File resFile = new File(account.getFileHelper().getNotePath2(resGuid, true, false));
                        resFile.delete();
                    } catch (Exception e) {
                        // Unlike the non-linked case, the exception is folded into the message and
                        // no throwable is passed to the logger.
                        LOG.error("delete error" + e.toString(), null);
                    }
                    tableName = "linked_resources";
                    rowClause = "note_guid=?";
                    rowClauseArg = resGuid;
                    break;
                case 13018:
                    tableName = "linked_tags_table";
                    break;
                case 13019:
                    tableName = "linked_tags_table";
                    rowClause = "guid=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;
                case 13028:
                    // Boolean.valueOf gives true only for "true" in any letter case. For example,
                    // a last segment of "TRUE" gives true, while "1" or "yes" gives false.
                    rowClause = helper.concatWhere(helper.remoteNotebookFilter(account.getInfo(), Boolean.valueOf(uri.getLastPathSegment())), null);
                    tableName = "remote_notebooks";
                    break;
                case 14005:
                    tableName = "linked_resource_app_data";
                    break;
                case 15000:
                    tableName = "linked_note_tag";
                    break;
                case 16006:
                    tableName = "linked_search_history";
                    break;
                case 18000:
                    tableName = "usn_state";
                    break;
                case 18001:
                    tableName = "sync_errors";
                    break;
                case 19000:
                    tableName = "search_index";
                    break;
                case 21001:
                    tableName = "shortcuts";
                    break;
                case 21002:
                    tableName = "shortcuts_log";
                    break;
                case 22000:
                    // With a single segment, only the caller's selection limits the delete. With
                    // two or more, segment 1 picks one thread by id.
                    if (uri.getPathSegments().size() < 2) {
                        tableName = "message_threads";
                        break;
                    }
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    rowClause = "message_threads.message_thread_id=?";
                    tableName = "message_threads";
                    break;
                case 22001:
                    tableName = "messages";
                    break;
                case 22002:
                    tableName = "message_attachments";
                    break;
                case 22003:
                    tableName = "message_thread_participants";
                    break;
                case 22007:
                    tableName = "outbound_messages";
                    break;
                case 22008:
                    tableName = "outbound_message_attachments";
                    rowClause = "outbound_message_id=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 22009:
                    tableName = "outbound_thread_contacts";
                    rowClause = "outbound_thread_id=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 22015:
                    tableName = "outbound_message_threads";
                    rowClause = "id=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    break;
                case 22016:
                    tableName = "user_profile";
                    break;
                case 22017:
                    tableName = "shared_notes";
                    break;
                case 22019:
                    tableName = "message_thread_changes";
                    break;
                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;
                case 220010:
                    rowClause = "id=?";
                    rowClauseArg = (String) uri.getPathSegments().get(1);
                    tableName = "outbound_messages";
                    break;
                case 23000:
                    tableName = "task";
                    break;
                case 23001:
                    tableName = "task_note";
                    break;
                case 23002:
                    tableName = "websocket";
                    break;
                case 24000:
                    tableName = "co_space";
                    break;
                case 24001:
                    tableName = "co_space_notebook";
                    break;
                case 24002:
                    tableName = "co_space_note";
                    break;
                case 24003:
                    tableName = "co_space_member";
                    break;
                case 27000:
                    tableName = "everpen_data";
                    break;
                case 27001:
                    tableName = "everpen_notebook";
                    break;
                case 27002:
                    tableName = "everpen_notebook_page";
                    break;
                case 27003:
                    tableName = "everpen_dots";
                    break;
                default:
                    // The writable database is already open when this throws.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Merges the case's row clause with the caller's selection and adds the case's
            // argument to the caller's arguments, so both filters apply together.
            selection = helper.concatWhere(rowClause, selection);
            selectionArgs = ConverterTypes.appendArg(rowClauseArg, selectionArgs);


            // SQLite deletes every row when the where clause is null. A table-wide code such as
            // 2000 with no caller selection empties the table if the merged clause stays null.
            return sqLiteDatabase.delete(tableName, selection, selectionArgs);
        }
    }
}
