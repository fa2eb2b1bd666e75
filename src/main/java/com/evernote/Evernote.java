/*
 * Serves as the app's Application object, holding the process-wide context, the instance and a set
 * of static flags that other code reads. onCreate runs first: it builds the injected component,
 * handles the pre-consent URL handlers, fills in missing preferences and registers lifecycle and
 * error hooks. Only if the privacy policy is agreed does it call initApp. initApp then does the
 * version bookkeeping, library setup and launch tracking, and hands slower work to background
 * threads that sleep between steps. Static helpers recount an account's notes, notebooks, tags and
 * shortcuts into its stored info, and record when deep links and notification taps last happened.
 * openOrCreateDatabase sends database paths under the app's external storage folder to a direct
 * SQLite open.
 */
package com.evernote;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.state.StateSaver;
import com.evernote.billing.BillingUtil;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.tracker.PermissionStateTracker;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.storage.StorageUtil;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.LGSmartBulletinWidget;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.CountingCursorAdapter;
import com.evernote.ui.helper.NoteCountList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListQuery;
import com.evernote.ui.helper.NotebookCursorAdapter;
import com.evernote.ui.helper.SharedNotebookCounter;
import com.evernote.ui.helper.ShortcutList;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.helper.TagListAdapter;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.IntentNavigator;
import com.evernote.util.NotificationSettingsIntentFactory;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.SessionTracker;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ResponseModel;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.evernote.widget.EvernoteWidgetProvider;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.obnevio.discoveryinxiang.EverhubConfigManager;
import com.obnevio.discoveryinxiang.util.UserProfileManager;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.privacy.YXURLStreamHandlerFactory;
import com.obnevio.utils.QuickNoteButtons;
import com.obnevio.utils.ThemeUtils;

import app.abtest.AbTestManager;
import app.support.AutoBackupManager;
import edam.AccountInfo2;
import app.broadcast.ContextDeviceKt;
import buildinfo.BuildInfo;
import content.ContentClass;
import app.data.DbMigrationHelper;
import app.data.ThumbnailStores;
import app.debuglog.Breadcrumbs;
import billing2.ImageRecycler;
import app.inject.ComponentHolder;
import notification.channel.ChannelRegistrar;
import push.PushManager;
import app.config2.ConfigManager;
import app.servicelevel.TimeServiceLevelManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Injection goes through getComponent, which returns the lazily built component. onAppActive and
 * onAppInactive at the end of the class flip the static active flag and run the checks done when
 * the app goes to the background.
 */
public class Evernote extends Application implements navigation.Injector2.InjectorOwner, config.ConfigProvider.ConfigListener, ActivityLifecycleTracker.AppStateListener, ComponentHolder {
    /**
     * Set from getApplicationContext at the start of onCreate, or through setAppContext. It is
     * null until then, which is the case checkBuildConfig warns about.
     */
    protected static Context appContext;
    private static Evernote instance;
    /**
     * Only markInitialized sets this to true. Both accessors are static synchronized, so reads and
     * writes share the class lock.
     */
    private static boolean initialized = false;
    public static String channelId;
    private static boolean billingEnabled = false;
    /**
     * Written by handleNotificationTap and read by isRecentNotificationTap.
     */
    private static long lastNotificationTapTime;
    /** Set while the leak-watching test preference is on; no leak-detection library is linked in. */
    private Object leakWatcher;
    /** 本地日志 */
    protected static final logging.Logger2 logger = new logging.Logger2("Evernote", null);
    /**
     * True from the end of initApp until the next onAppInactive call. onAppInactive uses it to
     * tell whether the app went inactive since the last initApp.
     */
    private boolean started = false;
    /**
     * Starts true. onAppInactive sets it to false and onAppActive sets it back to true.
     */
    private static boolean isActive = true;
    private static boolean launchInProgress = false;
    /**
     * Here -2 means the stored crash time has not been read yet, and -1 means no crash time is
     * stored. hadRecentCrash loads the value on its first call.
     */
    private static long lastCrashTime = -2;
    /**
     * Lets only one openOrCreateDatabase call at a time resolve the path and open the file.
     */
    private static final Object dbLock = new Object();
    /**
     * Cached answer of isMotoTaskifySupported: 0 means not checked yet, 1 means no handling
     * activity was found, and 2 means one was found.
     */
    private int taskifySupport = 0;
    /**
     * Cached answer of isMotoPrintSupported2, using the same 0, 1 and 2 states as taskifySupport.
     */
    private int motoPrintSupport = 0;
    /**
     * Loaded from the svgCrashCount preference in initApp and raised there when the previous run
     * crashed while drawing an SVG. Three or more counts as a repeated crash.
     */
    public static int svgCrashCount = 0;
    public static boolean isReady = false;
    /** The most bytes an intent's extras may carry across the binder (its buffer is 1 MB). */
    public static int mMaxTransactionSizeBytes = 1024 * 1024;
    /**
     * Stays -1 until handleDeepLink records a time, so isRecentDeepLink is false before any deep
     * link.
     */
    private static long lastDeepLinkTime = -1;
    /** Set by sign-in when the account was just created. */
    private static volatile boolean isNewUser = false;
    
    /**
     * A selected bootstrap profile decides the answer by its name alone. Only when no profile is
     * selected does it fall back to the locale of the app's current resource configuration, so
     * appContext must already be set.
     */
    public static boolean isChinaRegion() {

        AccountInfo2 selectedProfile = BootstrapManager.getInstance().getSelectedBootstrapProfile();

        if(selectedProfile != null) {
            return "Evernote-China".equals(selectedProfile.getName());
        }

        return ChinaNetworkUtil.isChineseLocale(appContext.getResources().getConfiguration().locale);
    }

    /**
     * Does nothing for a null account. With fullBackground the recount runs on a new thread.
     * Without it, the recount runs on the calling thread, as initAccountsAndCaches does from its
     * own worker thread. Both paths ask for every category.
     */
    public static void refreshCounts(final BaseAccount account, boolean fullBackground) {
        if (account == null) {
            return;
        }
        if (fullBackground) {
            updateCountsInBackground(account, true, true, true, true, true, true);
        } else {
            updateCounts(account, true, true, true, true, true, true);
        }
    }

