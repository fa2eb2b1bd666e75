/*
 * Brings each account's offline keyword search index up to date on a low-priority thread, reading
 * and writing through the account's content provider. run() checks memory, stop conditions and
 * login, then calls indexAccount for every account. indexAccount first re-derives keywords for
 * rows flagged dirty, then adds rows for active notes, linked notes, cached resources and cached
 * linked resources that have none. shouldStop runs between rows and phases; it blocks while
 * pause() holds the paused flag, which unpause() clears, all under one lock and condition. Keyword
 * extraction and row writes are delegated to OfflineSearchHelper.
 */
package com.evernote.offlineSearch;

import util.ApiHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Process;

import errors.AuthException;

import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.MemoryUtils;
import app.model3.ResourceKind;

import logging.Logger2;

import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The whole indexing pass runs inside run() on this thread, so pause, unpause and isPaused are the
 * only members meant to be called from other threads.
 */
public class KeywordSearchIndexer extends Thread {

    /**
     * Shared by all instances; the "::" and "=" strings in messages are only for logs and carry no
     * logic.
     */
    protected static final Logger2 LOG = Logger2.forClass(KeywordSearchIndexer.class);
    /**
     * Used for the network-reachability check in shouldStop and for every low-memory check;
     * nothing else reads it.
     */
    private Context context = null;
    /**
     * Guarded by lock; while true, the indexing thread blocks inside shouldStop rather than
     * ending.
     */
    private boolean paused = false;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by unpause() and awaited by shouldStop, so both must hold lock when they touch it.
     */
    private Condition resumeCondition = lock.newCondition();
    /**
     * Set to true whenever a search_index row is written or updated; within this class it is never
     * set back to false.
     */
    boolean indexUpdated = false;

    /**
     * Only stores the context; indexing starts when the caller invokes start() on this thread.
     */
    public KeywordSearchIndexer(Context context) {
        this.context = context;
    }

    /**
     * Read by name through getColumnIndex, so the order here does not matter for the dirty-row
     * pass.
     */
    static private final String[] dirtyColumns =
            new String[]{"note_guid", "content_id"};
    /**
     * Only "title" and "guid" are read from note cursors, looked up by name; "cached" is fetched
     * but not read.
     */
    static private final String[] noteColumns =
            new String[]{"guid", "title", "cached"};
    /**
     * Same shape as noteColumns and read the same way, but queried against the linked-notes URI.
     */
    static private final String[] linkedNoteColumns =
            new String[]{"guid", "title", "cached"};
    /**
     * Resource rows are read by position (0 guid, 1 note_guid, 2 hash, 4 has_recognition), so
     * reordering this array changes what those getString/getBlob/getInt calls return.
     */
    static private final String[] resourceColumns =
            new String[]{"guid", "note_guid", "hash",
                    "filename", "has_recognition", "length", "mime"};

    /**
     * Returns true when work should end; returns false otherwise, possibly after blocking for as
     * long as the indexer is paused.
     */
    private boolean shouldStop() {
        // Checked first, so an unreachable network ends indexing even while paused would otherwise
        // block.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            LOG.info("checkInterruption() -- network unreachable, stopping keyword thread", null);
            return true;
        }

        // The static interrupted() tests and clears the current thread's flag, so a true result
        // here is reported once; the caller must return on it.
        if (interrupted()) {
            LOG.info("checkInterruption() -- thread interrupted, stopping keyword thread", null);
            return true;
        }

