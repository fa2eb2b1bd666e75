/*
 * Moves the default account's data from external storage into internal app storage as a background
 * job, and keeps a persisted migration status that other code reads and listens to. All shared
 * state is static and guarded by one lock: the status enum (loaded lazily from preferences and
 * written back on each change), the pause and interrupt flags, the storage flag set by
 * setupMigrateService2, and the sync receiver registration. At startup setupMigrateService2
 * chooses one of four outcomes: enable auto migration, resume a resync, clean up after an earlier
 * run, or disable. runMigrationJob then calls migrateUserData2, which either copies the data with
 * an MD5 check or, when space is short, moves it in place; it then points the database path inside
 * and ends the process. Receivers and app lifecycle hooks interrupt or pause a running copy, while
 * the sync-done receiver and recheckRequiredMemory move rejected states forward.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.messages.MessageManager;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.storage.StorageUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Migrates the user data from the external storage to the internal storage.
 */
@SuppressLint("CommitPrefEdits")
public class StorageMigrationJob extends Job
{
    /**
     * Thrown by copyOrMoveUserData2 when the digest taken during the copy differs from a fresh
     * digest of the source; migrateUserData2 catches it like any failure but also sends an
     * md5_mismatch event.
     */
    public static class ChecksumMismatchException extends Exception
    {
        public ChecksumMismatchException(String detailMessage)
        {
            super(detailMessage);
        }
    }
    
    protected static final Logger2 log = new Logger2(StorageMigrationJob.class.getSimpleName(), null);
    /**
     * Read once when the class loads; it gates only extra debug logging and the size measurement
     * done for logging in copyOrMoveUserData2.
     */
    public static final boolean verbose = AppComponents.features().isVerboseLogging();

    protected static final long delayMillis = TimeUnit.MINUTES.toMillis(10);

    /**
     * Current migration status, loaded lazily from the preferences.
     */
    static MigrationStatus migrationStatus = null;
    /**
     * Each constant carries the int stored under MIGRATION_SERVICE_STATUS_PREF, so these values
     * must stay stable for fromValue to map stored ints back. Most _NOTIFY states pair with a
     * silent twin, and recheckRequiredMemory alternates between the two.
     */
    public enum MigrationStatus
    {
        MIGRATION_STATUS_DISABLED(0),
        MIGRATION_STATUS_AUTO(1),
        MIGRATION_STATUS_DONE(2),
        MIGRATION_STATUS_FAILED(3),
        MIGRATION_STATUS_REJECTED(4),
        MIGRATION_STATUS_REJECTED_NOTIFY(5),
        MIGRATION_STATUS_REJECTED_DIRTY(6),
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY(7),
        MIGRATION_STATUS_REJECTED_RECHECKING(8),
        MIGRATION_STATUS_UNREJECTED_NOTIFY(9),
        MIGRATION_STATUS_MANUAL_READY(10),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS(11),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY(12),
        MIGRATION_STATUS_MANUAL_SUCCESS(13)
        ;

        private int mValue = 0;

        private MigrationStatus(int value){
            mValue = value;
        }

        /**
         * Maps a stored int back to its constant. Any value outside 0 to 13 gives null, which
         * loadMigrationPersistencesIfNeeded2 stores as is; migrationStatus then stays null, so
         * every getMigrationStatus call rereads the preference and isMigrationEnabled returns
         * false.
         */
        public static MigrationStatus fromValue(int value){
            switch(value){
                case 0:
                    return MIGRATION_STATUS_DISABLED;
                case 1:
                    return MIGRATION_STATUS_AUTO;
                case 2:
                    return MIGRATION_STATUS_DONE;
                case 3:
                    return MIGRATION_STATUS_FAILED;
                case 4:
                    return MIGRATION_STATUS_REJECTED;
                case 5:
                    return MIGRATION_STATUS_REJECTED_NOTIFY;
                case 6:
                    return MIGRATION_STATUS_REJECTED_DIRTY;
                case 7:
                    return MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY;
                case 8:
                    return MIGRATION_STATUS_REJECTED_RECHECKING;
                case 9:
                    return MIGRATION_STATUS_UNREJECTED_NOTIFY;
                case 10:
                    return MIGRATION_STATUS_MANUAL_READY;
                case 11:
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS;
                case 12:
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY;
                case 13:
                    return MIGRATION_STATUS_MANUAL_SUCCESS;
            }
            return null;
        }

        public int getValue(){
            return mValue;
        }

        /**
         * Returns the constant name, so log lines show for example MIGRATION_STATUS_AUTO instead
         * of the stored number 1.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    static {
        TimeUnit.MINUTES.toMillis(5);
    }
    
    /**
     * The single monitor for migrationStatus and the flags below. Java monitors are reentrant, so
     * a method that holds it can call another that also locks it, as compareAndSetMigrationStatus
     * does with setMigrationStatus.
     */
    protected static final Object lock = new Object();

    /**
     * Set by pauseService2 and cleared by onActivityStarted2. While it is set, runMigrationJob
     * returns without work and the power and lifecycle hooks skip interrupting.
     */
    protected static boolean paused = false;

    /**
     * Set by setupMigrateService2 from isStorageReady. When true, isMigrationEnabled is false and
     * SyncDoneReceiver records MANUAL_SUCCESS instead of re-enabling migration.
     */
    protected static boolean usesInternalStorage = false;

    /**
     * The context of the running migration, or null if none is running.
     */
    protected static Context runningContext = null;

    /**
     * Shared cancellation flag handed to the copy and to the cache clearing.
     * interruptRunningInstance2 sets it and runMigrationJob resets it at the start of each run;
     * the move path passes null instead, so a move cannot be interrupted.
     */
    protected static FileUtils2.InterruptFlag interruptFlag = new FileUtils2.InterruptFlag(false);

    /**
     * A CopyOnWriteArrayList lets notifyListeners iterate while other threads add or remove
     * listeners, with no ConcurrentModificationException.
     */
    private static List<MigrationStatusListener> listeners = new CopyOnWriteArrayList<MigrationStatusListener>();

    /**
     * One shared instance, registered by startSyncAndSetReceiver2 and unregistered by itself; the
     * flag below stops it from being registered twice.
     */
    private static SyncDoneReceiver syncDoneReceiver = new SyncDoneReceiver();
    protected static boolean syncReceiverRegistered = false;

