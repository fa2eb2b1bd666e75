/*
 * Builds and describes the items behind context cards. Each wrapper holds either a related-content
 * entry or a note, and for notes also the linked flag and source type, plus a display rank. The
 * static generator drops notes whose source type is unknown or cannot be read, then looks up the
 * linked state of the remaining notes. It then interleaves content and notes in batches of two and
 * trims the result to four. Instance methods turn a wrapper into tracking attributes or a Bundle,
 * deriving a data type and a source id from whichever item it holds.
 */
package com.evernote.context;

import android.os.Bundle;

import model.RelatedContent;
import app.auth.Note;
import notestore.RelatedResult;
import app.tracking.TrackingParamKey;
import logging.Logger2;
import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.NoteListCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps either an item of {@link RelatedContent} or {@link Note} and should be passed around as a single item rather than its member pieces.
 */

public class ContextItemWrapper {

    private static final Logger2 LOG = new Logger2(ContextItemWrapper.class.getSimpleName(), null);

    public static final int DEFAULT_RANK = 0;

    /**
     * Stays null for content wrappers; the accessors use that null to tell which kind of item is
     * wrapped.
     */
    private Note note = null;
    private boolean linked;
    private NoteListCursor.NoteSourceType noteType;
    private RelatedContent relatedContent;
    /**
     * Position in the generated list starting at 1, reported as "context_result_rank_" followed by
     * this number.
     */
    private int rank;

    /**
     * Shared by every call of the generator: it is reset to 1 at the start of each run and
     * advanced by transferToList for each wrapper added, so ranks follow list order.
     */
    private static int rankCounter;

    /**
     * Leaves note null, linked false and noteType null, so the note accessors return false and the
     * wrapper reports a content data type.
     */
    public ContextItemWrapper(RelatedContent relatedContent, int rank) {
        super();
        
        this.relatedContent = relatedContent;
        this.rank = rank;
    }
    
    public ContextItemWrapper(Note note, boolean linked, NoteListCursor.NoteSourceType noteType, int rank) {
        super();
        
        this.note = note;
        this.linked = linked;
        this.noteType = noteType;
        this.relatedContent = null;
        this.rank = rank;
    }
    
    /**
     * Given the {@link RelatedResult} result (of content and/or notes),
     * generate a list of {@link ContextItemWrapper}s.
     * The wrapper list alternates between the related content and the notes.
     */
    public static ArrayList<ContextItemWrapper> generateContextItemWrapperList(BaseAccount account,
                                                                               RelatedResult relatedResult) {
        // This removes unknown-type notes from the list returned by relatedResult.getNotes()
        // before anything else reads it, so the linked-state lookup and the note iterator below
        // see only the kept notes.
        HashMap<String, NoteListCursor.NoteSourceType> noteSourceTypeMap
                = removeNotesOfUnknownType(account, relatedResult);
        HashMap<String, Boolean> noteLinkedStateMap = getNoteLinkedStateMap(account, relatedResult);

        Iterator<RelatedContent> relatedContentIterator = null;
        Iterator<Note> relatedNotesIterator = null;
        
        ArrayList<ContextItemWrapper> wrapperList = new ArrayList<ContextItemWrapper>();

        // first check to see if the member variables are null before trying to get iterators from them
        if (relatedResult.getRelatedContent() != null) {
            relatedContentIterator = relatedResult.getRelatedContent().iterator();
        }
        
        if (relatedResult.getNotes() != null) {
            relatedNotesIterator = relatedResult.getNotes().iterator();
        }

        // Example with three content items and three notes: the first two passes add C1 C2 N1 N2,
        // the extra passes add C3 and N3, and the trim keeps C1 C2 N1 N2 with ranks 1 to 4. With
        // one content item and five notes the list becomes C1 N1 N2 N3 N4 and is trimmed to C1 N1
        // N2 N3.
        final int itemsToInclude = 2;
        // Must be reset before the first transfer, since all four transfer calls read and advance
        // this one counter.
        rankCounter = 1;

        // insert the desired number of items into the wrapper list - news first
        transferToList(relatedContentIterator, wrapperList, itemsToInclude, null, null, RelatedContent.class);
        transferToList(relatedNotesIterator, wrapperList, itemsToInclude, noteSourceTypeMap, noteLinkedStateMap, Note.class);

        // transfer the extra items
        transferToList(relatedContentIterator, wrapperList, itemsToInclude, null, null, RelatedContent.class);
        transferToList(relatedNotesIterator, wrapperList, itemsToInclude, noteSourceTypeMap, noteLinkedStateMap,  Note.class);

        LOG.debug("generateContextItemWrapperList - wrapper list contains " + wrapperList.size() + " items", null);

        // trim the list if it's too long
        final int maximumItems = 4;

        if (wrapperList.size() > maximumItems) {
            // Clearing the subList view removes the elements from index 4 onward in place.
            wrapperList.subList(maximumItems, wrapperList.size()).clear();
            LOG.debug("generateContextItemWrapperList - trimmed wrapper list to " + wrapperList.size() + " items", null);
        }

        return wrapperList;
    }

