package app.space;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a create / update note intent from another app asks for, as read by NoteIntentParser and
 * used by ENOperationService.
 */
public class NoteIntentData {
    public String action;
    public String noteGuid;
    public String notebookGuid;
    /** The notebook is a linked (shared or business) notebook. */
    public boolean isLinkedNotebook;
    public String title;
    public String content;
    public String contentClass;
    public String appDataKey;
    public String appDataValue;
    public Uri enmlUri;
    public String sourceApp;
    public String sourceUrl;
    public String author;
    public double latitude;
    public double longitude;
    public ArrayList<String> tagNames;
    public List<DraftResource> resources;
    /** Reminder time asked for, or null. */
    public Date targetDate;
    /** Reminder order (when the reminder was set), or null. */
    public Date orderDate;
    public Date reminderDoneTime;
    /** Bytes the note will take: content plus each attachment and its overhead. */
    public long estimatedSize;
    /** Passed on to the widget when the save finishes. */
    public int savedActionTaken;
}