    /**
     * Each count starts at -1, which means it was not computed or it matches the value already
     * stored in the account info. Only counts that differ are passed on, and setCounts is called
     * only if at least one differs. For example, if notes counted 120 with 120 stored and
     * notebooks counted 5 with 4 stored, every slot but the notebook one stays -1.
     */
    public static void updateCounts(final BaseAccount account, final boolean doNotebooks, final boolean doNotes, final boolean doBusiness, final boolean doTags, final boolean doSharedNotebooks, final boolean doShortcuts) {
        try {
            int noteCount = -1;
            int daltetroCount = -1;
            int snoteCount = -1;
            int qmemoCount = -1;
            int businessNoteCount = -1;
            int sharedNotebookCount = -1;
            int taggedNoteCount = -1;
            int tagCount = -1;
            int notebookCount = -1;
            int linkedNotebookCount = -1;
            int shortcutCount = -1;
            long start = System.currentTimeMillis();
            if (account == null) {
                return;
            }
            // Counts all notes first. Then a second cursor counts notes of three content classes
            // in turn, re-targeting the same query object with setNotesVarargs before each count.
            if (doNotes) {
                NoteListCursor noteListCursor = new NoteListCursor(account);
                noteCount = noteListCursor.countRowsAll(null);
                if (noteCount == account.getInfo().getNoteCount()) {
                    noteCount = -1;
                }
                noteListCursor.close();
                NoteListCursor specialCursor = new NoteListCursor(account);
                NoteListQuery query = new NoteListQuery(account);
                query.setNotesVarargs(ContentClass.DALTETRO, ContentClass.DALTETRO_OTHER);
                daltetroCount = specialCursor.countRowsAll(query);
                // A freshly computed count equal to the stored one is reset to -1, so it is left
                // out of the update below. Every category below follows the same pattern.
                if (daltetroCount == account.getInfo().getCountByKey("NUMBER_OF_SKITCHES")) {
                    daltetroCount = -1;
                }
                query.setNotesVarargs(ContentClass.SNOTE);
                snoteCount = specialCursor.countRowsAll(query);
                if (snoteCount == account.getInfo().getCountByKey("NUMBER_OF_SNOTES")) {
                    snoteCount = -1;
                }
                query.setNotesVarargs(ContentClass.QMEMO);
                qmemoCount = specialCursor.countRowsAll(query);
                if (qmemoCount == account.getInfo().getCountByKey("NUMBER_OF_QMEMO_NOTES")) {
                    qmemoCount = -1;
                }
                specialCursor.close();
            }
            // Runs only for business users, even when doBusiness is true. For other accounts
            // businessNoteCount stays -1 and the stored business count is left alone.
            if (doBusiness && account.getInfo().isBusinessUser()) {
                NoteListCursor businessCursor = new TagListAdapter(account);
                NoteListQuery query = new NoteListQuery(account);
                query.setTypeAndGuid(7, null, true);
                businessNoteCount = businessCursor.countRowsAll(query);
                if (businessNoteCount == account.getInfo().getCountByKey("NUMBER_OF_BUSINESS_NOTES")) {
                    businessNoteCount = -1;
                }
                businessCursor.close();
            }
            if (doSharedNotebooks) {
                SharedNotebookCounter sharedNotebookCounter = new SharedNotebookCounter(account);
                sharedNotebookCount = sharedNotebookCounter.queryCount();
                if (sharedNotebookCount == account.getInfo().getCountByKey("NUMBER_OF_PLACES")) {
                    sharedNotebookCount = -1;
                }
                sharedNotebookCounter.close();
            }
            if (doTags) {
                TagNoteCountList tagNoteListdapter = new TagNoteCountList(account);
                taggedNoteCount = tagNoteListdapter.getNoteCount();
                if (taggedNoteCount == account.getInfo().getCountByKey("NUMBER_OF_TAGS")) {
                    taggedNoteCount = -1;
                }
                tagNoteListdapter.close();
                NoteCountList noteCountListAdapter = new NoteCountList(account);
                tagCount = noteCountListAdapter.getNoteCount();
                if (tagCount == account.getInfo().getTagCount()) {
                    tagCount = -1;
                }
                noteCountListAdapter.close();
            }
            if (doNotebooks) {
                NotebookCursorAdapter notebookCursorAdapter = new NotebookCursorAdapter(account);
                notebookCount = notebookCursorAdapter.queryCount();
                if (notebookCount == account.getInfo().getNotebookCount()) {
                    notebookCount = -1;
                }
                notebookCursorAdapter.close();
                // The linked notebook count depends on whether the account is a business user,
                // which is passed straight to getCount3.
                CountingCursorAdapter countingCursorAdapter = new CountingCursorAdapter(account);
                linkedNotebookCount = countingCursorAdapter.getCount3(account.getInfo().isBusinessUser());
                if (linkedNotebookCount == account.getInfo().getLinkedNotebookCount()) {
                    linkedNotebookCount = -1;
                }
                countingCursorAdapter.close();
            }
            if (doShortcuts) {
                ShortcutList shortcutList = new ShortcutList(account);
                shortcutCount = shortcutList.getCount4();
                if (shortcutCount == account.getInfo().getShortcutCount()) {
                    shortcutCount = -1;
                }
                shortcutList.close();
            }
            // Skips the write entirely when nothing changed, for example when every category was
            // skipped or every count matched its stored value.
            if (noteCount != -1 || businessNoteCount != -1 || sharedNotebookCount != -1 || taggedNoteCount != -1 || notebookCount != -1 || linkedNotebookCount != -1 || tagCount != -1 || daltetroCount != -1 || snoteCount != -1 || shortcutCount != -1 || qmemoCount != -1) {
                // The arguments here come in a different order from the order in which the counts
                // were computed above, so any change to setCounts' parameter order must be matched
                // here.
                account.getInfo().setCounts(noteCount, businessNoteCount, sharedNotebookCount, taggedNoteCount, tagCount, notebookCount, linkedNotebookCount, daltetroCount, snoteCount, shortcutCount, qmemoCount);
            }
        } catch (Exception e) {
            // Any exception ends the recount and is only logged, so counts computed before it are
            // not stored.
            logger.error("updateCounts error=", e);
        }
    }

