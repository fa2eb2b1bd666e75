package com.evernote.context;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Allows calling code to queue requests to the RelatedContentManager.
 * Provides a simple API to add FindRelatedQueries. Only the most recently added query is kept.
 * 
 */
public class FindRelatedQueue{
	
	protected static final Logger2 LOGGER = new Logger2(FindRelatedQueue. class.getSimpleName(), null);
	
	private LinkedList<FindRelatedQuery> queue = new LinkedList<FindRelatedQuery>();

    
    public void addQuery(FindRelatedQuery query){
        // Any existing entry is dropped, so the queue never holds more than the newly added query.
        while (queue.size() >= 1){
            FindRelatedQuery removed = queue.remove();
            LOGGER.debug("addQueryToQueue - queue has too many elements; removing query for noteGuid = " + removed.noteGuid, null);
        }
        queue.add(query);
    }

    /**
     * Returns first item, also called Head of the queue.
     * Removes that item from the queue
     */
    public FindRelatedQueue.FindRelatedQuery pollQuery() {
        if (queue.isEmpty()) {
            // Returns null when empty; callers should check isQueueEmpty2 first.
            LOGGER.debug("getQueuedFindRelatedQuery - queue is empty! Try calling isQueueEmpty() first! Returning null!", null);
            return null;
        } else {
            return queue.remove();
        }
    }

    public boolean isQueueEmpty2(){
        return queue.isEmpty();
    }

    /**
     * Class used for queueing a search Context calls to RelatedContentManager.
     * The listener reference passed to the constructor is not stored.
     */
    public static class FindRelatedQuery {

        public boolean businessNote;
        public String noteGuid;
        public int noteUsn;

        /**
         * The listener reference is accepted but not stored, so a queued query carries no
         * listener.
         */
        FindRelatedQuery(String targetNoteGuid, int updateSeq, boolean isBusinessNote, WeakReference<RelatedContentManager.RelatedContentListener> relatedListener) {
            this.noteGuid = targetNoteGuid;
            this.noteUsn = updateSeq;
            businessNote = isBusinessNote;
        }
    }

}
