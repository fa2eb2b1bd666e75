/*
 * Frees disk space when free storage runs low by dropping an account's cached note content older
 * than 60, 30 and then 15 days. On first use, checkAndCleanupCacheForOlderNotes reads the last
 * cleanup time, storage figure and day offset from app preferences. It then decides which age
 * thresholds are due, clears the cache older than each one, and writes the state back. All state
 * is static and guarded by one lock, so cleanups run one at a time even across accounts.
 */
package com.evernote.client;

import com.evernote.AppPreferences2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.MemoryUtils;

import logging.Logger2;
@SuppressLint("CommitPrefEdits")
public class CacheCleanup {

    protected static final Logger2 LOG = new Logger2(CacheCleanup.class.getSimpleName(), null);

    /**
     * Tried in this order, oldest first. A threshold runs when the days counted since notes were
     * last cleaned exceed it; for example, an offset of 15 plus 20 days gives 35, so the 30-day
     * and 15-day passes run but the 60-day pass does not.
     */
    private static final int[] CLEANUP_DAY_OFFSETS = new int[]{60, 30, 15};
    //---[static members]
    protected static final Object lock = new Object();
    /**
     * Zero means the state has not been loaded yet. One is the fallback when preferences have no
     * value or cannot be read, and savePersistences refuses to write either value.
     */
    private static long lastCleanupTime = 0;
    private static long lastStorageOccupied = 0;
    private static int lastDayOffset = 0;

    private static void loadPersistencesIfNeeded(boolean forceReload) {
        synchronized (lock) {
            // Reads preferences only on first use or when forced; after a load lastCleanupTime is
            // nonzero, so later calls skip the read.
            if (forceReload || lastCleanupTime == 0) {
                try {
                    SharedPreferences pref = AppPreferences2.getAppPreferences(Evernote.getAppContext());
                    lastCleanupTime = pref.getLong("CLEANUP_LAST_TIME_PREFKEY", 1);
                    lastStorageOccupied = pref.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
                    lastDayOffset = pref.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);
                } catch (Throwable t) {
                    LOG.error("loadCleanupPersistencesIfNeeded(): error: ", t);
                    lastCleanupTime = 1;
                }
            }
        }
    }

    public static void checkAndCleanupCacheForOlderNotes(BaseAccount account) {
        synchronized (lock) {
            loadPersistencesIfNeeded(false);
            try {
                // With more than 512 MB (decimal) free, nothing is cleaned.
                final long COMFORT_FREE_STORAGE = 512L * 1000L * 1000L;
                long availableMem = MemoryUtils.queryAvailableSpace(false);
                if (availableMem > COMFORT_FREE_STORAGE) {
                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE   available=" + availableMem, null);
                } else {

                    // Counts whole days since the last cleanup. With the fallback time of 1 this
                    // is the number of days since the epoch, so the first low-storage check passes
                    // the one-day gate and, with offset 0, all three passes become due.
                    long daysToLastCleanup = (System.currentTimeMillis() - lastCleanupTime) / (DateUtils.DAY_IN_MILLIS);

                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup + " availableMem=" + MemoryUtils.queryAvailableSpace(true), null);

                    if (daysToLastCleanup >= 1) {
                        boolean shouldSaveCleanupPersistences = false;
                        long daysToAlreadyCleanedNotes;

                        final long COMFORT_FREE_STORAGE_WHOLE_DEVICE = 204800000L;
                        long totalSpace = MemoryUtils.getTotalSpace();
                        // When free space plus total space is under 204.8 MB, the count is forced
                        // to 16, one past the smallest threshold, so only the 15-day pass runs.
                        if (totalSpace > 0 && (availableMem + totalSpace) < COMFORT_FREE_STORAGE_WHOLE_DEVICE) {
                            //---"force" cleanup by setting a value that is greater than the smallest cleanup day offset
                            daysToAlreadyCleanedNotes = CLEANUP_DAY_OFFSETS[CLEANUP_DAY_OFFSETS.length - 1] + 1;
                        } else {
                            //---not above, simply use the proper day offset as computed
                            daysToAlreadyCleanedNotes = lastDayOffset + daysToLastCleanup;
                        }
                        LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes=" + daysToAlreadyCleanedNotes, null);

                        for (int day : CLEANUP_DAY_OFFSETS) {
                            if (daysToAlreadyCleanedNotes > day) {
                                //---do cache cleanup
                                long cleanupStartTime = System.currentTimeMillis();
                                long cacheBeforeCleanupWipe = MemoryUtils.queryAvailableSpace(true);

                                int mode = ProviderUtils.DEFAULT_MODE;
                                if (day > 0) {
                                    //---older than day x
                                    try {
                                        // Errors from clearing are swallowed, so the bookkeeping
                                        // below still records this pass.
                                        ProviderUtils.clearCacheOlderThan(System.currentTimeMillis() - day * DateUtils.DAY_IN_MILLIS, account, new ContentValues(), null);
                                    } catch (Exception e) {
                                        // failures while clearing the cache are ignored
                                    }
                                }
                                availableMem = MemoryUtils.queryAvailableSpace(false);

                                // Storing the threshold as the new offset makes the next check
                                // count from it. After the 15-day pass, for example, the 30-day
                                // pass comes due again only after more than 15 further days.
                                lastCleanupTime = System.currentTimeMillis();
                                lastStorageOccupied = availableMem;
                                lastDayOffset = day;
                                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed=" + lastDayOffset + " cleared=" + (MemoryUtils.queryAvailableSpace(true) - cacheBeforeCleanupWipe) + " for: " + (lastCleanupTime - cleanupStartTime) + "ms", null);

                                shouldSaveCleanupPersistences = true;
                                // Stops early once free space exceeds the whole-device threshold,
                                // leaving the younger thresholds untouched; the saved offset is
                                // then the last threshold actually cleaned.
                                if (availableMem > COMFORT_FREE_STORAGE_WHOLE_DEVICE) {
                                    //If we have enough memory to go at this point we should not attempt additional clean up
                                    if (shouldSaveCleanupPersistences) {
                                        savePersistences();
                                    }

                                    return;
                                }
                            }
                        }

                        if (shouldSaveCleanupPersistences) {
                            savePersistences();
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("doCheckAndCleanupCacheForOlderNotes(): error", e);
            }
        }
    }

    /**
     * Forces a fresh read of the stored state, overwriting the in-memory values.
     */
    public static void reloadPersistences() {
        loadPersistencesIfNeeded(true);
    }

    private static void savePersistences() {
        synchronized (lock) {
            // Skips writing while the time is still the unloaded 0 or the fallback 1; any
            // completed pass replaces it with the current time.
            if (lastCleanupTime != 0 && lastCleanupTime != 1) {
                try {
                    AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit()
                            .putLong("CLEANUP_LAST_TIME_PREFKEY", lastCleanupTime)
                            .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", lastStorageOccupied)
                            .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", lastDayOffset).commit();
                } catch (Throwable t) {
                    LOG.error("saveCleanupPersistences(): error: ", t);
                }
            }
        }
    }

}