    /**
     * Starts a new unnamed thread on every call, with no pooling or de-duplication, so calls made
     * close together recount at the same time.
     */
    public static void updateCountsInBackground(final BaseAccount account, final boolean doNotebooks, final boolean doNotes, final boolean doBusiness, final boolean doTags, final boolean doSharedNotebooks, final boolean doShortcuts) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Evernote.updateCounts(account, doNotebooks, doNotes, doBusiness, doTags, doSharedNotebooks, doShortcuts);
            }
        };
        thread.start();
    }

    /**
     * Stores the current wall-clock time under last_launch_time from a separate thread, using
     * apply, so the caller never waits on the preference write.
     */
    public static void recordLaunchTime(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                final SharedPreferences prefs = AppPreferences2.getAppPreferences(context);
                prefs.edit().putLong("last_launch_time", System.currentTimeMillis()).apply();
            }
        };
        thread.start();
    }

    public static boolean isRecentDeepLink() {
        // 600000 ms is ten minutes, so this is true for ten minutes after the last handleDeepLink
        // call.
        return (lastDeepLinkTime >= 0) && !TimeUtils.hasElapsed(lastDeepLinkTime, 600000L);
    }

    public static boolean isRecentNotificationTap() {
        // Uses the same ten-minute window as isRecentDeepLink, measured from the last
        // handleNotificationTap call.
        return (lastNotificationTapTime >= 0) && !TimeUtils.hasElapsed(lastNotificationTapTime, 600000L);
    }

    public static void watchObject(Context context, Object object) {
        if (!AppPreferences.TestPreferences.leakCanary.get()) {
            return;
        }
        if (context != null && context.getApplicationContext() != null && object != null) {
            Object watcher = ((Evernote) context.getApplicationContext()).leakWatcher;
        }
    }

    /**
     * Pairs a raw resource id with the file name that copyScriptResources writes it to in the
     * app's files directory.
     */
    static class ScriptResource {
        public String fileName;
        public int rawResId;

        public ScriptResource(int rawResId, String fileName) {
            this.rawResId = rawResId;
            this.fileName = fileName;
        }
    }

    /**
     * Rewrites each script file from its raw resource on every call. A failure on one file is
     * logged, and the loop moves on to the next file.
     */
    private void copyScriptResources() {
        for (ScriptResource resource : jsScripts) {
            try {
                final File note_script = new File(AppComponents.file().getFilesDirPath() + "/" + resource.fileName);
                // The existing file is deleted first, so the copy below always starts from an
                // empty file rather than writing over old contents.
                if (note_script.exists()) {
                    note_script.delete();
                }
                FileUtils2.copyToFile(this.getApplicationContext().getResources().openRawResource(resource.rawResId), note_script);
            } catch (Exception e) {
                logger.error("Cannot generate files, error=", e);
            }
        }
    }

    /**
     * The two scripts copied by copyScriptResources. Both target names begin with a dot.
     */
    static final ScriptResource[] jsScripts = new ScriptResource[]{
            new ScriptResource(com.obnevio.evertask.R.raw.js_note_script, ".note_script.js")
            , new ScriptResource(com.obnevio.evertask.R.raw.js_edit_note_script, ".edit_note_script.js")
    };

    /**
     * Filled by injectEvernote in onCreate. initApp's background thread uses it to create the
     * notification channels, so injection must happen before initApp.
     */
    @Inject
    ChannelRegistrar sdkBootstrapper;

    @Inject
    WorkspaceDashboardLoader workspaceDetailHelper;

    /**
     * 生成随机UUID字符串
     *
     * @return 返回UUID
     */
    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /** A new random guid (UUID string), e.g. for locally created notes, notebooks and events. */
    public static String generateGuid() {
        return randomUuid();
    }

    /** The application context. */
    public static Context getEvernoteApplicationContext() {
        return getAppContext();
    }

    /** The application instance. */
    public static Evernote getEvernoteApplication() {
        return getInstance();
    }

    /**
     * Called by classes that read the build configuration when they load: logs when that happens
     * before the Application has set up its context.
     */
    public static void checkBuildConfig() {
        if (appContext == null) {
            logger.warn("build configuration read before the Application was created", null);
        }
    }

    /** The level the app logs at: everything from debug up in debug and beta builds, else info. */
    public static int getLogLevel() {
        return AppComponents.features().isDebugBuild() || AppComponents.features().isBetaBuild()
                ? android.util.Log.DEBUG : android.util.Log.INFO;
    }

    /** True for builds published to users (not debug, internal or beta builds). */
    public static boolean isPublicBuild() {
        return AppComponents.features().isPublicBuild();
    }

    /** True for release builds. */
    public static boolean isReleaseBuild() {
        return AppComponents.features().isReleaseBuild();
    }

    /**
     * Picks up a changed account state (e.g. after an upgrade or a business setup finished on the
     * web): syncs and refreshes the account's counts.
     */
    public static void refreshAccountState(BaseAccount account) {
        if (account == null) {
            return;
        }
        // Starts a sync for the account and then recounts in the background. The sync is only
        // started, not waited for, so the recount can run before the sync finishes.
        com.evernote.client.SyncService.startSync(getAppContext(),
                new com.evernote.client.SyncService.SyncOptions(account, false, com.evernote.client.SyncService.SyncType.BY_APP_IMP, true),
                "refreshAccountState," + Evernote.class.getName());
        refreshCounts(account, true);
    }

    public static Evernote getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * True if a crash time is stored and less than durationMs has passed since it. The stored
     * value is read once per process and cached in lastCrashTime, so a crash time written later in
     * the same process is not seen.
     */
    public static boolean hadRecentCrash(long durationMs) {

        if (lastCrashTime == -2) {
            lastCrashTime = AppPreferences2.getLongValue("LAST_CRASH_TIME", -1);
        }

        return (lastCrashTime != -1) && !TimeUtils.hasElapsed(lastCrashTime, durationMs);
    }

    public static boolean hasRepeatedSvgCrash() {
        // The threshold is 3, so for example a count of 2 is not yet a repeated crash.
        return svgCrashCount >= 3;
    }


    public static synchronized boolean isInitialized() {
        return Evernote.initialized;
    }

    public static void setIsNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public static boolean isActive() {
        return isActive;
    }

    public static synchronized boolean isLaunchInProgress() {
        return Evernote.launchInProgress;
    }

    /**
     * On internal builds, an existing billingAvailable test preference overrides everything.
     * Otherwise the answer comes from PromoCodeManager's preload flag, with false as the default.
     */
    public static boolean isBillingAvailable() {
        if (AppComponents.features().isInternalBuild() && AppPreferences.TestPreferences.billingAvailable.exists()) {
            return AppPreferences.TestPreferences.billingAvailable.get();
        }

        // The returned instance is not kept. The call only makes sure the manager has been created
        // with the app context before its static check below.
        PromoCodeManager.getInstance(appContext);
        return PromoCodeManager.checkPreloadFlag(false);
    }

    public static boolean isBillingEnabled() {
        return Evernote.billingEnabled;
    }

    public static synchronized void markInitialized() {
        Evernote.initialized = true;
    }

    /**
     * Does all of its work on a new thread so the caller returns at once. Errors at any level are
     * logged and never rethrown.
     */
    public static void runInactiveTasks() {
        try {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                            // A failed thumbnail compaction is caught here, so the temp-file
                            // cleanup for the same account still runs. An exception from the
                            // cleanup itself ends the whole loop at the outer catch.
                            try {
                                logger.info("runInactiveTasks:trying to compact thumbnails", null);
                                final long start = System.nanoTime();
                                ThumbnailStores.compactStore(account);
                                final long end = System.nanoTime();
                                // nanoTime differences are divided by 1000000 to log milliseconds.
                                // For example, 2500000000 ns is logged as 2500.
                                logger.info("runInactiveTasks:done compacting thumbnails time = " + ((end - start) / 1000000), null);
                            } catch (Throwable t) {
                                logger.error("runInactiveTasks", t);
                            }

                            ProviderUtils.cleanOldTempFiles(account);
                        }
                    } catch (Throwable e) {
                        logger.error("runInactiveTasks :: failed to clean temp files", e);
                    }
                }
            });
            t.start();
        } catch (Throwable t) {
            logger.error("runInactiveTasks", t);
        }
    }

    /**
     * Records the time before checking the deep-link card trigger, so isRecentDeepLink is already
     * true while the trigger is being checked.
     */
    public static void handleDeepLink(BaseAccount account) {
        logger.info("App was deep-linked.", null);
        lastDeepLinkTime = System.currentTimeMillis();
        MessageManager.getInstance().checkTrigger(appContext, account, CardProducer.CardTrigger.FROM_DEEP_LINK);
    }

    public static void setAppContext(Context appContext) {
        Evernote.appContext = appContext;
    }

    public static synchronized void setLaunchInProgress(boolean launchInProgress) {
        Evernote.launchInProgress = launchInProgress;
    }

    /**
     * Records the tap time and then checks the notification card trigger, in the same way
     * handleDeepLink does.
     */
    public static void handleNotificationTap(BaseAccount account) {
        logger.info("Notifications tapped.", null);
        lastNotificationTapTime = System.currentTimeMillis();
        MessageManager.getInstance().checkTrigger(appContext, account, CardProducer.CardTrigger.FROM_NOTIFICATIONS);
    }

    @NonNull
    @Override
    public navigation.Injector2 createInjector() {
        return new IntentNavigator();
    }

    /**
     * Turns off auto-init for both push SDKs before the base context is attached, so they do not
     * start on their own. initApp turns them back on, which happens only after the privacy policy
     * is agreed. MultiDex.install needs the attached base context, so it runs after super.
     */
    @Override
    protected void attachBaseContext(Context base) {
        AutoInitHelper.setAutoInitEnabled(base, false);
        XGPushConfig.setAutoInit(false);
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @NonNull
    @Override
    public config.ConfigProvider createAppConfig() {
        return new NotificationSettingsIntentFactory();
    }

    /**
     * Adds each account's database path to the platform's list. The result array is sized exactly
     * to the global entries plus one slot per account. If looking up accounts or paths fails, only
     * the platform list is returned.
     */
    @Override
    public String[] databaseList() {
        final String[] globals = super.databaseList();
        try {
            final List<BaseAccount> accounts = AppComponents.accountManager().getAccountList(true);
            final String[] dbs = new String[globals.length + accounts.size()];
            System.arraycopy(globals, 0, dbs, 0, globals.length);
            int count = globals.length;
            for (BaseAccount a : accounts) {
                dbs[count++] = new File(EvernoteDatabaseHelper.getDbFilePath(this, a.getInfo())).toString();
            }
            return dbs;
        } catch (Exception e) {
            logger.error("Couldn't get the user db", e);
            return globals;
        }
    }

    /**
     * Builds the component on the first getValue call and reuses it afterwards. onCreate makes
     * that first call through injectEvernote, before any injected field is read.
     */
    private kotlin.Lazy<EvernoteComponent> componentLazy = kotlin.LazyKt.lazy(
      new kotlin.jvm.functions.Function0<EvernoteComponent>() {
        @Override
        public EvernoteComponent invoke() {
          AppComponentImpl.Builder builder = new AppComponentImpl.Builder(null);
          builder.application(Evernote.this);
          return builder.build();
        }
      });

    @Override
    public Object getComponent() {
      return componentLazy.getValue();
    }

    /**
     * Starts in-app billing only for users the network check does not treat as China users. Any
     * exception is logged, so billing setup never stops startup.
     */
    protected void initGoogleBilling() {
        try {
            if (ChinaNetworkUtil.isNonChinaUser()) {
                BillingUtil.initializeGoogleIAPBilling(this.getApplicationContext());
            }
        } catch (Exception e) {
            logger.error("initGoogleAppBilling - exception thrown: ", e);
        }
    }

    /**
     * Makes sure the library setup in initApp runs at most once per instance. Checks that come
     * before this guard still run on every call.
     */
    private boolean libraryInitialized = false;

    /**
     * Runs the main startup work once consent exists. Its steps run on the calling thread, except
     * for two background threads. One refreshes the quick-note notification and the other does the
     * staged account, billing, widget and reminder work.
     */
    public void initApp() {
        // A forked process skips everything, including the push auto-init below.
        if (entrypoints.EntryPointRepository.get(this, com.evernote.android.arch.appstart.AppStartComponent.class).getCurrentProcess().getForked()) {
            logger.info("Forked process, stop application initialization", null);
            return;
        }

        // Re-enables push auto-init that attachBaseContext turned off. This happens on every call
        // that gets past the forked-process check, even when the library guard below stops the
        // rest.
        AutoInitHelper.setAutoInitEnabled(this, true);
        AutoInitHelper.doAutoInit(this);
        XGPushConfig.setAutoInit(true);
        XGPushConfig.enableAutoStart(this, true);

        if (libraryInitialized) {
            logger.info("Ths library been initialized, stop application initialization", null);
            return;
        }

        //Library initialization section
        libraryInitialized = true;
        // The job logger is added while holding the JobConfig class lock. Then the GCM job API is
        // turned off, and the job creator is registered on the manager.
        EvernoteJobCreator.LogAdapter logAdapter = new EvernoteJobCreator.LogAdapter();
        synchronized (JobConfig.class) {
            JobConfig.addLogger(logAdapter);
        }
        JobConfig.g(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.create(this).c(new EvernoteJobCreator());

        final Context appCtx = this.getApplicationContext();
        BuildInfo.init(appCtx, null);

        // Sets the presenter library's defaults once for the whole process. Presenters created
        // after this call get main-thread delivery, distinct-until-changed filtering, retention
        // and a serializer tied to the app context.
        final net.grandcentrix.thirtyinch.TiConfiguration.Builder optionsBuilder = new net.grandcentrix.thirtyinch.TiConfiguration.Builder();
        optionsBuilder.setCallOnMainThreadInterceptorEnabled(true);
        optionsBuilder.setDistinctUntilChangedInterceptorEnabled(true);
        optionsBuilder.setRetainPresenterEnabled(true);
        optionsBuilder.setPresenterSerializer(new net.grandcentrix.thirtyinch.serialize.PresenterStateSerializer(appCtx));
        net.grandcentrix.thirtyinch.TiPresenter.setDefaultConfig(optionsBuilder.build());

        com.evernote.android.permission.PermissionManager.getInstance().addCallback(new PermissionStateTracker());
        AutoBackupManager.getInstance();

        com.evernote.android.collect.CollectManager.getOrCreate(this);

        launchInProgress = false;
        SharedPreferences localPrefs = AppPreferences2.getAppPreferences(this);

        AppPreferences.disableSync.init();

        final SharedPreferences prefs = AppPreferences2.getAppPreferences(this);
        logger.info("VERSION_CODE: 2253 BUILD_TYPE: " + (BuildInfo.getInstance(Evernote.this).getValue(BuildInfo.BuildInfoKey.BUILD_TYPE)), null);
        SharedPreferences.Editor editor = prefs.edit();

        // Both flags are taken before any editor change is applied. Here prefs still shows what
        // existed before this launch, which newInstall needs further down.
        boolean bHadNonEmptyPreferences = prefs.getAll().size() > 0;
        boolean bHadVersionInPreferences = bHadNonEmptyPreferences && prefs.contains("version_code");

        boolean bUpgrade = false;
        boolean bFirstLaunch = false;
        boolean bDiscoveryReset = false;

        // 2253 is the version code written by this build. A missing version_code key marks a first
        // launch, and a different stored value marks an upgrade. For example, a stored value of
        // 2200 keeps 2200 as prev_version_code and logs "UPGRADE_FROM: 2200".
        if (!prefs.contains("version_code")) {
            //No previous version it is equivalent to first install
            editor.putInt("version_code", 2253);
            bFirstLaunch = true;
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
        } else {
            int localVersionCode = prefs.getInt("version_code", -1);
            if (2253 != localVersionCode) {
                //The real upgrade, update version prefs
                editor.putInt("version_code", 2253);
                bUpgrade = true;
                // When version_code was stored but read back as -1, no prev_version_code is
                // written.
                if (localVersionCode != -1) {
                    editor.putInt("prev_version_code", localVersionCode);
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
                logger.info("UPGRADE_FROM: " + localVersionCode, null);
            }
        }

        // Check if this is the first time the user has upgraded to a version that supports
        // in-app feature discovery
        final int currentDiscoVersion = 2;
        // A stored value of 0 (the default) or 1 is below 2. It is raised to 2 and
        // feature_discovery_viewed is cleared, so the discovery content counts as unseen again.
        final int localDiscoVersion = prefs.getInt("feature_discovery_version", 0);
        if (currentDiscoVersion > localDiscoVersion) {
            editor.putInt("feature_discovery_version", currentDiscoVersion)
                    .putBoolean("feature_discovery_viewed", false);
            bDiscoveryReset = true;
        }

        // The editor is applied only when one of the three cases above changed something. A normal
        // relaunch of the same version writes nothing here.
        if (bFirstLaunch || bUpgrade || bDiscoveryReset) {
            editor.apply();
        }

        // Billing is enabled only for release or preview builds. Every other build also turns on
        // console logging of tracking events.
        billingEnabled = BuildInfo.getInstance(Evernote.appContext).isReleaseBuild() || BuildInfo.getInstance(Evernote.appContext).isPreviewBuild();

        CrashReporter.initCrashHandling();

        if (!billingEnabled) {
            AppPreferences.TestPreferences.logGaTrackEventsToConsole.set(true);
            Tracker.setConsoleLogging(true);
        }

        // Start Split Test
        com.evernote.client.gtm.SplitTestManager.getSplitTest().onApplicationStart(bUpgrade);

        // Sets up the quick-note notification and auto-capture on their own thread. Its order
        // relative to the rest of initApp is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!AppPreferences.quickNoteNotification.get()) {
                    AppPreferences.quickNoteNotification.set(false);
                }

                try {
                    NotificationUtil.refreshQuickNoteNotification(appContext);
                } catch (Exception e) {
                    logger.error("exception on call enableNewNoteNotificationIfRequired():", e);
                }

                AutoCaptureCapable.init();
            }
        }).start();

        // startWith sends the current dark-theme value to the consumer right away, before any
        // later change is observed.
        AppPreferences.useDarkTheme
                .observe()
                .startWith(AppPreferences.useDarkTheme.get())
                .subscribe(new DarkThemeConsumer(this));


        if (AppComponents.features().isLoggingEnabled()) {
            logger.info("onCreate(): bHadNonEmptyPreferences = " + bHadNonEmptyPreferences
                    + "; bHadVersionInPreferences = " + bHadVersionInPreferences, null);
        }

        svgCrashCount = AppPreferences.svgCrashCount.get();

        boolean upgraded = bUpgrade;
        // Counts as a new install when no version_code was stored but earlier preferences or a
        // logged-in account exist. This covers data left by a build that did not store a version.
        // A true first install with empty preferences and no account is neither an upgrade nor a
        // newInstall.
        boolean newInstall = ((!bHadVersionInPreferences) && (bHadNonEmptyPreferences || AppComponents.accountManager().hasLoggedInAccount()));
        // Reads prev_version_code from the preferences just applied above. apply updates the
        // in-memory values at once, so the value written during this launch is seen. A new install
        // passes -1.
        final int lastKnownVersionCode = upgraded ? localPrefs.getInt("prev_version_code", 0) : -1;
        if (upgraded || newInstall) {
            com.evernote.util.AppUpgrader.onAppUpgrade(lastKnownVersionCode, 2253);
            // After an upgrade, a repeated SVG crash history is kept as 2 and anything else is
            // reset to 0. A stored 2 means one more recorded crash brings it back to the repeated
            // threshold of 3.
            AppPreferences.svgCrashCount.set(hasRepeatedSvgCrash() ? 2 : 0);
            SvgBitmapUtil.clearSvgPrefs(appContext);
        }

        // A marker left from the previous run means it crashed while drawing an SVG. The crash is
        // reported once, the marker is cleared, and both the field and the preference are raised
        // by one.
        if (SvgBitmapUtil.hasPreviousSvgCrash(appContext)) {
            logger.info("It would seem that the app crashed while getting an SVG, reporting unique GA", null);
            Tracker.trackEventWithPreferences(AppPreferences2.getDefaultPreferences(), "internal_android", "crash", "complex_SVG");
            SvgBitmapUtil.clearSvgPrefs(appContext);
            AppPreferences.svgCrashCount.set(++svgCrashCount);
        }

        logger.info("SVG crash count:" + svgCrashCount, null);

        // Runs the staged startup work on one thread. The sleeps of 1, 4 and 20 seconds add about
        // 25 seconds of delay, on top of the work itself, before the reminder and broadcast step
        // runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = AppComponents.accountManager().getAccounts(true).iterator();
                boolean isPayingUserLoggedIn = false;
                while (iterator.hasNext()) {
                    BaseAccount a = (BaseAccount) iterator.next();
                    isPayingUserLoggedIn |= a.getInfo().isPayingUser();
                    // An account whose sync status is 0 gets a new SyncStatus built from fixed
                    // arguments, replacing the stored one.
                    final boolean isSyncDisabled = a.getInfo().getSyncStatus().getStatus() == 0;
                    if (isSyncDisabled) {
                        SyncStatus status = new SyncStatus(a, -1, 3, false, null, null);
                        a.getInfo().setSyncStatus(status);
                    }
                }
                logger.info("onCreate - isPayingUserLoggedIn = " + isPayingUserLoggedIn, null);

                // Users without a paying account get billing set up at once. If any logged-in
                // account is paying, billing setup waits until after the sleeps below.
                if (!isPayingUserLoggedIn) {
                    initGoogleBilling();
                }
                sdkBootstrapper.createGlobalChannels(Evernote.appContext);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Breadcrumbs.initialize(Evernote.appContext);

                try {
                    Thread.sleep(4000); // Sleep for 4 seconds
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isPayingUserLoggedIn) {
                    initGoogleBilling();
                }
                initAccountsAndCaches();

                logger.info("Manufacturer: " + Build.MANUFACTURER, null);

                // On devices whose manufacturer string does not match the one checked, the
                // manufacturer-specific widget component is disabled. DONT_KILL_APP keeps the
                // running process alive when the component state changes.
                if (!"LGE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    try {
                        final ComponentName componentName = new ComponentName(Evernote.this.getPackageName(),
                                                                        LGSmartBulletinWidget.class.getName());
                        appContext.getPackageManager().setComponentEnabledSetting(componentName,
                                             PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                        logger.error("Error trying to disable LG widget", e);
                    }
                }

                try {
                    final Context appCtx = appContext;
                    String pName = appCtx.getPackageName();
                    PackageManager pm = appCtx.getPackageManager();

                    // Both home-screen widget providers are disabled on every device. A failure is
                    // only printed, and the thread goes on.
                    pm.setComponentEnabledSetting(
                            new ComponentName(pName, EvernoteWidgetProvider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(
                            new ComponentName(pName, EvernoteWidgetListProvider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only runs with a logged-in account. It queues the reminder service with the
                // first-run extra, tracks whether a widget is installed, and sends the APP_STARTED
                // broadcast. The log line is written just before the broadcast goes out.
                try {
                    if (AppComponents.accountManager().hasLoggedInAccount()) {
                        Intent initialIntent = new Intent();
                        initialIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
                        EvernoteJobIntentService.enqueueWork(ReminderService.class, initialIntent);
                        logger.info("App:started ReminderService", null);

                        logger.info("com.obnevio.action.APP_STARTED broadcast sent", null);
                        WidgetTracker.trackNoWidgetInstalled(appContext);
                        ContextDeviceKt.sendEvernoteBroadcast(Evernote.this, new Intent("com.obnevio.action.APP_STARTED"));
                    }
                } catch (Exception e) {
                    logger.error("exception:", e);
                }

                // Runs whether or not an account is logged in, and even if the reminder step above
                // threw.
                BackgroundTaskService.launch();
            }
        }).start();

        // Saved configs are loaded before the forced refresh is requested, so lookups such as the
        // push pull-up flag below already see the stored values.
        ConfigManager.getInstance().loadSavedConfigs();
        ConfigManager.getInstance().forceRefresh();

        if (AppComponents.accountManager().hasLoggedInAccount()) {
            AbTestManager.INSTANCE.fetchAllTests();
        }

        SessionTracker.getInstance().init(this.getApplicationContext());
        Tracker.trackEvent("launch", "launch", "show", 1L);

        // Marks that initApp has finished its main-thread work. The next onAppInactive uses this
        // flag to choose its branch.
        started = true;
        ResponseModel.startUpdateCheck(this);
        TaskSyncService.startSyncIfAllowed(true, false);

        // Falls back to "No_Channel" when the channel lookup gives no value.
        channelId = channel.ChannelUtils.getChannel(this.getApplicationContext(),"No_Channel");
        logger.info("yx_channel channel = " + channelId, null);
        QuickNoteButtons.INSTANCE.stopBatchShareNotes(null);

        if (!PushManager.isPushDisabled()) {
            PushManager.registerPush();
            Tracker.trackEventNoValue("push_notification", "push", "push_notification_token", null);
        }
        // Reads the config value loaded above, with false as the default when the key is missing.
        XGPushConfig.enablePullUpOtherApp(getAppContext(), ConfigManager.getInstance()
          .getConfig("xg_push_enable_pull_up_other_app", Boolean.FALSE).booleanValue());
    }

    /**
     * The result is worked out once and cached in motoPrintSupport, under the instance lock. A
     * print app installed later is not noticed until a new process starts.
     */
    synchronized public boolean isMotoPrintSupported2() {
        if (motoPrintSupport == 0) {
            final Intent motoPrintIntent = new Intent("com.directoffice.android.intent.action.PRINT");
            motoPrintIntent.setType("application/skia-metafile");

            URI uri = null;

            try {
                uri = new URI("");
            } catch (Exception e1) {
            }

            motoPrintIntent.putExtra(Intent.EXTRA_STREAM, uri);
            ComponentName cn = motoPrintIntent.resolveActivity(getPackageManager());
            logger.info("isMotoPrintSupported() - " + cn, null);

            if (cn != null) {
                motoPrintSupport = 2;
            }
            else {
                motoPrintSupport = 1;
            }
        }

        return (motoPrintSupport == 2);
    }

    /**
     * Checks once whether any activity resolves the task action and caches the answer as 1 or 2.
     * Later calls return the cached value without asking the package manager again.
     */
    public synchronized boolean isMotoTaskifySupported() {
        if (taskifySupport == 0) {
            final Intent snapshotIntent = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
            ComponentName cn = snapshotIntent.resolveActivity(getPackageManager());
            if (cn != null) {
                taskifySupport = 2;
            } else {
                taskifySupport = 1;
            }
        }

        return taskifySupport == 2;
    }

    /**
     * Called from initApp's background thread. Each logged-in account is recounted on this thread
     * and has its revoked-token job scheduled, and the scripts are copied once afterwards. The
     * image recycling runs even with no account. Any throwable is only logged.
     */
    protected void initAccountsAndCaches() {
        try {
            WidgetUtils.checkStubWidgetEnabled(getApplicationContext());
            if (AppComponents.accountManager().hasLoggedInAccount()) {
                for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                    refreshCounts(account, false);
                    RevokedAuthTokenJob.schedule(account);
                }
                copyScriptResources();
            }

            ImageRecycler.recycle();
        } catch (Throwable t) {
            logger.error(t, null);
        }
    }


    /**
     * appContext and instance are set before anything else, because injection, the preference
     * helpers and initApp all read them. The rest of startup waits for initApp, which runs here
     * only when the privacy policy is already agreed.
     */
    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        instance = this;

        componentLazy.getValue().injectEvernote(this);

        // Only before any account exists and before consent is given, a custom URL stream handler
        // factory is installed for the whole process. The receiver is given that factory and
        // listens, unexported, for the privacy-agreed broadcast. URL allows a factory to be set
        // only once per process.
        if (!AppComponents.accountManager().hasLoggedInAccount() && !PrivacyPolicyManager.isAgreed()) {
            YXURLStreamHandlerFactory urlHandlers = new YXURLStreamHandlerFactory();
            URL.setURLStreamHandlerFactory(urlHandlers);
            registerReceiver(new com.obnevio.privacy.PrivacyAgreedReceiver(urlHandlers), new android.content.IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY"), Context.RECEIVER_NOT_EXPORTED);
        }

        BuildInfo.setBuildPropResource(com.obnevio.evertask.R.raw.build_prop);

        // persist defaults for preferences that have not been set yet
        SharedPreferences preferences = AppPreferences2.getDefaultPreferences();
        // Test preferences get their defaults written only on internal builds, and are then added
        // to the list checked below.
        ArrayList<AppPreferences.Preference2> preferenceList = new ArrayList<>(AppPreferences.allPreferences());
        if (AppComponents.features().isInternalBuild()) {
            for (AppPreferences.Preference2 preference : AppPreferences.testPreferences()) {
                if (!preference.exists()) {
                    preference.persistDefault();
                }
            }
            preferenceList.addAll(AppPreferences.testPreferences());
        }
        // Of the missing preferences, only three get special handling. The last install time is
        // copied from the raw key initApp writes. The first install time gets its default written.
        // The build feature flag is set from the build's features. Other missing preferences are
        // left unwritten.
        for (AppPreferences.Preference2 preference : preferenceList) {
            if (!preference.exists()) {
                AppPreferences.Preference2 installTime = AppPreferences.lastVersionInstallTime;
                if (preference == installTime) {
                    long installTimeMs = preferences.getLong("LAST_VERSION_INSTALL_TIME", (Long) installTime.getDefault());
                    installTime.set(installTimeMs);
                    if (AppComponents.features().isInternalBuild()) {
                        logger.info("init - initialized install time with "
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(installTimeMs)), null);
                    }
                    continue;
                }
                if (preference == AppPreferences.firstVersionInstallTime) {
                    preference.persistDefault();
                    continue;
                }
                AppPreferences.Preference2 buildFeatureFlag = AppPreferences.TestPreferences.buildFeatureFlag;
                if (preference == buildFeatureFlag) {
                    buildFeatureFlag.set(AppComponents.features().getBuildFeatureFlag());
                }
            }
        }

        // The night mode is applied before super.onCreate, so components created afterwards start
        // in the right mode.
        ThemeUtils.applyNightMode();

        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        if (AppPreferences.TestPreferences.enableRxStackTraces.get()) {
            com.tspoon.traceur.Traceur.enableLogging();
        }

        // Memory leak watching
        if (AppPreferences.TestPreferences.leakCanary.get()) {
            leakWatcher = new Object();
            logger.info("Installing LeakCanary...", null);
        }

        // The flag is cleared before the delayed crash is posted. Because of this, the test crash
        // fires once, two seconds later, instead of on every launch.
        if (AppPreferences.TestPreferences.crashImmediately.get()) {
            AppPreferences.TestPreferences.crashImmediately.set(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000);
        }

        com.evernote.android.permission.PermissionManager.init(this);

        app.rx2.PreloadHelper.init(this);

        // Only debug and beta builds install this handler. OnErrorNotImplemented and
        // protocol-violation errors are reported as fatal, and any other error is reported as
        // non-fatal.
        if (AppComponents.features().isDebugBuild() || AppComponents.features().isBetaBuild()) {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (throwable instanceof io.reactivex.exceptions.OnErrorNotImplementedException ||
                            throwable instanceof io.reactivex.exceptions.ProtocolViolationException) {
                        CrashReporter.reportFatalException(throwable);
                    } else {
                        CrashReporter.reportException(throwable);
                    }
                }
            });
        }
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

        // Without consent, initApp is not called here, and the app runs without the work done in
        // initApp.
        if (PrivacyPolicyManager.isAgreed()) {
            initApp();
        }
    }

    @Override
    public void onTerminate() {
        logger.info("App::onTerminate()", null);
        super.onTerminate();
    }

    /**
     * This callback is called when the operating system has determined that the type of trim
     * that is currently happening is appropriate for the state the application is in. This
     * may be called either due to memory pressure in the system, or when performing certain
     * application actions.
     * <p>
     * By implementing this method, the application can adjust its resources allocated,
     * and the system will inform the application when these decisions need to be made.
     * Note that if any changes are done in a callback to this method, they will only
     * take place for the currently running instance, not in future runs of the app.
     * To change the default behavior when creating future instances of the app,
     * Application.onCreate() should be used.
     *
     * @param level the level of trimming requested
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Caches are emptied only when the UI becomes hidden. Every other trim level just reaches
        // the superclass.
        if (level == Application.TRIM_MEMORY_UI_HIDDEN) {
            // trim out all our caches
            thumbcache.ThumbnailCache.getInstance().evictAll();
            com.evernote.widget.WidgetBitmapCache.getInstance().evictAll();
            SvgBitmapUtil.clearBitmapCache();
        }
    }


    /**
     * Names that are empty or outside the app's external storage folder go to the platform's own
     * handling. For example, a plain "notes.db" goes to super.
     */
    @Override
    /**
     * 这里的overriding是用来遴选数据库是放置在movable或者internel
     */
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        synchronized (dbLock) {
            String evernoteSDcardPath;

            // If the app's storage path cannot be found, the device's external storage root is
            // used as the prefix instead.
            try {
                evernoteSDcardPath = AppComponents.file().getSdCardPath();
            } catch (Exception e) {
                evernoteSDcardPath = Environment.getExternalStorageDirectory().getPath();
            }

            logger.verbose("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + evernoteSDcardPath, null);

            // if name is null or empty, or doesn't start with evernote folder, let super handle it
            if (TextUtils.isEmpty(name) || !name.startsWith(evernoteSDcardPath)) {
                return super.openOrCreateDatabase(name, mode, factory);
            }

            // A matching path is opened directly only when it is not on removable storage or a
            // database migration is pending. In any other case the method ends by returning null.
            if (!StorageUtil.isRemovableStoragePath(getApplicationContext(), name) || DbMigrationHelper.needsMigration(this)) {
                String dbPath = name;
                // Cuts the file name at the last separator to get the folder. For a name ending in
                // "/db/user.db" this gives the path up to "/db", which is created before the open.
                String prefDirPath = dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar));
                File path = new File(prefDirPath);
                path.mkdirs();

                try {
                    // thrown only so that the creation stack trace can be logged
                    throw new IOException();
                } catch (Exception e) {
                    logger.verbose("openOrCreateDatabase: DB creation stack trace", e);

                    // Opens by absolute path with read-write access and creation allowed,
                    // bypassing the platform's database folder. The factory argument is passed
                    // through, but mode is not used.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(name, factory,
                            SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);

                    SQLiteStatement statement = null;
                    long synchronous;
                    try {
                        statement = db.compileStatement("PRAGMA synchronous");
                        synchronous = statement.simpleQueryForLong();
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                    logger.info("Synchronous=" + synchronous + "+++++++++++++++", null);

                    statement = null;
                    String stringvalue;
                    // If the database is locked while the journal mode is read, an empty value is
                    // logged instead. The open database is still returned.
                    try {
                        statement = db.compileStatement("PRAGMA journal_mode");
                        stringvalue = statement.simpleQueryForString();
                    } catch (SQLiteDatabaseLockedException new_e) {
                        stringvalue = "";
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                    logger.info("Journal=" + stringvalue + "+++++++++++++++", null);
                    return db;
                }
            }
        }
        return null;
    }

    /**
     * The first call after initApp fetches the EverhubConfigManager config. Later calls, made with
     * started already false, check for a due update and request a task sync instead. In both cases
     * the app is then marked inactive and the web socket service is stopped and refreshed.
     */
    public void onAppInactive() {
        if (!started) {
            ResponseModel.checkUpdateIfDue(this);
            TaskSyncService.startSyncIfAllowed(true, false);
        } else {
            EverhubConfigManager.getInstance().fetchConfig();
        }
        // The profile is fetched only on the first inactive call after initApp, and only when a
        // user is logged in and the config flag is on, which defaults to false.
        if (started && UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
            UserProfileManager.getInstance().fetchProfile();
        }
        // Cleared here, so every later inactive call takes the update-and-sync branch until
        // initApp runs again.
        started = false;
        isActive = false;
        Intent serviceIntent = new Intent(getAppContext(), EvernoteWebSocketService.class); // Build the intent for the service
        getAppContext().stopService(serviceIntent);

        try {
            // Errors from refreshing the web socket service with the current accounts are only
            // logged. The config refresh and user-info refresh below still run.
            EvernoteWebSocketService.refresh(appContext, AppComponents.accountManager().getAccounts());
        } catch (Exception e) {
            logger.warn("Error refreshing WebSocketService", e);
        }

        ConfigManager.getInstance().refreshIfDue();
        TimeServiceLevelManager.Companion.refreshUserInfo();
    }

    /**
     * Only sets the active flag. The checks done on going inactive have no counterpart here.
     */
    public void onAppActive() {
        isActive = true;
    }
}