        // The pause wait holds lock so that a pause() or unpause() from another thread cannot slip
        // between reading paused and calling await.
        lock.lock();
        try {
            // A while loop rather than an if, so a spurious wakeup or a signal that came before
            // paused was cleared goes back to waiting.
            while (paused) {
                resumeCondition.await();
                // Each time the wait ends, every account from getAccounts is marked as indexing
                // again, mirroring what unpause() sets.
                for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                    account.getInfo().setSearchIndexingInProgress(true);
                }
            }
        } catch (InterruptedException e) {
            LOG.debug("Interrupted while paused", null);
            // Re-sets this thread's interrupt flag; this call still returns false, but the next
            // shouldStop sees the flag through interrupted() and returns true.
            interrupt();
        } finally {
            lock.unlock();
        }

        return false;
    }

    /**
     * Clears the in-progress flag on every non-null account from getAllAccounts; it does not touch
     * paused or signal the condition. Every exit path of indexing calls it.
     */
    private void unpauseAccounts() {
        Iterator<BaseAccount> itr = AppComponents.accountManager().getAllAccounts().iterator();
        while (itr.hasNext()) {
            BaseAccount account = itr.next();
            if (account != null) {
                account.getInfo().setSearchIndexingInProgress(false);
            }
        }
    }


    /**
     * Runs seven passes in fixed order, each followed by a shouldStop check. Any early return
     * (stop, low memory) skips the final setSearchIndexed(true), so only a pass that reaches the
     * end marks the account as indexed.
     */
    private void indexAccount(BaseAccount account) {

        // Kept for the total-time log at the end; t0 below alternates between a start timestamp
        // and an elapsed duration.
        long start = System.currentTimeMillis();

        // Marked before any query so the flag is already set while the first cursor is being read.
        account.getInfo().setSearchIndexingInProgress(true);

        Cursor dirtySearchIndexCursor = null;
        long t0 = start;
        try {
            // sqlEscapeString wraps the value in single quotes, so the selection becomes dirty
            // MATCH '1', using SQLite's full-text MATCH operator on the search_index rows.
            String selection = "dirty MATCH " +
                    DatabaseUtils.sqlEscapeString(String.valueOf(1));
            // Ordered by note_guid so rows of the same note are visited next to each other.
            dirtySearchIndexCursor = account.getProvider().query(
                    ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, dirtyColumns, selection, null, "note_guid");

            if (dirtySearchIndexCursor != null) {
                LOG.trace("dirtySearchIndexCursor::count=" + dirtySearchIndexCursor.getCount());
            }
            // Turns t0 from a start time into a duration: with t0 = 1000 and the query done at
            // 1040, t0 becomes 40 and is logged, then reset to the current time for the next step.
            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("dirtySearchIndexCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (dirtySearchIndexCursor != null && dirtySearchIndexCursor.moveToFirst()) {
                do {

                    // Checked before each row, so a stop leaves the current and later rows dirty
                    // for a later run.
                    if (shouldStop()) {
                        LOG.trace("Interrupted at dirtySearchIndexCursor");
                        unpauseAccounts();
                        return;
                    }

                    // Per-row try: an Exception on one row is logged and the loop moves to the
                    // next row instead of ending the pass.
                    try {
                        String noteGuid = dirtySearchIndexCursor.getString(dirtySearchIndexCursor
                                .getColumnIndex(dirtyColumns[0]));
                        String contentId = dirtySearchIndexCursor.getString(dirtySearchIndexCursor
                                .getColumnIndex(dirtyColumns[1]));

                        String keywords;

                        // content_id selects the keyword source: "enml" takes keywords from the
                        // note body, "meta" from the title and note metadata, and any other value
                        // is treated as a resource id. Both note cases ask the NoteHelper whether
                        // the guid is a linked note.
                        if ("enml".equals(contentId)) {
                            keywords = OfflineSearchHelper
                                    .getKeywordsFromEnml(account, noteGuid, account.getNoteHelper().isLinkedNote(noteGuid))
                                    .toString();
                        } else if ("meta".equals(contentId)) {
                            keywords = OfflineSearchHelper
                                    .getNoteKeywordsWithTitle(account, noteGuid, account.getNoteHelper().isLinkedNote(noteGuid))
                                    .toString();
                        } else {
                            // The memory check runs only for resource rows; returning here ends
                            // this account's pass, and run() still goes on to the next account.
                            if (MemoryUtils.enoughMemoryToContinue2(context) == false) {
                                unpauseAccounts();
                                return; // This will end the indexing
                            }
                            keywords = OfflineSearchHelper.getResourceKeywords(account, contentId).toString();
                        }

                        // Setting dirty to 0 together with the new keywords is what keeps this row
                        // out of the next dirty query.
                        ContentValues values = new ContentValues();
                        values.put("dirty", 0);
                        values.put("keywords", keywords);
                        // Both guid and content_id are escaped and matched, so exactly the one
                        // index row this keyword string was built for is updated.
                        String where = "note_guid = " +
                                DatabaseUtils.sqlEscapeString(noteGuid) + " AND " +
                                "content_id = " +
                                DatabaseUtils.sqlEscapeString(contentId);

                        OfflineSearchHelper.updateIndexRows(account, noteGuid, values, where, null);
                        indexUpdated = true;
                    } catch (OutOfMemoryError e) {

                    } catch (Exception e) {
                        LOG.error("dirtySearchIndexCursor" + e.toString(), e);
                    }
                } while (dirtySearchIndexCursor.moveToNext());

                // Logs the loop's elapsed time only when the cursor had rows; an empty cursor
                // leaves t0 as the timestamp taken after the query.
                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("dirtySearchIndexCursor update done in=" + t0 + "ms");
                t0 = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Catches failures of the query itself or of the cursor calls outside the per-row try;
            // the finally still closes the cursor.
            LOG.error("dirtySearchIndexCursor" + e.toString(), e);
        } finally {
            if (dirtySearchIndexCursor != null) {
                dirtySearchIndexCursor.close();
            }
        }
        // Repeated between every pass so the thread can end at a phase boundary as well as between
        // rows.
        if (shouldStop()) {
            LOG.trace("Interrupted after dirtySearchIndexCursor");
            unpauseAccounts();
            return;
        }

        Cursor notesCursor = null;
        try {
            // Selects active, cached notes that have no row at all in search_index yet, whatever
            // their content_id.
            notesCursor = account.getProvider().query(ProviderContract.NoteUris.NOTES_URI,
                    noteColumns, "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null, null);

            if (notesCursor != null) {
                LOG.trace("notesCursor::count=" + notesCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("notesCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {

                    if (shouldStop()) {
                        LOG.trace("notesCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    String title = notesCursor.getString(notesCursor
                            .getColumnIndex("title"));
                    String guid = notesCursor.getString(notesCursor
                            .getColumnIndex("guid"));
                    // The fourth argument is true here (cached notes) and false in the next pass;
                    // the fifth is false for notes and true in the linked-note passes.
                    OfflineSearchHelper.updateSearchIndex(account, title, guid, true, false);
                    indexUpdated = true;
                } while (notesCursor.moveToNext());

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("notesCursor update done in=" + t0 + "ms");
                t0 = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOG.error("notesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
            }
        }
        if (shouldStop()) {
            LOG.trace("Interrupted before uncached notes");
            unpauseAccounts();
            return;
        }
        // Check for indexing uncached notes
        try {
            // Same query without the cached = 1 filter, so it covers active notes that still have
            // no index row after the cached pass.
            notesCursor = account.getProvider().query(ProviderContract.NoteUris.NOTES_URI,
                    noteColumns, "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);

            if (notesCursor != null) {
                LOG.trace("uncachedNotesCursor::count=" + notesCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("uncachedNotesCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {

                    if (shouldStop()) {
                        LOG.trace("uncachedNotesCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    String title = notesCursor.getString(notesCursor
                            .getColumnIndex("title"));
                    String guid = notesCursor.getString(notesCursor
                            .getColumnIndex("guid"));
                    // Unlike the dirty pass, this loop has no per-row try, so an exception ends
                    // the whole pass at the surrounding catch.
                    OfflineSearchHelper.updateSearchIndex(account, title, guid, false, false);
                    indexUpdated = true;
                } while (notesCursor.moveToNext());

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("uncachedNotesCursor update done in=" + t0 + "ms");
                t0 = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOG.error("uncachedNotesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
            }
        }
        if (shouldStop()) {
            LOG.trace("Interrupted before cached linked notes");
            unpauseAccounts();
            return;
        }
        Cursor linkedNotesCursor = null;

        // Check for indexing cached linked notes
        try {
            // Linked-note counterpart of the cached-note pass, reading the linked-notes URI with
            // the same filter.
            linkedNotesCursor = account.getProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                    linkedNoteColumns, "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null, null);

            if (linkedNotesCursor != null) {
                LOG.trace("linkedNotesCursor::count=" + linkedNotesCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("linkedNotesCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (linkedNotesCursor != null && linkedNotesCursor.moveToFirst()) {
                do {

                    if (shouldStop()) {
                        LOG.trace("linkedNotesCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    String title = linkedNotesCursor.getString(linkedNotesCursor
                            .getColumnIndex("title"));
                    String guid = linkedNotesCursor.getString(linkedNotesCursor
                            .getColumnIndex("guid"));
                    // true, true: cached content, and a linked note.
                    OfflineSearchHelper.updateSearchIndex(account, title, guid, true, true);
                    indexUpdated = true;
                } while (linkedNotesCursor.moveToNext());

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("linkedNotesCursor update done in=" + t0 + "ms");
                t0 = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOG.error("linkedNotesCursor" + e.toString(), e);
        } finally {
            if (linkedNotesCursor != null) {
                linkedNotesCursor.close();
            }
        }
        if (shouldStop()) {
            LOG.trace("Interrupted before uncached linked notes");
            unpauseAccounts();
            return;
        }

        // Check for indexing uncached linked notes
        try {
            // Linked notes without the cached filter, mirroring the uncached-note pass.
            linkedNotesCursor = account.getProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                    linkedNoteColumns, "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);

            if (linkedNotesCursor != null) {
                LOG.trace("uncachedLinkedNotesCursor::count=" + linkedNotesCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("uncachedLinkedNotesCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (linkedNotesCursor != null && linkedNotesCursor.moveToFirst()) {
                do {

                    if (shouldStop()) {
                        LOG.trace("uncachedLinkedNotesCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    String title = linkedNotesCursor.getString(linkedNotesCursor
                            .getColumnIndex("title"));
                    String guid = linkedNotesCursor.getString(linkedNotesCursor
                            .getColumnIndex("guid"));
                    // false, true: passed as not cached and linked.
                    OfflineSearchHelper.updateSearchIndex(account, title, guid, false, true);
                    indexUpdated = true;
                } while (linkedNotesCursor.moveToNext());

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("uncachedLinkedNotesCursor update done in=" + t0 + "ms");
                t0 = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOG.error("uncachedLinkedNotesCursor" + e.toString(), e);
        } finally {
            if (linkedNotesCursor != null) {
                linkedNotesCursor.close();
            }
        }
        if (shouldStop()) {
            LOG.trace("Interrupted before reading resources");
            unpauseAccounts();
            return;
        }

        Cursor cachedResCursor = null;
        try {
            // Builds the comma-separated list of ResourceKind values used in the IN clause below;
            // with DOCUMENT_PDF_SEARCH on for this account the list holds three kinds, otherwise
            // two.
            String skipQualities = ResourceKind.IMAGE.getValue() + " , " + ResourceKind.ALTERNATE_DATA.getValue();
            if (AppComponents.features().isEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)) {
                skipQualities += " , " + ResourceKind.DOCUMENT_SEARCH_STRING.getValue();
            }
            // Picks cached, non-dirty resources whose recognition kind is in the list and whose
            // guid is not yet any resource row's content_id; note rows use the literal ids 'enml'
            // and 'meta' and are excluded from that subquery.
            String where = "cached = 1 AND has_recognition IN (" + skipQualities + " ) AND " +
                    "dirty = 0 AND guid NOT IN"
                    + "(SELECT content_id FROM search_index"
                    + " WHERE content_id <> 'enml' AND content_id <> 'meta')";
            LOG.verbose("Keyword Search indexing::res::where=" + where);
            cachedResCursor = account.getProvider().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                    resourceColumns, where, null, null);
            if (cachedResCursor != null) {
                LOG.trace("cachedResCursor::count=" + cachedResCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("cachedResCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (cachedResCursor != null && cachedResCursor.moveToFirst()) {
                // Becomes true only when an AuthException is caught, and it ends the loop after
                // that row.
                boolean tooLongString = false;
                do {

                    if (shouldStop()) {
                        LOG.trace("cachedResCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    try {

                        // Checked for every resource row because resources are the rows that load
                        // recognition data; running low ends this account's pass.
                        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
                            unpauseAccounts();
                            return;
                        }

                        // Column 2 is the hash blob, turned into hex text to locate the resource's
                        // data.
                        String hash = EdamClients.bytesToHex((cachedResCursor.getBlob(2)));
                        String noteGuid = cachedResCursor.getString(1);
                        int hasRec = cachedResCursor.getInt(4);
                        // Unknown stored values map to null and are replaced with NONE, so the
                        // keyword call always receives a kind.
                        ResourceKind kind = ResourceKind.Companion.fromValue(hasRec);
                        if (kind == null) {
                            kind = ResourceKind.NONE;
                        }
                        // The false argument marks a resource of a plain note; the linked pass
                        // passes true.
                        StringBuilder keywordsBuilder = OfflineSearchHelper.getKeywordsFromResource2(account, noteGuid, false, hash, kind);

                        // A null builder writes nothing, so the resource still matches this query
                        // and is tried again on a later run.
                        if (keywordsBuilder != null) {
                            ContentValues values = new ContentValues();
                            values.put("note_guid", noteGuid);
                            // Column 0 is the resource guid; storing it as content_id is what the
                            // NOT IN subquery above checks on later runs.
                            values.put("content_id",
                                    cachedResCursor.getString(0));
                            values.put("dirty", 0);
                            values.put("keywords",
                                    keywordsBuilder.toString());
                            OfflineSearchHelper.saveSearchIndexRow(account, noteGuid, values);
                            indexUpdated = true;
                        }
                    } catch (AuthException e) {
                        // Stop after the current row
                        tooLongString = true;
                    } catch (OutOfMemoryError | Exception ex) {
                        LOG.error("cachedResCursor" + ex.toString(), ex);
                    }
                } while (cachedResCursor.moveToNext() && !tooLongString);

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("cachedResCursor=" + indexUpdated + "::cachedResCursor update done in=" + t0 + "ms");
            }
        } catch (Exception e) {
            LOG.error("cachedResCursor" + e.toString(), e);
        } finally {
            if (cachedResCursor != null) {
                cachedResCursor.close();
            }
        }

        if (shouldStop()) {
            LOG.trace("Interrupted before reading linked resources");
            unpauseAccounts();
            return;
        }

        cachedResCursor = null;
        try {
            // Same kind list as the plain-resource pass, rebuilt so the feature flag is read again
            // for this account.
            String skipQualities = ResourceKind.IMAGE.getValue() + " , " + ResourceKind.ALTERNATE_DATA.getValue();
            if (AppComponents.features().isEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)) {
                skipQualities += " , " + ResourceKind.DOCUMENT_SEARCH_STRING.getValue();
            }
            String where = "cached = 1 AND " +
                    "has_recognition IN (" + skipQualities + " ) AND " +
                    "dirty = 0 AND guid NOT IN"
                    + "(SELECT content_id FROM search_index"
                    + " WHERE content_id <> 'enml' AND content_id <> 'meta')";
            LOG.verbose("Keyword Search indexing::res::where=" + where);
            // Identical filter to the previous pass, but reading the linked-resources URI.
            cachedResCursor = account.getProvider().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                    resourceColumns, where, null, null);
            if (cachedResCursor != null) {
                LOG.trace("cachedLinkedResCursor::count=" + cachedResCursor.getCount());
            }

            t0 = System.currentTimeMillis() - t0;
            LOG.verbose("cachedLinkedResCursor query done in=" + t0 + "ms");
            t0 = System.currentTimeMillis();

            if (cachedResCursor != null && cachedResCursor.moveToFirst()) {
                boolean tooLongString = false;
                do {
                    if (shouldStop()) {
                        LOG.trace("cachedLinkedResCursor is interrupted");
                        unpauseAccounts();
                        return;
                    }

                    try {

                        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
                            unpauseAccounts();
                            return;
                        }

                        String hash = EdamClients.bytesToHex((cachedResCursor.getBlob(2)));
                        String noteGuid = cachedResCursor.getString(1);

                        int hasRec = cachedResCursor.getInt(4);
                        ResourceKind kind = ResourceKind.Companion.fromValue(hasRec);
                        if (kind == null) {
                            kind = ResourceKind.NONE;
                        }
                        // true marks this as a linked resource when fetching keywords.
                        StringBuilder keywordsBuilder = OfflineSearchHelper.getKeywordsFromResource2(account, noteGuid, true, hash, kind);

                        if (keywordsBuilder != null) {
                            ContentValues values = new ContentValues();
                            values.put("note_guid", noteGuid);
                            values.put("content_id",
                                    cachedResCursor.getString(0));
                            values.put("dirty", 0);
                            values.put("keywords",
                                    keywordsBuilder.toString());

                            OfflineSearchHelper.saveSearchIndexRow(account, noteGuid, values);
                            indexUpdated = true;
                        }
                    } catch (AuthException e) {
                        // Stop after the current row
                        tooLongString = true;
                    } catch (OutOfMemoryError | Exception ex) {
                        LOG.error("cachedLinkedResCursor" + ex.toString(), ex);
                    }
                } while (cachedResCursor.moveToNext() && !tooLongString);

                t0 = System.currentTimeMillis() - t0;
                LOG.verbose("SearchIndexChanged=" + indexUpdated +
                        "::cachedResCursor update done in=" + t0 + "ms");
            }
        } catch (Exception e) {
            LOG.error("cachedLinkedResCursor" + e.toString(), e);
        } finally {
            if (cachedResCursor != null) {
                cachedResCursor.close();
            }
        }

        // Elapsed time since this account's pass began, covering all seven passes.
        LOG.verbose(ApiHelpers.builderOf("Total time=").append(System.currentTimeMillis() - start).append("ms").toString());

        LOG.trace("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Reached only when every pass ran to its end; each earlier exit clears the in-progress
        // flags on its own.
        unpauseAccounts();

        // Set once and left true; this class never clears it.
        if (account.getInfo().isSearchIndexed() == false) {
            account.getInfo().setSearchIndexed(true);
        }
    }

    /**
     * Reads paused under lock so the value is consistent with pause()/unpause() running on other
     * threads.
     */
    public boolean isPaused() {
        lock.lock();
        try {
            return paused;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes effect at the indexing thread's next shouldStop call, where it blocks; the current row
     * finishes first. Accounts are marked as not indexing while paused.
     */
    public void pause() {
        lock.lock();
        try {
            paused = true;
            for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                account.getInfo().setSearchIndexingInProgress(false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * signalAll wakes the thread waiting in shouldStop; the flag is cleared first, so the woken
     * thread leaves its wait loop.
     */
    public void unpause() {
        lock.lock();
        try {
            paused = false;
            resumeCondition.signalAll();
            for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                account.getInfo().setSearchIndexingInProgress(true);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority so indexing yields to foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LOG.debug("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);

        // A low-memory start ends the whole run before any account is touched.
        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
            unpauseAccounts();
            return;
        }

        // Also blocks here if pause() was called before the thread started.
        if (shouldStop()) {
            LOG.debug("Interrupted at run()", null);
            unpauseAccounts();
            return;
        }

        // When no one is logged in, no account is indexed and the in-progress flags are cleared.
        if (!AppComponents.accountManager().isLoggedIn()) {
            LOG.info("Keyword Search indexing stopping::Not logged in", null);
            unpauseAccounts();
            return;
        }

        // Accounts are indexed one after another on this thread; an early return inside
        // indexAccount ends only that account's pass, and the loop continues with the next one.
        Iterator<BaseAccount> itr = AppComponents.accountManager().getAllAccounts().iterator();
        while (itr.hasNext()) {
            indexAccount(itr.next());
        }
    }
}