    /**
     * Maps each kept note's guid to its source type. A note is removed from the result's list when
     * its type is UNKNOWN or when the lookup throws. A null result or a null note list gives an
     * empty map.
     */
    private static HashMap<String, NoteListCursor.NoteSourceType> removeNotesOfUnknownType(final BaseAccount account, final
    RelatedResult relatedResult) {
        final HashMap<String, NoteListCursor.NoteSourceType> noteTypeMap = new HashMap<String,
                NoteListCursor.NoteSourceType>();

        // remove any notes with NoteSourceType.UNKNOWN; we should not show them
        if (relatedResult == null || relatedResult.getNotes() == null) {
            RelatedContentManager.LOGGER.debug("removeNotesOfUnknownType - relatedResult is null or has no notes", null);
        } else {
            Iterator<Note> iter = relatedResult.getNotes().iterator();

            while (iter.hasNext()) {
                Note note = iter.next();
                final String noteGuid = note.getGuid();

                try {
                    NoteListCursor.NoteSourceType noteSourceType = account.getNoteHelper().getNoteSourceType(noteGuid);

                    if (noteSourceType != NoteListCursor.NoteSourceType.UNKNOWN) {
                        noteTypeMap.put(noteGuid, noteSourceType);
                    } else {
                        RelatedContentManager.LOGGER.debug("removeNotesOfUnknownType - removing note with guid: " + noteGuid, null);
                        iter.remove();
                    }
                } catch (Exception e) {
                    // if there's an exception, remove the note from the list as well
                    RelatedContentManager.LOGGER.error("removeNotesOfUnknownType - exception thrown while getting note type", e);
                    RelatedContentManager.LOGGER.debug("removeNotesOfUnknownType - removing note with guid: " + noteGuid, null);
                    iter.remove();
                }
            }
        }

        return noteTypeMap;
    }

    /**
     * Maps each note guid to whether the note is linked. A guid whose lookup throws gets no entry,
     * but its note stays in the list.
     */
    private static HashMap<String, Boolean> getNoteLinkedStateMap(final BaseAccount account, final RelatedResult relatedResult) {
        // figure out whether notes are linked or not
        HashMap<String, Boolean> linkedStateMap = new HashMap<String, Boolean>();

        if (relatedResult == null || relatedResult.getNotes() == null) {
            RelatedContentManager.LOGGER.debug("getNoteLinkedStateMap - relatedResult is null or has no notes", null);
        } else {
            for (Note note : relatedResult.getNotes()) {
                final String noteGuid = note.getGuid();
                try {
                    linkedStateMap.put(noteGuid, account.getNoteHelper().isLinkedNote(noteGuid));
                } catch (Exception e) {
                    RelatedContentManager.LOGGER.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + noteGuid, e);
                    e.printStackTrace();
                }
            }
        }

