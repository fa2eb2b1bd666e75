/*
 * Decides whether an account's local data lives in internal storage or under the support cache
 * directories, and reports storage statistics. isOutsideCacheDir is the shared test: an empty
 * path, or one under neither the primary nor the secondary cache directory, counts as outside, and
 * isMemoryOrOutsideCache, isRemovableStoragePath and prepareStorage build on it.
 * canUseInternalStorageForLoginUser compares free space on the two volumes and, when that does not
 * settle it, estimates the account's size from note counts fetched from the personal and business
 * note stores. trackExistingUserStorageStats runs on a background thread once per newly logged-in
 * user, measures directories with getDirectorySize and sends tracker events.
 */
package com.evernote.storage;

import app.data.ThumbnailStores;
import directories.SupportDirectories;
import app.thrift.messages.NoteFilter;
import notestore.NoteStoreClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.MemoryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public final class StorageUtil {
    protected static final Logger2 LOGGER = Logger2.forClass(StorageUtil.class);

    /**
     * Requires a non-null path, since equals is called on it. True for the in-memory database name
     * ":memory:" or for any path that isOutsideCacheDir places outside both cache directories;
     * prepareStorage takes true to mean internal storage.
     */
    private boolean isMemoryOrOutsideCache(String lastDBPath, Context context) {
        return lastDBPath.equals(":memory:") || isOutsideCacheDir(context, lastDBPath);
    }

    /**
     * shows whether it makes sense to distrust external storage space
     *
     * @return true for the case when internal and external storage share the same physical storage space
     */
    public static boolean isInternalStorageShared() {
        // Both conditions together describe external storage that is emulated and not removable;
        // the two space checks below then confirm that both volumes report matching sizes before
        // the space is treated as shared.
        boolean isStoragesInternalExternal = !Environment.isExternalStorageRemovable()
                && Environment.isExternalStorageEmulated();
        if (isStoragesInternalExternal) {
            // check that values still equal:
            long internalTotal = MemoryUtils.getInternalTotalSpace();
            long externalTotal = MemoryUtils.getExternalTotalSpace();
            // Relative difference of the totals, measured against the internal total: 64 GB
            // internal against 60 GB external gives 4/64 = 0.0625, which passes on to the next
            // check; 64 against 32 gives 0.5 and means two separate storages.
            if (Math.abs(internalTotal - externalTotal) / (double) internalTotal > 0.1) {
                // seems like we are wrong, it's just 2 different storages
                return false;
            }
            long internalAvailable = MemoryUtils.getInternalAvailableSpace();
            long externalAvailable = MemoryUtils.getExternalAvailableSpace();
            // Free space must also agree within 5% of the internal figure. For example, 10.0 GB
            // against 10.3 GB gives 0.03 and returns true; a gap of 5% or more falls through to
            // false.
            if (Math.abs(internalAvailable - externalAvailable) / (double) internalAvailable < 0.05) {
                return true;
            }
        }
        return false;
    }

    //see also: prepareStorage
    public static boolean canUseInternalStorageForLoginUser(Context context,
                                                            BaseAccount account, boolean isFromSettings) throws Exception {
        // Fixed headroom of 100 MiB (104,857,600 bytes) that internal storage must offer beyond
        // the estimated account size.
        final long BASE_MEMORY_SIZE = 100L * 1024L * 1024L; //100 Mb
        final boolean InternalAndExternalStoragesShareSameSpace = isInternalStorageShared();
        // With shared space, choosing internal storage costs no capacity, so no size estimate is
        // made.
        if (InternalAndExternalStoragesShareSameSpace) {
            Logger2.log("canUseInternalStorageForLoginUser: InternalAndExternalStoragesShareSameSpace=true => use internal storage");
            return true;
        }

        File filesDir = context.getFilesDir();
        long freeBytesInternal = new File(filesDir.getAbsoluteFile().toString()).getFreeSpace();
        long freeBytesExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();
        // Internal storage is also chosen when its free space is more than 90% of external free
        // space, e.g. 9.5 GB against 10 GB. Only when internal is clearly smaller does the size
        // estimate below decide.
        if (freeBytesInternal > 0.9 * freeBytesExternal) {
            Logger2.log("canUseInternalStorageForLoginUser: freeBytesInternal>freeBytesExternal*0.9 => use internal storage");
            return true;
        }

        AppAccountInfo info = account.getInfo();
        long required = 0;
        // The estimate needs note-store calls, so it is skipped when called from settings or when
        // the account has no info. In that case required stays 0 and only the 100 MiB headroom is
        // tested.
        if (!isFromSettings && info != null) {
            File localDatabaseBaseCacheFolder = new File(AppComponents.file().getCacheDirPath(info.getAccountNumber()));

            // Assumed bytes per note; for example, 2,000 notes give an estimate of 26,672,000
            // bytes.
            final int SIZE_MULTIPLICATION_FACTOR = 13336;
            NoteStoreClient local_noteStore = null;
            long count = 0;
            try {
                String local_authToken = info.getAuthToken();
                local_noteStore = EdamClients.createNoteStoreClient(info.getNoteStoreUrl(), localDatabaseBaseCacheFolder);
                NoteFilter filter = new NoteFilter();
                // Adds up the per-notebook counts returned for an empty filter, giving the
                // account's total personal note count. An exception from creating the client or
                // from this call leaves the method through its throws clause, after the finally
                // block has released the client.
                for (Map.Entry<String, Integer> entry : local_noteStore.findNoteCounts(local_authToken, filter, false)
                        .getNotebookCounts().entrySet()) {
                    count += entry.getValue();
                }
            } finally {
                if (local_noteStore != null) {
                    EdamClients.releaseNoteStoreClient(local_noteStore);
                }
            }
            required = count * SIZE_MULTIPLICATION_FACTOR;
            Logger2.log("getApproximatePersonalStorage: count=" + count + " count*SIZE_MULTIPLICATION_FACTOR=" + required);


            // Second pass, for the business account, using the same cache folder and a fresh
            // counter. When getBusinessSession returns null, nothing is fetched and the business
            // count stays 0.
            localDatabaseBaseCacheFolder = new File(AppComponents.file().getCacheDirPath(info.getAccountNumber()));
            count = 0;
            local_noteStore = null;
            BusinessSession businessSession = null;
            try {
                Context appContext = Evernote.getAppContext();
                businessSession = EvernoteService.getSession2(appContext, info).getBusinessSession(appContext);
                if (businessSession != null) {
                    String authenticationToken = businessSession.getAuthenticationToken();
                    String businessNoteStoreBaseUrl = businessSession.getNoteStoreUrl();

                    // business
                    local_noteStore = EdamClients.createNoteStoreClient(businessNoteStoreBaseUrl, localDatabaseBaseCacheFolder);

                    NoteFilter businessFilter = new NoteFilter();
                    for (Map.Entry<String, Integer> entry : local_noteStore.findNoteCounts(authenticationToken, businessFilter, false)
                            .getNotebookCounts().entrySet()) {
                        count += entry.getValue();
                    }
                }
            } finally {
                if (local_noteStore != null) {
                    EdamClients.releaseNoteStoreClient(local_noteStore);
                }
            }
            long res = count * SIZE_MULTIPLICATION_FACTOR;
            // the business estimate is only logged when there is a business session
            if (businessSession != null) {
                Logger2.log("getApproximateBusinessStorage: count=" + count + " count*SIZE_MULTIPLICATION_FACTOR=" + res);
            }
            required += res;
        }
        // Example: 2,000 personal notes and no business notes give 26,672,000 + 104,857,600 =
        // 131,529,600 bytes, so internal free space must exceed about 125 MiB for internal storage
        // to be chosen.
        if (required + BASE_MEMORY_SIZE < freeBytesInternal) {
            Logger2.log("canUseInternalStorageForLoginUser: required+BASE_MEMORY_SIZE<freeBytesInternal => use internal storage");
            return true;
        }
        Logger2.log("canUseInternalStorageForLoginUser: use external storage");
        return false;
    }

    /**
     * Sums file sizes under directory recursively. Files of zero or negative length are skipped,
     * and a null result from listFiles (not a directory, or unreadable) adds 0. With blockSize
     * above 1, each file is rounded up to whole blocks: 5,000 bytes with 4,096-byte blocks gives
     * (5000 + 4095) / 4096 = 2 blocks = 8,192 bytes. A blockSize of 1, 0 or -1 keeps raw lengths.
     */
    public static long getDirectorySize(File directory, long blockSize) {
        File[] files = directory.listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getDirectorySize(file, blockSize);
                } else {
                    long fileSize = file.length();
                    if (fileSize <= 0) {
                        continue;
                    }
                    if (blockSize > 1) {
                        // round up to whole blocks
                        fileSize = ((fileSize + blockSize - 1) / blockSize) * blockSize;
                    }
                    size += fileSize;
                }
            }
        }
        return size;
    }

    /** Same as {@link #isRemovableStoragePath(Context, String)}: the file lies on a removable storage card. */
    public static boolean isOnRemovableStorage(Context context, String path) {
        return isRemovableStoragePath(context, path);
    }

    // check if path is on removable storage card
    public static boolean isRemovableStoragePath(Context context, String dbPath) {
        if (dbPath == null) {
            return false;
        }

        File storagePath = new File(dbPath);
        String absolutePath = storagePath.getAbsolutePath();

        if (isOutsideCacheDir(context, absolutePath)) {
            return false;
        }

        try {
            if (!storagePath.exists()) {
                Logger2.log("File does not exist: " + absolutePath);
                return false;
            }
            return Environment.isExternalStorageRemovable(storagePath);
        } catch (IllegalArgumentException iae) {
            Logger2.logWarning(iae, "Failed to find storage device");
            return false;
        }
    }

    /**
     * Returns true when dbPath is null or empty, or starts with neither form of the primary or
     * secondary cache directory path; returns false only for a path found under one of them.
     */
    public static boolean isOutsideCacheDir(Context context, String dbPath) {
        boolean retval = false;
        if (!TextUtils.isEmpty(dbPath)) {
            File primaryFilesDir = SupportDirectories.getInstance().getPrimaryCacheDir(context);
            // The primary directory may be null and is then skipped. Both getAbsolutePath and
            // getPath are compared, so a relative or an absolute form of the same directory
            // matches.
            if (primaryFilesDir != null && (dbPath.startsWith(primaryFilesDir.getAbsolutePath())
                    || dbPath.startsWith(primaryFilesDir.getPath()))) {
                retval = true;
            } else {
                File secondaryFilesDir = SupportDirectories.getInstance().getSecondaryCacheDir(context);
                if (dbPath.startsWith(secondaryFilesDir.getAbsolutePath())
                        || dbPath.startsWith(secondaryFilesDir.getPath())) {
                    retval = true;
                }
            }
        }
        return !retval;
    }

    /**
     * Starts a new thread on each call and returns at once; all work, and any failure, stays on
     * that thread.
     */
    public static void trackExistingUserStorageStats(final Context appContext, final BaseAccount account) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final AppAccountInfo info = account == null ? null : account.getInfo();
                // Requires account info and a nonzero user id. The thread returns without tracking
                // when the data path lies outside the cache directories, or when that check
                // throws.
                if (info != null && account.getUserId() != 0) {
                    try {
                        if (StorageUtil.isOutsideCacheDir(appContext, AppComponents.file().getEvernoteDataPath())) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    final SharedPreferences preferences = AppPreferences2.getAppPreferences(appContext);
                    final int LastStorageTrackingUserId = preferences.getInt("PREF_STORAGETRACK_LAST_USER_ID_V770", 0);
                    final int currentLoginUserId = account.getUserId();
                    // The last tracked user id is kept in preferences, so stats are sent once per
                    // change of user. Logging in again as the same user sends nothing, while
                    // switching from user 5 to user 7 and back to 5 sends twice more.
                    final boolean validateUserStorageThisLogin = (LastStorageTrackingUserId != currentLoginUserId);
                    if (validateUserStorageThisLogin) {
                        // The id is saved before measuring, so a failure further down is not
                        // retried for this user.
                        preferences.edit().putInt("PREF_STORAGETRACK_LAST_USER_ID_V770", currentLoginUserId).apply();
                        try {
                            boolean isStoragesInternalExternal = isInternalStorageShared();
                            boolean isExternalRemovable = Environment.isExternalStorageRemovable();
                            boolean isExternalEmulated = Environment.isExternalStorageEmulated();
                            long freeBytesInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
                            long freeBytesExternal = new File(appContext.getExternalFilesDir(null).toString()).getFreeSpace();
                            long totalBytesInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
                            long totalBytesExternal = new File(appContext.getExternalFilesDir(null).toString()).getTotalSpace();

                            long st = SystemClock.uptimeMillis();
                            // Start time is taken with uptimeMillis so the reported time covers
                            // this walk and the thumbnail walk below.
                            long totalBytesOccupied = getDirectorySize(appContext.getExternalFilesDir(null), MemoryUtils.getExternalBlockSize());
                            long totalBytesThDb = -1;
                            try {
                                final File thumbnailFolder = ThumbnailStores.getStoreDir(account.getUserId());
                                // A thumbnail folder inside a cache directory is measured with the
                                // external block size. Otherwise the internal volume's StatFs
                                // block size is used, or -1 if that lookup throws, which
                                // getDirectorySize treats as raw file lengths.
                                if (!StorageUtil.isOutsideCacheDir(appContext, thumbnailFolder.getPath())) {
                                    totalBytesThDb = getDirectorySize(thumbnailFolder, MemoryUtils.getExternalBlockSize());
                                } else {
                                    long blockSize = -1;
                                    try {
                                        File internalStorageFolder = appContext.getFilesDir();
                                        blockSize = new StatFs(internalStorageFolder.getPath()).getBlockSize();
                                    } catch (Exception ei) {
                                        //use -1 value further
                                    }
                                    totalBytesThDb = getDirectorySize(thumbnailFolder, blockSize);
                                }
                            } catch (Exception e) {
                                totalBytesThDb = 0;
                            }
                            // Any thumbnail size below 20 MiB (20,971,520 bytes), including 0
                            // after an exception, is raised to 20 MiB.
                            if (totalBytesThDb < 20 * 1024 * 1024) {
                                totalBytesThDb = 20 * 1024 * 1024;
                            }
                            long time = SystemClock.uptimeMillis() - st;
                            Logger2.log(String.format("\nlogExistingUserStorageStats:\n" +
                                            "   internalTotal=%d internalAvailable=%d\n" +
                                            "   externalTotal=%d externalAvailable=%d\n" +
                                            "   occupied=%d thumbdbTotal=%d timeToCountDirSize=%d\n" +
                                            "   externalRemovable=%b, externalEmulated=%b, bSameSpace=%b",
                                    totalBytesInternal, freeBytesInternal,
                                    totalBytesExternal, freeBytesExternal,
                                    totalBytesOccupied, totalBytesThDb, time,
                                    isExternalRemovable, isExternalEmulated, isStoragesInternalExternal
                                    )
                            );
                            // storage space information...
                            Tracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3",
                                    "using_external_memory", null);
                            if (isStoragesInternalExternal) {
                                Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                        "storages_share_space_YES", 0);
                            } else {
                                Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                        "storages_share_space_NO", 0);
                            }
                            // amount of data in external storage
                            boolean bCanMoveToInternal = (freeBytesInternal > Math.max(2 * totalBytesOccupied, 50 * 1024 * 1024));
                            // Moving is rated YES when internal free space exceeds both twice the
                            // occupied size and 50 MiB: 40 MiB occupied needs more than 80 MiB
                            // free, while 10 MiB occupied needs more than 50 MiB. RISKY means free
                            // space exceeds only the occupied size itself; NO covers the rest.
                            if (bCanMoveToInternal) {
                                Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                        "can_moveto_internal_storage_YES", 0);
                            } else {
                                if (freeBytesInternal > totalBytesOccupied) {
                                    Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                            "can_moveto_internal_storage_RISKY", 0);
                                } else {
                                    Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                            "can_moveto_internal_storage_NO", 0);
                                }
                            }
                            // Megabyte values are truncated and then incremented, so an empty
                            // directory reports 1 and 2.5 MiB reports 3.
                            Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "occupied_mem_mb", totalBytesOccupied / 1024 / 1024 + 1);
                            Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "thumbstore_mem_mb", totalBytesThDb / 1024 / 1024 + 1);
                            long nbCount = info.getNotebookCount();
                            long lnbCount = info.getLinkedNotebookCount();
                            long noteCount = info.getNoteCount();
                            // Counts of zero or below are reported as 0, and only these clamped
                            // values feed the per-note factor.
                            if (noteCount <= 0) noteCount = 0;
                            long bnCount = info.getCountByKey("NUMBER_OF_BUSINESS_NOTES");
                            if (bnCount <= 0) bnCount = 0;
                            Logger2.log(String.format("logExistingUserStorageStats: nbCount=%d lnbCount=%d noteCount=%d businessNoteCount=%d", nbCount, lnbCount, noteCount, bnCount));
                            Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "personal_notes_count", noteCount);
                            Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "business_notes_count", bnCount);
                            long totase = noteCount + bnCount;
                            // Bytes per note, excluding thumbnails: 120 MiB occupied, 20 MiB of
                            // thumbnails and 1,000 notes give 104,857,600 / 1,000 = 104,857.
                            // Skipped when there are no notes, which avoids a division by zero, or
                            // when thumbnails account for all the space.
                            if (totase > 0 && totalBytesOccupied > totalBytesThDb) {
                                Tracker.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                                        "mem_per_note_factor", (totalBytesOccupied - totalBytesThDb) / totase);
                            }

                            // see if we would move the user to external storage on this login
                            final boolean willChooseExternal = !canUseInternalStorageForLoginUser(appContext, account, false);
                            // The call above runs the full login decision, including note-store
                            // count requests whenever free space alone does not settle it.
                            if (willChooseExternal) {
                                Tracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "will_choose_external_on_login", null);
                            }

                            if (bCanMoveToInternal) {
                                // Movable accounts are also bucketed by total note count: under
                                // 100 or over 1,000. Counts from 100 to 1,000 send no bucket
                                // event.
                                if (totase < 100) {
                                    Tracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_less_100", null);
                                } else if (totase > 1000) {
                                    Tracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_over_1000", null);
                                }

                                if (willChooseExternal) {
                                    Tracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "moveable_but_will_choose_external_on_login", null);
                                }
                            }

                        } catch (Throwable e) {
                            // Throwable is caught so that no error, including one from the
                            // note-store calls, escapes the background thread.
                            Logger2.logError("trackExistingUserStorageStatsSynch::", e);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Sets the data path for currentUser, choosing internal or cache-directory storage. Requires
     * currentUser.getInfo() to be non-null.
     */
    public void prepareStorage(BaseAccount currentUser, Iterable<BaseAccount> allUsers) {
        LOGGER.debug("prepareStorage:: " + currentUser, null);
        String lastDBPath = currentUser.getInfo().getLastDbFilePath();
        Context context = Evernote.getAppContext();

        LOGGER.debug("prepareStorage:: lastDBPath = " + lastDBPath, null);
        boolean useInternal;
        // A valid account that already has a database path keeps the storage judged from that
        // path, so its data is not split across the two storages.
        if (currentUser.isValid() && !NullSafeStrings.isEmptyText(lastDBPath)) {
            LOGGER.debug("prepareStorage: switch to previously instantiated account (no switch storage space) (DRDNOTE-25667)", null);
            useInternal = isMemoryOrOutsideCache(lastDBPath, context);
        } else { //lastDBPath is empty etc
            LOGGER.debug("prepareStorage: new account => create storage in internal", null);
            boolean canUseInternalForLoginUser = true;
            // A new account follows the first other account in allUsers with a different effective
            // user id, and the migration service is then disabled. With no such account, the
            // default of true stands. If reading that account's path throws, for example on a null
            // path, the exception is logged and the default of true also stands.
            try {
                // follow the storage of the first other account, if there is one
                for (BaseAccount otherUser : allUsers) {
                    if (AccountUtils.getEffectiveUserId(otherUser) != AccountUtils.getEffectiveUserId(currentUser)) {
                        canUseInternalForLoginUser = isMemoryOrOutsideCache(otherUser.getInfo().getLastDbFilePath(), context);
                        StorageMigrationJob.disableMigrationService2();
                        break;
                    }
                }
                LOGGER.debug("prepareStorage: canUseInternalStorageForLoginUser is " + canUseInternalForLoginUser, null);
            } catch (Exception e) {
                LOGGER.debug("prepareStorage: canUseInternalStorageForLoginUser exception", e);
            }

            boolean useExternalMemoryOnLogin = false;
            // Only in builds that are neither release nor public can a stored test scenario value
            // of 1 force the new account off internal storage.
            if (!AppComponents.features().isReleaseBuild() && !AppComponents.features().isPublicBuild()) {
                useExternalMemoryOnLogin = StorageMigrationJob.loadTestScenario() == 1;
                LOGGER.debug("prepareStorage: useExternalMemoryOnLogin = " + useExternalMemoryOnLogin, null);
            }
            useInternal = !useExternalMemoryOnLogin && canUseInternalForLoginUser;
        }

        try {
            // A FileNotFoundException here is only logged, and the method still returns normally.
            AppComponents.file().setEvernoteDataPath(useInternal, currentUser);
        } catch (FileNotFoundException e) {
            LOGGER.error("setActiveUser:setEvernoteDataPath: exception", e);
        }
    }
}
