package com.evernote.context;

import notestore.RelatedResult;

import logging.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of related results keyed by note guid; an entry is valid only for the same usn and for one
 * hour after caching.
 */
public class RelatedContentCache {

    protected static final Logger2 LOGGER = new Logger2(RelatedContentCache.class.getSimpleName(), null);

    private HashMap<String, CacheEntry> cache = new HashMap<>();

    private static final RelatedContentCache instance = new RelatedContentCache();

    public static RelatedContentCache getInstance() {
        return instance;
    }

    private RelatedContentCache() {}

    /**
     * Removes cache entries that are expired
     */
    private synchronized void pruneCache() {
        int numRemoved = 0;
        for (Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue().isExpired()) {
                it.remove();
                ++numRemoved;
            }
        }
        LOGGER.debug("pruneCache - removed " + numRemoved + " items from the cache", null);
    }

    public static class CacheEntry {
        private int noteUsn;
        private long cachedAt;
        protected RelatedResult result;

        protected CacheEntry(int updateSeq, RelatedResult resultSpec) {
            noteUsn = updateSeq;
            cachedAt = System.currentTimeMillis();
            result = resultSpec;
        }

        // Entries expire after one hour
        public boolean isExpired() {
            // 3600000 ms is one hour from the moment the entry was created.
            return System.currentTimeMillis() > (cachedAt + 3600000L);
        }

        public boolean matchesUsn(int newUsn) {
            // Expiry is checked on every lookup, so a stale entry is never returned even when it
            // has not been pruned.
            return (!isExpired() && newUsn == noteUsn);
        }
    }

    public synchronized void cacheRelatedResult(String guid, int usn, RelatedResult resultSpec) {
        pruneCache();

        LOGGER.debug("cacheRelatedResult - caching related result for noteGuid = " + guid + ", noteUsn = " + usn, null);
        // A new result for the same guid replaces the old entry whatever its usn was.
        cache.put(guid, new CacheEntry(usn, resultSpec));
    }

    public synchronized void flushCache() {
        LOGGER.debug("flushCache - called", null);
        cache.clear();
    }

    /**
     * Retrieves the stored result for the target note with guid 'noteGuid'
     *
     * @param noteGuid The guid for the target note
     * @param usn      The current usn. If it is different, null is returned instead of previously cached result
     * @return the cached result for the note, and null if there is none, it has expired or the usn has changed
     */
    public synchronized RelatedResult getCachedResult(String noteGuid, int usn) {
        // This read takes the same lock as the writers, which run on request threads.
        CacheEntry match = cache.get(noteGuid);
        if (match != null && match.matchesUsn(usn)) {
            return match.result;
        }
        return null;
    }

}