        return linkedStateMap;
    }

    /**
     * Adds up to desired wrappers from iter, picking content or note wrappers by classType, and
     * stamps each with the current rankCounter before advancing it. It stops early when iter is
     * null or exhausted. The two maps are read only for notes and may be null for content.
     */
    private static <T> void transferToList(Iterator<T> iter,
                                           List<ContextItemWrapper> list,
                                           int desired,
                                           HashMap<String, NoteListCursor.NoteSourceType> noteTypeMap,
                                           HashMap<String, Boolean> noteLinkedMap,
                                           Class<T> classType) {
        int obtained = 0;

        while (obtained < desired && iter != null && iter.hasNext()) {
            if (classType == RelatedContent.class) {
                RelatedContent content = (RelatedContent) iter.next();
                list.add(new ContextItemWrapper(content, rankCounter));
            } else if (classType == Note.class) {
                Note note = (Note) iter.next();
                // A guid with no entry in the linked map, because the isLinkedNote lookup threw,
                // is treated as not linked.
                list.add(new ContextItemWrapper(note, Boolean.TRUE.equals(noteLinkedMap.get(note.getGuid())), noteTypeMap.get(note.getGuid()), rankCounter));
            }

            obtained++;
            rankCounter++;
        }

        LOG.debug("transferToList - moved " + obtained + " items", null);
    }
    
    /**
     * Carries the same three values as toBundle, keyed by TrackingParamKey instead of plain
     * strings; for rank 3 the rank value is "context_result_rank_3".
     */
    public Map<TrackingParamKey, String> toAttributeMap() {
    	HashMap<TrackingParamKey, String> attrMap = new HashMap<TrackingParamKey, String>();
    	
    	attrMap.put(TrackingParamKey.CONTEXT_DATA_TYPE, getContextDataType());
    	attrMap.put(TrackingParamKey.CONTEXT_SOURCE, getSourceId());
    	attrMap.put(TrackingParamKey.CONTEXT_RESULT_RANK, "context_result_rank_" + rank);
    	
    	return attrMap;
    }
    
    public Bundle toBundle() {
    	Bundle b = new Bundle();
    	
    	b.putString("CONTEXT_DATA_TYPE", getContextDataType());
        b.putString("CONTEXT_SOURCE", getSourceId());
        b.putString("CONTEXT_RESULT_RANK","context_result_rank_" + rank);
    	
    	return b;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    /**
     * A wrapped note always gives "note". For content, a source id containing ".business" gives
     * "company" and is checked before "profile.", so an id containing both is "company". Any other
     * id gives "news", and a wrapper with neither item gives "unknown".
     */
    public String getContextDataType() {
        if (note != null) {
            return "note";
        }

        if (relatedContent == null) {
            LOG.error("getContextDataType - relatedContent is null; returning type as unknown", null);
            return "unknown";
        } else {
            if (relatedContent.getSourceId().contains(".business")) {
                return "company";
            } else if (relatedContent.getSourceId().contains("profile.")) {
                return "people";
            }
        }

        return "news";
    }

    public Note getNote() {
        return note;
    }

    /**
     * Notes get a fixed id chosen by isBusinessNote, content returns its own source id, and a
     * wrapper with neither returns null.
     */
    public String getSourceId() {
        String sourceId = null;

        if (note != null) {
            if (isBusinessNote()) {
                sourceId = "evernote.business";
            } else {
                sourceId = "evernote.personal";
            }
        } else if (note != null) {
            LOG.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!", null);
        } else if (relatedContent != null) {
            sourceId = relatedContent.getSourceId();
        } else {
            LOG.warn("getSourceId - all items wrapped are null; returning null", null);
        }

        return sourceId;
    }

    public boolean isBusinessNote() {
        if (note == null) {
            LOG.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!", null);
            return false;
        }

        // Only the BUSINESS source type counts; any other type, including a null one, gives false.
        return (noteType == NoteListCursor.NoteSourceType.BUSINESS ? true : false);
    }

    public boolean isNoteLinked() {
        if (note == null) {
            LOG.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!", null);
            return false;
        }

        return linked;
    }
}