    /**
     * Stays 0, meaning normal behaviour, unless loadTestScenario or updateTestScenario2 sets it in
     * a non-public, non-release build. migrateUserData2, setupMigrateService2,
     * switchPrefsToInternalStorage2 and recheckRequiredMemory branch on specific values to force
     * outcomes.
     */
    public static int testScenario = 0;

    /**
     * Called on whichever thread changes the status, while lock is held, so a listener that blocks
     * also holds up every caller waiting on the lock.
     */
    public interface MigrationStatusListener {
        void onMigrationStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }

    /**
     * Interrupts a running migration instance when the power gets connected or disconnected.
     */
    public static class PowerConnectionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Either power event stops a running copy or cache clear by setting the interrupt
            // flag, unless migration is disabled or paused; the next runMigrationJob clears the
            // flag again.
            String action = intent.getAction();
            androidx.appcompat.app.a_2.logInfo("StorageMigrationService: PowerConnectionReceiver: onReceive: action = ", action, log, null);
            if (Intent.ACTION_POWER_CONNECTED.equals(action))
            {
                synchronized (lock)
                {
                    // The check runs under the lock, so the enabled and paused state cannot change
                    // between the test and the interrupt.
                    if (!isMigrationEnabled() || paused)
                    {
                        return;
                    }
                    
                    interruptRunningInstance2();
                }
            }
            else if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
            {
                synchronized (lock)
                {
                    if (!isMigrationEnabled() || paused)
                    {
                        return;
                    }
                
                    interruptRunningInstance2();

                    long delayStart = delayMillis;
                    boolean verboseLogging = verbose;
                }
            }
        }
    }

    /**
     * Handles a single sync-done broadcast per registration: it moves the status forward and then
     * unregisters itself.
     */
    public static class SyncDoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            androidx.appcompat.app.a_2.logInfo("SyncDoneReceiver: onReceive: action = ", action, log, null);
            if ("com.obnevio.action.SYNC_DONE".equals(action))
            {
                synchronized (lock) {
                    // On external storage a finished sync may have cleared the dirty notes, so a
                    // REJECTED_DIRTY state becomes UNREJECTED_NOTIFY through
                    // enableAutoMigration2(true). On internal storage this sync is the resync
                    // started by scheduleResyncRetry, so it marks MANUAL_SUCCESS.
                    if (!usesInternalStorage) {
                        if (migrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY ||
                                migrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                            enableAutoMigration2(true);
                        }
                    } else {
                        setMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
                    }

                    // The flag is cleared before unregistering, and both happen under the lock, so
                    // startSyncAndSetReceiver2 can register again without interleaving with this
                    // step.
                    syncReceiverRegistered = false;
                    Evernote.getAppContext().unregisterReceiver(this);
                }
            }
        }
    }


    //********************************

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // Runs the whole migration on the job's thread and reports SUCCESS whatever the outcome;
        // failures show up only in logs, events and the stored status.
        this.runMigrationJob(getContext());
        return Result.SUCCESS;
    }
    
    /**
     * remove sMigrationPref status
     */
    private static void clearMigrationPersistences() {
        // Uses the current status as the old value reported to listeners.
        clearMigrationPersistences(getMigrationStatus());
    }

    /**
     * Removing the key makes the next load fall back to DISABLED, and commit() writes
     * synchronously. Errors are logged and swallowed, so if the commit throws, listeners are not
     * told of the change.
     */
    private static void clearMigrationPersistences(MigrationStatus oldStatus) {
        synchronized (lock) {
            try {
                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().remove("MIGRATION_SERVICE_STATUS_PREF").commit();
                notifyListeners(oldStatus, MigrationStatus.MIGRATION_STATUS_DISABLED);
            } catch (Throwable ex) {
                log.error("saveMigrationPersistences(): error: ", ex);
            }
        }
    }

    /**
     * Sends the event on a new thread after delay milliseconds, so callers that hold the lock,
     * such as setupMigrateService2, never wait on the tracker. An interrupted sleep only sends
     * early, and every failure is logged, never thrown.
     */
    private static void reportGaEventAsync(final String label, final int delay) {
        new Thread() {
            public void run() {
                try {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }

                    Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", label, null);
                } catch (Throwable e) {
                    log.error("reportGAEventAsync: error: ", e);
                }
            }
        }.start();
    }

    /**
     * Expects migrationStatus to be set already. DISABLED is stored as the absence of the key,
     * which matches the default used when loading, and every other status is stored as its int.
     */
    private static void saveMigrationPersistences2() {
        synchronized (lock) {
            // save to pref
            if (migrationStatus == MigrationStatus.MIGRATION_STATUS_DISABLED) {
                // remove pref
                clearMigrationPersistences();
            } else {
                try {
                    // put pref
                    AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putInt("MIGRATION_SERVICE_STATUS_PREF", migrationStatus.getValue()).commit();
                } catch (Throwable ex) {
                    log.error("saveMigrationPersistences(): error: ", ex);
                }
            }
        }
    }

    /**
     * Reads the old value through getMigrationStatus, so a status not yet loaded is read from
     * preferences first and listeners get the real previous value. It then assigns, persists and
     * notifies, all under the lock.
     */
    protected static void setMigrationStatus(MigrationStatus status) {
        synchronized (lock) {
            if (verbose) {
                log.debug("setMigrationStatus: old status = " + StorageMigrationJob.migrationStatus + "  new status = " + status, null);
            }

            MigrationStatus oldStatus = getMigrationStatus();
            migrationStatus = status;
            // The new value is persisted before listeners run, so a listener that reads the
            // preference sees it.
            saveMigrationPersistences2();

            notifyListeners(oldStatus, migrationStatus);
        }
    }

    /**
     * An atomic check-then-set under the lock. It returns false and changes nothing when the
     * status has moved on, for example when recheckRequiredMemory read REJECTED but another thread
     * has since set AUTO.
     */
    public static boolean compareAndSetMigrationStatus(MigrationStatus knownCurrentStatus, MigrationStatus newStatus) {
        synchronized (lock) {
            if (knownCurrentStatus != getMigrationStatus()) {
                log.warn("setMigrationStatus - couldn't set because known status passed in didn't match actual: " + getMigrationStatus().name() + " currentKnown: " + knownCurrentStatus.name() + " newStatus: " + newStatus, null);
                return false;
            } else {
                setMigrationStatus(newStatus);
                return true;
            }
        }
    }
    
    /**
     * <ul>
     * <li>Enables the automatic migration if the account uses the external storage
     * on a device which isn't rooted.</li>
     * <li>Schedules a resync if a resync is in progress or a previous migration failed.</li>
     * <li>Otherwise disables the migration service.</li>
     * </ul>
     */
    public static void setupMigrateService2(AppAccountInfo info) {
        // In debug builds the test scenario is reloaded from preferences first, and scenario 1
        // disables migration so the account stays on external storage.
        if (!AppComponents.features().isPublicBuild() && !AppComponents.features().isReleaseBuild()) {
            StorageMigrationJob.loadTestScenario();
            if (testScenario == 1) {
                log.debug("setupMigrateService(): disabled because TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN", null);
                disableMigrationService2();
                return;
            }
        }

        synchronized (lock) {
            try {
                // LoadPers if needed
                loadMigrationPersistencesIfNeeded2();

                // Determine path
                usesInternalStorage = AppComponents.file().isStorageReady();

                // External storage on an unrooted device: auto migration is enabled (which does
                // nothing if it is already enabled) and setup stops, leaving the actual work to
                // runMigrationJob.
                if (!usesInternalStorage && !isDeviceRooted()) {
                    if (verbose) {
                        log.debug("setupMigrateService(): account uses external storage!", null);
                    }
                    enableAutoMigration2(false);
                    reportGaEventAsync("using_external", 500);
                    return;
                }

                // A rooted device on external storage falls through to the status handling below;
                // with a stored DISABLED status it ends in disableMigrationService2, so no
                // migration is ever started.
                if (!usesInternalStorage) {
                    if (verbose) {
                        log.debug("setupMigrateService(): account uses external storage rooted device!", null);
                    }
                    reportGaEventAsync("disabled_for_rooted_device", 500);
                } else {
                    if (verbose) {
                        log.debug("setupMigrateService(): account uses internal storage", null);
                    }
                }

                // READ THE STATUS
                MigrationStatus status = migrationStatus;

                // RESYNC_IN_PROGRESS / RESYNC_IN_PROGRESS_NOTIFY
                if (status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS ||
                        status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
                    // A resync cut short by an earlier process is resumed, and its current status
                    // is kept.
                    scheduleResyncRetry();
                    return;
                } else if (status != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                    if (verbose) {
                        log.debug("setupMigrateService(): Internal.First_TIME sMigrationStatus=" + status.name(), null);
                    }

                    // Any other non-DISABLED status reaching this point, such as AUTO or FAILED
                    // left behind by a run that ended midway, is treated as a failed migration.
                    if (status == MigrationStatus.MIGRATION_STATUS_DONE ||
                            status == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS) {
                        // Nothing important should be left in the old storage -- cleaning up is ok
                        StorageMigrationJob.moveStorageDirectoryDataFilesToTrash2(true, null);
                        // Empties the trash that the move above just filled.
                        ProviderUtils.cleanTrashes(false);
                    } else {
                        log.debug("setupMigrateService(): Internal.First_TIME after migration FAILURE discovered", null);

                        // Clear database path, to allow it to be naturally recreated
                        if (info != null) {
                            // Clearing the stored database path lets the database be created fresh
                            // in the current location instead of being read from an incomplete
                            // copy.
                            EvernoteDatabaseHelper.clearDbFilePath(info);
                        }

                        reportGaEventAsync("last_migration_failure_detected", 500);

                        // Delete existing files in the internal storage
                        StorageMigrationJob.moveStorageDirectoryDataFilesToTrash2(false, null);

                        // Delete existing files in the current storage
                        StorageMigrationJob.moveStorageDirectoryDataFilesToTrash2(true, null);

                        // clean trashes
                        ProviderUtils.cleanTrashes(false);

                        // Sets RESYNC_IN_PROGRESS_NOTIFY and starts a sync that refills the
                        // emptied storage; SyncDoneReceiver then records MANUAL_SUCCESS when the
                        // storage is internal.
                        scheduleResyncRetry();
                        return;
                    }
                }
            } catch (FileNotFoundException e) {
                // A FileNotFoundException from the steps above ends in disabling the service, just
                // like the non-migration paths.
                log.error("setupMigrateService: EvernoteProvider.isEvernoteDataPathInternal() failed -> migration disabled", null);
            }

            // Disable the service and update the database status if needed
            disableMigrationService2();
        }
    }
    
    /**
     * The status only moves to RESYNC_IN_PROGRESS_NOTIFY when no resync state is set, so a resumed
     * silent RESYNC_IN_PROGRESS keeps its status.
     */
    private static void scheduleResyncRetry() {
        MigrationStatus oldStatus = getMigrationStatus();
        if (oldStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS && oldStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);
        }

        // The sync starts on a new thread after a 3 s pause; setupMigrateService2 calls this with
        // the lock held, so it does not wait.
        new Thread(new Runnable() { @Override public void run() {
            // Wait until sync can start
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }

            startSyncAndSetReceiver2();
        }}).start();
    }

    /**
     * Registers the sync done receiver and starts a sync if none is running.
     * If the account uses the external storage and has no dirty notes, the required memory is rechecked instead.
     */
    public static boolean startSyncAndSetReceiver2() {
        if (verbose) {
            log.debug("startSyncAndSetReceiver(): start", null);
        }

        BaseAccount account = AppComponents.defaultAccount();
        // On external storage with no unsynced notes there is nothing to sync, so
        // recheckRequiredMemory runs on its own thread instead (it may clear the cache) and false
        // is returned.
        if (!usesInternalStorage && account.notes().getUnsyncedNoteCount() <= 0) {
            recheckRequiredMemory(account, true);
            return false;
        }

        synchronized (lock) {
            // A receiver already registered means a sync result is awaited, so true is returned
            // without starting another sync.
            if (syncReceiverRegistered) {
                return true;
            }

            Context context = Evernote.getAppContext();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obnevio.action.SYNC_DONE");
            // The receiver is registered before the sync starts, so the broadcast from a sync that
            // finishes fast is not missed.
            context.registerReceiver(syncDoneReceiver, filter);

            // start the sync only if there isn't one running already
            if (!SyncService.isRunning()) {
                // If a sync is already running, its completion broadcast is caught by the receiver
                // just registered.
                SyncService.startSync(context, null, "Process start sync from StorageMigrationService");

                if (verbose) {
                    log.debug("startSyncAndSetReceiver(): === startSync", null);
                }
            }
            syncReceiverRegistered = true;
            if (verbose) {
                StorageMigrationJob.log.debug("startSyncAndSetReceiver(): SyncDoneReceiver Registered", null);
            }
        }

        return true;
    }

    public static void startSyncAndSetReceiverAsync() {
        new Thread(new Runnable() { @Override public void run() { startSyncAndSetReceiver2(); }}).start();
    }

    /**
     * Rewrites the account's stored database path by replacing the current base path with the
     * internal one. For example, with old "/ext/app" and new "/int/app", "/ext/app/db" becomes
     * "/int/app/db"; String.replace changes every occurrence of the old base, and scenario 11
     * leaves the path unchanged.
     */
    private static void switchPrefsToInternalStorage2(BaseAccount account) throws Exception {
        String oldPath = AppComponents.file().getCurrentPath();
        String newPath = AppComponents.file().getInternalPath();

        // current path contains storage
        String filePath = account.getInfo().getLastDbFilePath();
        log.debug("switchPrefsToInternalStorage(): EXTERNAL->TO->INTERNAL SWITCH preferences", null);

        if (testScenario == 11) {
            log.debug("setupMigrateService(): setLastDBFilePath is skipped, because of TEST_SCENARIO_SKIP_CHANGE_DB_PATH", null);
        }
        else {
            filePath = filePath.replace(oldPath, newPath);
            account.getInfo().setLastDbFilePath(filePath);
        }
    }


    /**
     * Plays a tone on the alarm stream for duration milliseconds at volume, on ToneGenerator's 0
     * to 100 scale. It is used only by scenarios 4 and 6, around a 10 s pause.
     */
    protected static void playTone(int duration, int volume)
    {
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM,
                volume);
        toneG.startTone(93, duration);
    }

    /**
     * The synchronous form of reportGaEventAsync, with the same category and action strings.
     */
    public static void reportGaEvent(String label) {
        Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", label, null);
    }

    /**
     * Returns true only if the listener was registered.
     */
    public static boolean removeListener(MigrationStatusListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Not persisted here; loadTestScenario, called by setupMigrateService2 in debug builds,
     * overwrites it from the test preference.
     */
    public static void updateTestScenario2(int newValue) {
        androidx.appcompat.app.a_2.logDebug("=======updateTestScenario(): newValue=", newValue, log, null);
        testScenario = newValue;
        MessageManager.getInstance().refresh();
    }

    /**
     * Returns true when internal free space exceeds the external data size plus 20 MB. Otherwise,
     * if allowed, it clears the account cache and checks once more, and any exception, including
     * one from the space check, gives false.
     */
    public static boolean switchToAutoupdateIfEnoughRoom2(boolean allowClearCache) {
        Context context = Evernote.getAppContext();
        try {
            if (hasEnoughFreeSpace(context)) {
                return true;
            } else {
                // try again
                if (allowClearCache) {
                    BaseAccount account = AppComponents.accountManager().getAccount();
                    try {
                        // A failed cache clear is only logged, and the second space check still
                        // runs.
                        ProviderUtils.clearCache(context, account, false, null);
                    } catch (Exception e) {
                        log.error("switchToAutoupdateIfEnoughRoom():clearCache error: ", e);
                    }

                    // try again now
                    if (hasEnoughFreeSpace(context)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
            log.error("switchToAutoupdateIfEnoughRoom():  error: ", ex);
        }
        return false;
    }

    /**
     * Returns true as soon as one of the listed su paths is reported to exist.
     */
    private static boolean checkRootMethod32()
    {
    	String[] paths = { 	"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
    					  	"/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
    					  	"/data/local/su" };
    	
    	for (int i=0; i < paths.length; i++)
    	{
    		String path = paths[i];
    		if (androidx.appcompat.view.a_2.fileExists(path)) {
                if (verbose) {
                    androidx.appcompat.app.a_2.logInfo("isRooted: checkRootMethod3(): file exists for path=", path, log, null);
                }
                return true;
            }
    	}
    	return false;
    }

    /**
     * Runs which su; any output line means an su binary is on the path. A failure to start the
     * process returns false, and finally destroys the process even after the early return.
     */
    private static boolean checkRootMethod42()
    {
    	String[] params = { "/system/xbin/which", "su" };
    	Process process = null;
    	try
    	{
    		process = Runtime.getRuntime().exec(params);
    		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
    		String firstLine = in.readLine();
    		if (verbose) {
                log.debug("isRooted: checkRootMethod4(): firstLine=" + firstLine, null);
            }
    		return (firstLine != null);
    	}
    	catch(Throwable tr)
        {
            return false;
        }
    	finally
    	{
    		if (process != null)
    		{
    			process.destroy();
    		}
    	}
    }

    /**
     * Checks the build tags, the Superuser app and the su binary to detect a rooted device.
     * The check only runs for public or release builds, or if it is forced.
     */
    public static boolean isDeviceRooted()
	{
        boolean isRooted = false;
        // Builds that are neither public nor release skip every check unless one is forced, so
        // development devices always count as unrooted.
        boolean useRootTest = AppComponents.features().isPublicBuild();
        if (!useRootTest && !AppComponents.features().isReleaseBuild() && !AppComponents.features().isRootCheckForced())
        {
            return false;
        }
        else
        {
            try {
                long time = System.currentTimeMillis();

            	//check method 1
            	{
                	String buildTags = Build.TAGS;

                    if (verbose) {
                        log.debug("isRooted: checkRootMethod1(): buildTags=" + buildTags, null);
                    }
                	// Build tags containing test-keys or dev-keys mark a system image not signed
                	// with release keys, which counts as rooted.
                	if (buildTags != null && (buildTags.contains("test-keys") || buildTags.contains("dev-keys")))
                	{
                		isRooted = true;
                	}
            	}

            	//m2
                if (!isRooted) {
                    isRooted = new File("/system/app/Superuser.apk").exists();
                    if (isRooted) {
                        if (verbose) {
                            log.debug("isRooted: checkRootMethod2(): '/system/app/Superuser.apk' exists", null);
                        }
                    }
                }
            	// m3
            	if (!isRooted) {
	            	isRooted = checkRootMethod32();
            	}
            	
            	// m4
            	if (!isRooted) {
	            	isRooted = checkRootMethod42();
            	}

                if (verbose) {
                    log.debug("isDeviceRooted: result: " + isRooted + "; time = " + (System.currentTimeMillis() - time), null);
                }
                return isRooted;
            } catch (Throwable e) {
                log.error("isDeviceRooted: error", e);
                // Any error counts as not rooted, which lets setupMigrateService2 enable
                // migration.
                return false;
            }
        }
	}

    /**
     * Compares the free bytes on the partition of the files dir with the size of the external
     * files dir (rounded by the external block size) plus a 20 MB margin. For example, 500 MB of
     * external data needs more than 520 MB free, because equality returns false.
     */
    private static boolean hasEnoughFreeSpace(Context context){
        // determine free space available
        File internalEvernotePath = null;
        internalEvernotePath = new File(context.getFilesDir().getAbsoluteFile().toString());
        long availableSpace = internalEvernotePath.getFreeSpace();
        // determine required by account
        long  required = StorageUtil.getDirectorySize(context.getExternalFilesDir(null), MemoryUtils.getExternalBlockSize());
        // plus a margin of 20 MB
        required += 20971520L;
        if (availableSpace > required)
            return true;

        return false;
    }

    /**
     * Loads the status only once: when migrationStatus is non-null it returns at once. A missing
     * key gives the DISABLED default, and a read error also sets DISABLED so the read is not
     * retried.
     */
    private static void loadMigrationPersistencesIfNeeded2(){
        synchronized (lock) {
            if (migrationStatus != null) {
                return;
            }
            try {
                // get preference
                int prefStatus = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getInt("MIGRATION_SERVICE_STATUS_PREF", MigrationStatus.MIGRATION_STATUS_DISABLED.getValue());
                // parse to status value
                migrationStatus = MigrationStatus.fromValue(prefStatus);
            } catch (Throwable ex) {
                log.error("loadMigrationPersistencesIfNeeded(): error: ", ex);
                migrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
            }
        }
    }

    /**
     * Reset to 0 first, so a public or release build, a missing preference or a non-numeric value
     * all mean no scenario.
     */
    public static int loadTestScenario(){
        testScenario = 0;
        if (!AppComponents.features().isPublicBuild() && !AppComponents.features().isReleaseBuild()) {
            final String scenario = AppPreferences.TestPreferences.storageMigrationScenario.value();

            if (scenario!=null) {
                try {
                    testScenario = Integer.parseInt(scenario);
                } catch (Exception ex) {
                }
            }
        }
        return testScenario;
    }
    
	/**
	 * Copies (or moves) the user files, which contains the evernote.db,
	 * synchronized notes, the logs directory, the payment directory in the
	 * external memory card, to the internal memory card. The database path
	 * preference of the account will be changed accordingly.
	 */
    private static void migrateUserData2(Context context) {
        // logged out will not be able to continue migration
        BaseAccount account = AppComponents.defaultAccount();
        // A logged-out account cannot have its database path switched, so nothing is done and the
        // status is left as it was.
        if (!account.isLoggedIn()) {
            log.debug("migrateUserData(): not logged in", null);
            return;
        }

        // Becomes true once sync is about to be stopped, so the finally block resets disableSync
        // only on runs that got that far.
        boolean saveDisableEnabled = false;

        log.debug("migrateUserData(): start", null);

        try {
            // ALREADY INTERNAL - ERROR
            if (usesInternalStorage) {
                log.debug("migrateUserData(): already internal", null);
                // Nothing to migrate; disabling also clears the stored status.
                StorageMigrationJob.disableMigrationService2();
                return;
            }

            // BEGIN
            Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_started", null);

            // Set just before sync is stopped, so the finally block resets disableSync even if
            // stopping fails.
            saveDisableEnabled = true;

            // stop sync
            EvernoteService.stopSync();

            // Scenario 8 takes the rejection path without touching any files.
            if (testScenario == 8) {
                log.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY", null);
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_rejected", null);
                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                return;
            } else {

                // 2 - FILES THINGS
                File src = new File(AppComponents.file().getExternalPath());
                File dst = new File(AppComponents.file().getInternalPath());

                // TEST SCENARIOS: Force out of space state
                if ( hasEnoughFreeSpace(context) &&
                        testScenario != 2 &&
                        testScenario != 3 &&
                        testScenario != 6 &&
                        testScenario != 7 &&
                        testScenario != 8) {

                    // Scenario 4 plays tones around a 10 s pause before copying.
                    if (testScenario == 4)
                    {
                        playTone(100, 50);
                        Thread.sleep(10000);
                        playTone(200, 100);
                    }

                    // COPY DATA BETWEEN MEMORY STORAGES
                    copyOrMoveUserData2(context, src, dst, 32 * 1024 /* size of buffer */, true, true, interruptFlag, false);
                    // The copy above empties the destination except its system files, checks MD5,
                    // can be interrupted through interruptFlag, and keeps the source. Scenario 5
                    // then throws so the failure path can be tested after a real copy.
                    if (testScenario == 5) {
                        throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_COPY");
                    }
                } else {
                    // 3 - CLEAR CACHE
                    long timeClearCache = System.currentTimeMillis();
                    // Clearing the cache shrinks the external data that must fit; interruptFlag is
                    // passed as the stop check, so an interrupt ends it early.
                    ProviderUtils.clearCache(context, account, false, interruptFlag::isInterrupted);
                    log.debug("migrateUserData: clearCache time: " + (System.currentTimeMillis() - timeClearCache), null);

                    // try again. If can't, MOVE
                    if (hasEnoughFreeSpace(context) &&
                            testScenario != 3 &&
                            testScenario != 6 &&
                            testScenario != 7 &&
                            testScenario != 8) {
                        // The same copy as above, now possible after the cache clear freed enough
                        // space.
                        copyOrMoveUserData2(context, src, dst, 32 * 1024 /* size of buffer */, true, true, interruptFlag, false);
                    } else {

                        // *********************START MOVING MODE

                        // 4 - (Only if no dirty notes exist) ATTEMPT MOVE
                        if (StorageUtil.isInternalStorageShared()) {
                            // 4.1 <YES> ~ OK TO CONTINUE
                            if (account.notes().getUnsyncedNoteCount() == 0) {

                                // 4.1.1 - Switch application data from external to internal and proceed
                                try {
                                    // FREEZE
                                    synchronized (lock) {
                                        // Move mode switches the database path first and then
                                        // moves the files in place; both run under the lock. The
                                        // finally below ends the process whether the move succeeds
                                        // or fails, so the app restarts on whatever state is on
                                        // disk.
                                        switchPrefsToInternalStorage2(account);

                                        // Testing for out of space during MOVE
                                        if (testScenario == 6) {
                                            playTone(100, 50);
                                            Thread.sleep(10000);
                                            playTone(200, 100);
                                        }

                                        // 4.1.1.2 - MOVE DATA BETWEEN MEMORY STORAGES
                                        Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "moving_started", null);

                                        // not interruptible move
                                        copyOrMoveUserData2(context, src, dst, 32 * 1024 /* size of buffer */, true, true, null, true);
                                        // Scenario 7 throws after a real move so the move failure
                                        // path can be tested.
                                        if (testScenario == 7) {
                                            throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_MOVE");
                                        }

                                        // 4.1.1.3 - SET PERSISTENCE
                                        setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);

                                        Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "moving_success", null);

                                        log.debug("migrateUserData(): MOVING SUCCESS", null);
                                    }
                                } catch (Throwable e) {
                                    // A failed move leaves the status unchanged and only reports;
                                    // the process is still ended in finally.
                                    Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "moving_failure", null);
                                    if (e instanceof ChecksumMismatchException) {
                                        Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch", null);
                                    }
                                    log.debug("migrateUserData(): MOVING: error", e);
                                } finally {
                                    log.debug("migrateUserData(): MOVING: BEFORE KILL PROCESS", null);

                                    // 4.1.2 - KILL PROCESS
                                    AppPreferences.disableSync.reset();
                                    Thread.sleep(2000);
                                    // Runs after the success and failure paths alike, once sync
                                    // has been re-enabled and 2 s have passed.
                                    AppComponents.evernoteProcess().kill();
                                }

                            } else {
                                // 4.2 <NO> SHOW ALERT FOR RESOLVING BEFORE MOVING. STOP HERE.
                                log.debug("migrateUserData(): MOVING: no moving because there are dirty notes", null);

                                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "moving_dirty", null);
                                // Unsynced notes would be lost by a move, so the status asks the
                                // user to resolve them; SyncDoneReceiver re-enables migration
                                // after the next sync.
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                            }
                        } else {
                            // 4.3 <NO> TRIGGER NOTIFICATION FOR MANUAL MIGRATION
                            log.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY", null);
                            Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_rejected", null);
                            // Without shared internal storage there is neither room to copy nor a
                            // place to move, so the user is asked to migrate by hand.
                            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                        }
                        // *********************END MOVING MODE

                        return;
                    }
                }

                // FREEZE core service
                synchronized (lock) {

                    // 5 - change evernote preference to internal for the account
                    switchPrefsToInternalStorage2(account);

                    // 6 - SET PERSISTENCE
                    StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);

                    // Reached only after a verified copy; the stored status is DONE before the
                    // process ends, so the next start takes the cleanup branch of
                    // setupMigrateService2.
                    Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_success", null);

                    // KILL PROCESS
                    AppPreferences.disableSync.reset();
                    Thread.sleep(2000);
                    log.debug("migrateUserData(): SUCCESS: BEFORE KILL PROCESS", null);
                    // The process ends here while the lock is held, so the finally below does not
                    // get to reset disableSync a second time.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }



        } catch (Throwable e) {
            // An interrupt is reported but not sent as a crash, and the status stays enabled, so a
            // later run starts over.
            if (e instanceof FileUtils2.InterruptedOperationException)
            {
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_interrupted", null);
                log.debug("migrateUserData(): interrupted ", null);
            }
            else {

                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_failure", null);
                if (e instanceof ChecksumMismatchException) {
                    Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch", null);
                }
                // Other failures also leave the status unchanged; they are reported through the
                // crash reporter.
                CrashReporter.reportException(e);
            }
        } finally {
            // Sync, stopped at the start, is turned back on for every path that reaches this
            // point.
            if (saveDisableEnabled) {
                AppPreferences.disableSync.reset();
            }
        }
        log.debug("migrateUserData():  end", null);
    }

	private static void copyOrMoveUserData2(Context context, File src, File dst, int bufferSize, boolean deleteDstContent, boolean compareMessageDigest, final FileUtils2.InterruptFlag interruptFlag, boolean move) throws Exception {
		// One buffer of bufferSize bytes is used for both the copy and the source digest.
		byte[] buffer = new byte[bufferSize];
		
		// ONLY FOR TESTING
        final long occupied;
		long timer = System.currentTimeMillis();
		// In verbose mode the source tree is measured just for the log line, which adds a full
		// walk of the external files dir.
		if(verbose) {
            File evernoteExternal = context.getExternalFilesDir(null);
            occupied = StorageUtil.getDirectorySize(evernoteExternal, MemoryUtils.getExternalBlockSize());
            log.debug("copyOrMoveUserData(): ============= " + (move?"MOVE":"COPY") + " from: " + src.getAbsolutePath() + "\n to: " + dst.getAbsolutePath() + "\n ocupied = " + occupied  + " time_for_calcsize=" + (System.currentTimeMillis() - timer), null);
		}
		else {
            log.debug("copyOrMoveUserData(): ============= "  + (move?"MOVE":"COPY") + " from: " + src.getAbsolutePath() + "\n to: " + dst.getAbsolutePath(), null);
		}
		
		if (deleteDstContent)
		{
			// Passing true spares entries whose names start with "." or "ga", and the one named
			// bootstrap.
			deleteStorageFiles(dst, true);
		}

		timer = System.currentTimeMillis();

		// The same digest object is fed during the copy, so after a copy it holds the hash of the
		// bytes written, and it is compared with a second pass over src.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
        // DO COPY
		FileUtils2.copyOrMove(src, dst, buffer, md5, interruptFlag, true, move);
        log.debug("copyOrMoveUserData(): COPY end - time: " + (System.currentTimeMillis() - timer), null);

        // A move leaves no source to hash again, so only copies are verified.
        if (compareMessageDigest && !move) {
            timer = System.currentTimeMillis();

			byte[] srcMd5 = FileUtils2.computeMd5(src, buffer, interruptFlag, true);

			byte[] dstMd5 = md5.digest();

			log.debug("copyOrMoveUserData(): MD5 end - time: "	+ (System.currentTimeMillis() - timer), null);

            log.debug("copyOrMoveUserData(): srcMd5=" + Arrays.toString(srcMd5), null);
            log.debug("copyOrMoveUserData(): desteMD5=" + Arrays.toString(dstMd5), null);
            log.debug("copyOrMoveUserData(): MD5s are equal = " + Arrays.equals(srcMd5, dstMd5), null);

			if (!Arrays.equals(srcMd5, dstMd5)) {
				throw new ChecksumMismatchException("copyOrMoveUserData(): MD5s are not equal");
			}
		}

        log.debug("copyOrMoveUserData(): ============= " + (!move?"COPY":"MOVE") + " END =============", null);
	}
	
	/**
	 * <ul>
	 * <li>Disables the service and interrupts a possible running instance.</li>
	 * <li>Removes the service pref if previously set.</li>
	 * </ul>
	 */

	public static void disableMigrationService2() {
		// The running instance is always interrupted, but the status and preference only change
		// when the status is not already DISABLED.
		synchronized (lock) {
			if (verbose) {
				log.debug("disableMigrationService(): sServiceEnabled(old)="+ ((StorageMigrationJob.migrationStatus==null)?null:migrationStatus.name()), null);
			}

			interruptRunningInstance2();
			// The field is compared directly, so a status not yet loaded (null) also takes this
			// branch; getMigrationStatus then loads the stored value so listeners see it as the
			// old status.
			if(migrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                MigrationStatus oldStatus = getMigrationStatus();
                migrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
                clearMigrationPersistences(oldStatus);
            }
		}
	}

    /**
     * Migrates only while the app is in the background and no sync runs, testing this before and
     * after a 3 s pause; if either test fails it sends copying_not_bgr and returns. Everything,
     * including the pause, runs on the caller's thread.
     */
    public static void doExternalMigrationRequest(Context serviceContext) {
        if (isMigrationEnabled()) {
            if (verbose) {
                log.debug("doExternalMigrationRequest:  service="+serviceContext, null);
            }
            if(AppComponents.visibility().isAppVisible() || SyncService.isRunning()) {
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr", null);
                return;
            }
            // wait to give enough time to the app to start up
            try { Thread.sleep(3000); } catch (InterruptedException e) {}
            if(AppComponents.visibility().isAppVisible() || SyncService.isRunning()) {
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr", null);
                return;
            }
            runMigrationJob(serviceContext);
        }
    }
	
	/**
	 * Enables the automatic migration, with a notification if <code>forceNotify</code> is set.
	 * Without <code>forceNotify</code> nothing happens if the migration is already enabled.
	 */
	public static void enableAutoMigration2(boolean forceNotify) {
		// With forceNotify the status becomes UNREJECTED_NOTIFY even when migration is already
		// enabled. Without it, AUTO is set only when isMigrationEnabled is false, which also
		// happens on internal storage or with no status loaded.
		synchronized (lock) {

			if (verbose) {
				log.debug("enableAutoMigration(): sServiceEnabled(old)=" + ((StorageMigrationJob.migrationStatus==null)?null:migrationStatus.name()), null);
			}

			if (!forceNotify && StorageMigrationJob.isMigrationEnabled()) {
                return;
			}

            setMigrationStatus(forceNotify ? MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY : MigrationStatus.MIGRATION_STATUS_AUTO);
		}
	}

    /**
     * Builds a Uri for a fixed help page on each call.
     */
    public static Uri getAndroidDataGuideUri() {
        return Uri.parse("https://docs.example/guide/android-data/");
    }

    /**
     * Loads the stored status on first use; it can still return null when the stored int is
     * unknown to fromValue.
     */
    public static MigrationStatus getMigrationStatus() {
        synchronized (lock) {
            loadMigrationPersistencesIfNeeded2();
            return migrationStatus;
        }
    }

    protected static void runMigrationJob(Context context) {
        synchronized (lock) {
            // The flag is reset before the enabled check, so an interrupt left over from a past
            // run or lifecycle event does not cancel this one; an interrupt that arrives after
            // this point still applies.
            interruptFlag.setInterrupted(false);
            if (!isMigrationEnabled() || paused) {
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready", null);
                return;
            }
            // Recorded so that the finally block can tell whether this run is still the current
            // one.
            runningContext = context;
        }
		
		long time = System.currentTimeMillis();
		try {
            // Checked again outside the lock, so a pause, disable or interrupt that happened since
            // releasing the lock stops the run before any file is touched.
            if (interruptFlag.isInterrupted() || !StorageMigrationJob.isMigrationEnabled() || paused) {
                log.info("onHandleIntent: Service is interrupted, return", null);
                Tracker.sendScreen("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready", null);
                return;
			}

            if (usesInternalStorage) {
                log.error("onHandleIntent(): ALREADY INTERNAL", null);
                return;
			}

            // remove any data that was a copy from the previous attempt
            File migrateDir = new File(AppComponents.file().getMigrationTargetPath(Evernote.getAppContext()));
            // Removes what an earlier attempt copied into the migration target, keeping its system
            // files.
            StorageMigrationJob.deleteStorageFiles(migrateDir, true);
            migrateUserData2(Evernote.getAppContext());
		} catch (Exception e) {
			log.error("onHandleIntent: StorageMigrationService error", e);
		} finally {
            long timeForRun = System.currentTimeMillis() - time;
            log.debug("onHandleIntent: total time to run = " + timeForRun + " millis", null);
			synchronized (lock) {
				// Cleared only if no other run has replaced this context meanwhile, so an
				// overlapping run keeps its record.
				if (runningContext == context) {
					runningContext = null;
                }
			}
		}
	}
	
	/**
	 * Deletes all files in the directory <code>sourceDir</code>.
	 * 
	 * @param sourceDir
	 *            the directory where the files should be deleted
	 * @param keepSystemFiles
	 *            true, if some system files for a running app instance
	 *            should be kept, else all files are deleted
	 */
	public static void deleteStorageFiles(File sourceDir, boolean keepSystemFiles) {
		// Does nothing for a missing directory or when listing fails. Only top-level names are
		// filtered, so nested entries go with their directory, and delete results are ignored.
		if (sourceDir.exists())
		{
			File[] files = sourceDir.listFiles();
			if (files == null)
            {
                return;
            }
			
			for (File f : files)
			{
				if (keepSystemFiles)
				{
					String fName = f.getName();
					if (fName.startsWith(".") || fName.startsWith("ga") || fName.equals("bootstrap")) {
                        continue;
                    }
				}
				
				if (f.isDirectory()) {
					FileUtils2.deleteDirectory(f); } else {
					f.delete(); }
			}
		}
	}
	
	/**
	 * Sets the flag even when nothing is running; runMigrationJob clears it at its next start, so
	 * it only stops a copy or cache clear already in progress.
	 */
	protected static void interruptRunningInstance2()
	{
		if (verbose) {
            log.debug("interruptRunningInstance(): before lock() sRunningContext=" + runningContext, null);
        }
		
		synchronized (lock)
		{
			interruptFlag.setInterrupted(true);
		}
	}

	protected static boolean isMigrationEnabled()
	{
        // Reads the fields without loading or locking, so before the status has been loaded it
        // returns false; on internal storage it is always false.
        return migrationStatus != null &&
                migrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED &&
                !usesInternalStorage;
	}


    // Recheck availability of space for this account
    public static void recheckRequiredMemory(BaseAccount account, boolean allowClearcache) {
        // Only reads the status here; the check and any change run on a new thread, so the caller
        // never waits on space checks or cache clearing.
        final BaseAccount accountRef = account;
        StorageMigrationJob.log.debug("recheckRequiredMemory: current state:" + StorageMigrationJob.getMigrationStatus(), null);


        new Thread() {
            public void run() {
                try {

                    // Only the four REJECTED states continue. REJECTED_RECHECKING is not among
                    // them, so a second recheck that starts while one is running skips.
                    MigrationStatus status = StorageMigrationJob.getMigrationStatus();

                    // ensure migration is in a rechecking status
                    if (status == MigrationStatus.MIGRATION_STATUS_REJECTED ||
                            status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                            status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY ||
                            status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                        false) {
                    } else {
                        StorageMigrationJob.log.info("recheckRequiredMemory status isn't in a place to need rechecking, so skipping - current state:" + status, null);
                        return;
                    }

                    // Fails when another thread has changed the status since it was read, and this
                    // recheck then stops without changes.
                    if (!StorageMigrationJob.compareAndSetMigrationStatus(status, MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING)) {
                        return;
                    }

                    // For race condition testing (to verify REJECTED_RECHECKING handling)
                    if (StorageMigrationJob.testScenario == 10 || StorageMigrationJob.testScenario == 9) {
                        Thread.sleep(2000);
                    }
                    if (StorageMigrationJob.testScenario != 10 &&
                            StorageMigrationJob.testScenario != 9 &&
                            StorageMigrationJob.switchToAutoupdateIfEnoughRoom2(allowClearcache)) {
                        // Enough room for a copy: auto migration resumes with a notification.
                        StorageMigrationJob.enableAutoMigration2(true);
                    } else { // no_room required
                        // No room to copy, but a move in place is possible on shared internal
                        // storage (or forced by scenario 10) as long as no unsynced notes remain.
                        if (StorageMigrationJob.testScenario != 9 &&
                                (StorageMigrationJob.testScenario == 10 ||
                                 StorageUtil.isInternalStorageShared())) {
                            if (StorageMigrationJob.testScenario != 10 && accountRef.notes().getUnsyncedNoteCount() <= 0) {
                                StorageMigrationJob.enableAutoMigration2(true);
                            } else {
                                // One silent cycle (after recheck) before notifying
                                if (status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                                    StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                                } else {
                                    StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                                }
                            }
                        } else {
                            // One silent cycle (after recheck) before notifying
                            if (status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY) {
                                StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED);
                            } else {
                                StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                            }
                        }
                    }
                } catch (Throwable err) {
                    StorageMigrationJob.log.error("Error rechecking memory", err);
                }
            }
        }.start();
    }

    public static void addListener(MigrationStatusListener listener) {
        // A listener already present (by equals) is not added again, so each is notified once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static void notifyListeners(MigrationStatus old, MigrationStatus neww) {
        // Iterates a snapshot of the list; an exception from one listener skips the rest and
        // reaches the caller that changed the status.
        for (MigrationStatusListener listener : listeners) {
            listener.onMigrationStatusChanged(old, neww);
        }
    }

    public static void moveStorageDirectoryDataFilesToTrash2(Boolean internal, List<File> outErrors) {
        try {
            String path = "";
            // true trashes the entries of the current path and false those of the internal path,
            // skipping the same system names as deleteStorageFiles; any error is logged and stops
            // the loop.
            if (internal) {
                path = AppComponents.file().getCurrentPath();
            }
            else {
                path = AppComponents.file().getInternalPath();
            }
            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }

                for (File f : files) {
                    String fName = f.getName();
                    if (fName.startsWith(".") || fName.startsWith("ga") || fName.equals("bootstrap")) {
                        continue;
                    }
                    ProviderUtils.moveFileToTrash(f, null);
                }
            }
        }
        catch(Throwable err) {
            log.error("moveStorageDirectoryDataFilesToTrash(): error: ", err);
        }
    }


    /**
     * This method is called when an activity starts. It resumes the migration service if it is enabled.
     */
    public static void onActivityStarted2(Activity act) {
        // Only lifts the pause while migration is enabled; it does not start a job by itself.
        if (isMigrationEnabled()) {
            if (verbose) {
                log.debug("onActivityStarted(): =========== activity=" + act, null);
            }

            if (StorageMigrationJob.verbose) {
                log.debug("resumeService(): ===========", null);
            }

            synchronized (lock) {
                paused = false;
            }
        }
    }

    /**
     * This method is called when the app gets backgrounded. It interrupts a running migration.
     */
    public static void onAppBackground2() {
        // Backgrounding stops an in-progress copy under the lock, unless migration is disabled or
        // paused.
        synchronized (lock) {
            if (!isMigrationEnabled() || paused) {
                // service disabled/paused
                return;
            }
            if (verbose) {
                log.debug("onAppBackground(): ===========", null);
            }

            interruptRunningInstance2();
            int dummy = Evernote.svgCrashCount;
        }
    }


    
    public static void onAppForeground2()
    {
        // Unlike onAppBackground2 the checks here run without the lock, and the interrupt then
        // takes it; coming to the foreground also stops a running copy.
        if (!isMigrationEnabled() || paused)
        {
            // service disabled or paused
            return;
        }
        
        if (verbose) {
            log.debug("onAppForeground(): ===========", null);
        }
        
        interruptRunningInstance2();
    }
    
    /**
     * Interrupts a possible running instance and pauses the service until
     * {@link #onActivityStarted2(Activity)} is called.
     */
    public static void pauseService2()
    {
        // Unlike the other hooks this pauses even when migration is disabled, and the pause stays
        // until onActivityStarted2 sees migration enabled.
        if (StorageMigrationJob.verbose) {
            log.debug("pauseService(): ===========", null);
        }

        synchronized (lock)
        {
            interruptRunningInstance2();
            paused = true;
        }
    }
}
