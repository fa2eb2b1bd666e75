/*
 * Runs one-time migrations when the app starts over an older build. onAppUpgrade compares the
 * previous version number against a series of thresholds, and for each threshold passed it resets
 * or removes stored preferences, moves global settings into per-account state, cancels alarms left
 * by older builds and reschedules their work, and clears or rebuilds search and database data.
 * Steps run in source order, so an upgrade from a very old version runs every step whose threshold
 * it is below. Steps that use the current account's info are skipped when that account is not
 * logged in, because the info is then null. putAllPreferences and cancelAlarm are helpers for
 * these steps.
 */
package com.evernote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import app.support.AutoBackupManager;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.ReminderService;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchHelper;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.widgetfle.WidgetFleActivity;

import app.drasanex.DrasaNexState;

import com.evernote.util.FeatureFlags.Feature;

import navigation.ActivityIntents;

import logging.Logger2;

import net.AppInitializer;

import app.db.notes.LinkedNotesPruner;

import sync.WorkspaceSync;

import app.util2.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUpgrader {
    
    protected static final Logger2 log = new Logger2(AppUpgrader.class.getSimpleName(), null);

    /**
     * Removes the alarm from AlarmManager and also cancels the PendingIntent itself. A null intent
     * means no matching alarm was found, and the method returns false. Callers use a true result
     * to decide whether the old alarm's work must be rescheduled under its newer mechanism.
     */
    private static boolean cancelAlarm(AlarmManager alarmManager, PendingIntent alarmIntent) {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
            return true;
        }

        return false;
    }

    /**
     * Copies each map entry into the target preferences, choosing the putter by the value's
     * runtime type. Null values and any type other than Integer, Boolean, String, Float, Long or
     * Set are skipped. A Set is stored as a string set, so its elements are expected to be
     * strings. A null or empty map opens no editor. Otherwise all writes go through one editor and
     * are committed by a single apply.
     */
    public static void putAllPreferences(SharedPreferences sharedPreferences, Map<String, ?> map) {
        if (map != null && !map.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            for(String key: map.keySet()) {
                Object value = map.get(key);
                if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Float) value).floatValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Set) {
                    editor.putStringSet(key, (Set<String>) value);
                }
            }

            editor.apply();
        }
    }

    /**
     * newVersion is only logged; every step is chosen by oldVersion alone. accountInfo is null for
     * a logged-out account, and each step that dereferences it checks for null first.
     */
    public static void onAppUpgrade(int oldVersion, int newVersion) {
        final Context context = Evernote.getAppContext();
        final BaseAccount account = AppComponents.accountManager().getCurrentAccount();
        AppAccountInfo accountInfo = account.isLoggedIn() ? account.info() : null;

        // Initialization runs before any migration step, so the steps below can rely on whatever
        // it sets up.
        AppInitializer.getInstance().initialize();

        log.info("onAppUpgrade() " + oldVersion + " -> " + newVersion, null);
        // This forced refresh is set again for older builds below the 1079000 threshold, so an
        // upgrade from a very old version sets the same flag twice.
        if (oldVersion < 1070300) {
            // Always refresh user info
            AppPreferences2.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();

        }
        //
        // Rebuild the user store and utility URLs from the service URL
        //
        if (oldVersion < 1070300 && accountInfo != null) {
            String serviceHost = accountInfo.getServiceUrl();
            // A service URL that lacks a trailing slash gets one appended. Both derived URLs then
            // have exactly one slash before edam/user or utility. If the service URL is null, the
            // stored URLs are left unchanged.
            if (serviceHost != null) {
                // Make sure the URL ends with a /
                if (!serviceHost.endsWith("/")) {
                    serviceHost += "/";
                }

                final String userStoreUrl = serviceHost + "edam/user";
                accountInfo.setUserStoreUrl(userStoreUrl);
                accountInfo.setUtilityApiUrl(serviceHost + "utility");
            }
        }
        if (oldVersion < 1072030 && accountInfo != null) {
            accountInfo.setBackoffTime(0);
        }
        if (oldVersion < 1070580) {
            log.info("Upgrading to TSD API verson", null);
            AppPreferences2.getDefaultPreferences().edit()
                    .remove("TSD_IS_NEW_USER")
                    .remove("shoul_show_tsd_for_app_upgrade")
                    .remove("TSD_SHOWN_COUNT")
                    .remove("TSD_LAST_SHOWN_TIME")
                    .remove("TSD_ALREADY_SHOWN")
                    .remove("TSD_30_DAYS_ALREADY_SHOWN")
                    .remove("TSD_45_DAYS_ALREADY_SHOWN")
                    .remove("TSD_3_DAYS_ALREADY_SHOWN")
                    .apply();
        }

        // This test uses <= while the next one uses <, so an upgrade from exactly 1074000 removes
        // hasLaunchedClipper2 but keeps show_market.
        if(oldVersion <= 1074000) {
            AppPreferences2.getDefaultPreferences().edit().remove("hasLaunchedClipper2").apply();
        }
        if(oldVersion < 1074000){
            AppPreferences2.getDefaultPreferences().edit().remove("show_market").apply();
        }

        // Reset the global launch counter
        if (oldVersion < 1070700) {
            SessionTracker2 tracker = new SessionTracker2(new SessionPrefsStore());
            tracker.removeIndex("global_num_launches");
        }

        if (oldVersion < 1072000) {
            log.info("Upgrading from a no-widget build (7.2)", null);
            if(accountInfo != null)
            {
                // The landing state is saved only when an account is logged in. The WidgetFle flag
                // below is set either way.
                WidgetFleActivity.saveNewLandingState(context, true);
            }
            context.getSharedPreferences("WidgetFle.pref", Context.MODE_PRIVATE).edit().putBoolean("upgrading_from_nowidget_build", true).apply();
        }

        // The expiry check runs on a new background thread, so onAppUpgrade does not wait for it,
        // and the flag may be set after this method returns. It is skipped when the flag is
        // already set.
        if (oldVersion < 1075000 && (accountInfo != null) && !accountInfo.getExpiryFlag()) {
            final AppAccountInfo infoCopy = accountInfo;
            new Thread() {
                @Override
                public void run() {
                    if (com.evernote.messages.promo.ChurnReductionProducer.subscriptionAboutToExpire(infoCopy.getServiceLevel())) {
                        infoCopy.setExpiryFlag(true);
                    }
                }
            }.start();
        }

        // Each block below looks up an alarm that older builds registered. When one exists, the
        // block cancels it and, for four of them, schedules the replacement work. The request code
        // and the intent's action, data and component must match the ones used when the alarm was
        // set, or the lookup finds nothing. Extras take no part in that match.
        if (oldVersion < 1073000) {
            Context c = Evernote.getAppContext();

            // Any exception or error inside this block is logged and ends only this step. The
            // later alarm lookups are then skipped, but the remaining upgrade steps still run.
            try {
                log.info("cancel past alarms", null);
                AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

                // Cancel the billing receiver alarm
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(c, "com.evernote.billing.BillingHelper$BillingAlarmReceiver"));
                // The flags are built from FLAG_NO_CREATE. With that flag, Android returns null
                // instead of creating a new PendingIntent when none matches, so cancelAlarm
                // returns false and nothing is rescheduled.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(c, 0, intent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                if (cancelAlarm(am, alarmIntent)) {
                    BaseAccount act = AppComponents.accountManager().getCurrentAccount();
                    if (act != null) {
                        // The billing alarm is set again only if an old one was pending and a
                        // current account exists.
                        act.billing().getBillingHelper().setAlarm(c);
                    }
                }

                Intent syncIntent = new Intent(c, MessageSyncService.class);
                syncIntent.setAction("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
                // MessageSyncService and SyncService below both use request code 1. Their lookups
                // still stay apart because the component and action differ.
                alarmIntent = PendingIntent.getService(c, 1, syncIntent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                if (cancelAlarm(am, alarmIntent)) {
                    MessageSyncService.startSync(AppComponents.accountManager().getCurrentAccount());
                }

                // Cancel the revoked auth token alarm
                Intent job = new Intent();
                job.setComponent(new ComponentName(c, "com.evernote.client.RevokedAuthTokenService"));
                alarmIntent = PendingIntent.getService(c, 8451, job, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                if (cancelAlarm(am, alarmIntent)) {
                    RevokedAuthTokenJob.schedule(account);
                }

                Intent onBoardingIntent = new Intent("com.obnevio.action.ACTION_DELAYED_NOTIFICATION");
                onBoardingIntent.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
                onBoardingIntent.setData(Uri.parse("notificationId:16"));
                // The notification data URI makes this intent distinct from other broadcasts that
                // use request code 0.
                alarmIntent = PendingIntent.getBroadcast(c, 0, onBoardingIntent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                if (cancelAlarm(am, alarmIntent)) {
                    NotificationUtil.scheduleOnboardingNotification(account, Evernote.getAppContext(), false, AlarmManager.INTERVAL_DAY);
                }

                Intent reminderIntent = new Intent(c, ReminderService.class);
                reminderIntent.putExtra("REMINDER_ALARM_NOTIFICATION", true);
                // The alarms below, up to BackgroundTaskService, are only cancelled. None of them
                // is rescheduled here.
                alarmIntent = PendingIntent.getService(c, Integer.MAX_VALUE, reminderIntent,
                        Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                cancelAlarm(am, alarmIntent);

                // SyncService
                Intent syncServiceIntent = new Intent(c, SyncService.class);
                syncServiceIntent.setAction("com.obnevio.action.FULL_SYNC");
                alarmIntent = PendingIntent.getService(c, 1, syncServiceIntent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                cancelAlarm(am, alarmIntent);

                // StorageMigrationService
                Intent storageIntent = new Intent();
                storageIntent.setComponent(new ComponentName(c, "com.evernote.client.StorageMigrationService"));
                alarmIntent = PendingIntent.getService(c, 101, storageIntent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                cancelAlarm(am, alarmIntent);

                // BackgroundTaskService
                Intent bgIntent = new Intent(c, BackgroundTaskService.class);
                // The loop covers request codes 1, 2 and 3 for the same intent.
                for (int i = 1; i < 4; ++i) {
                    alarmIntent = PendingIntent.getService(c, i, bgIntent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
                    cancelAlarm(am, alarmIntent);
                }

                // reset is called whether or not any background alarm was found.
                BackgroundTaskService.reset();

            } catch (Throwable ex) {

                log.error("could not cancel old alarms", ex);
            }
        }

        if (oldVersion < 1077000 && accountInfo != null) {
            accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS);
        }

        if (oldVersion <= 1076070) {
            new Thread(new AnimationEndListener()).start();
        }

        if (oldVersion < 1077100 && accountInfo != null) {
            accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
        }

        if (oldVersion < 1078000) {
            // For upgrades from below 1078000, these three preferences are cleared here before the
            // step for 1079400 reads them below.
            AppPreferences.prefLastSelectedAttachmentType.clear();
            AppPreferences.prefLastSelectedAttachmentCreateType.clear();
            AppPreferences.prefLastSelectedAttachmentAttachType.clear();
        }

        if (oldVersion < 1079000) {
            // User info needs refresh
            AppPreferences2.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();

            // The account limits refresh timestamp is reset again in the step for 1079600, so an
            // upgrade from below 1079000 resets it twice.
            AppPreferences2.AccountLimits.resetLastRefreshed();
        }

        if (oldVersion < 1079400) {

            // Clear attachment type selections with values above 5
            AppPreferences.IntPref[] mimePuts = {
                    AppPreferences.prefLastSelectedAttachmentType,
                    AppPreferences.prefLastSelectedAttachmentCreateType,
                    AppPreferences.prefLastSelectedAttachmentAttachType
            };
            // Only stored values above 5 are cleared. For example, 7 is cleared while 5 is kept.
            for (AppPreferences.IntPref put : mimePuts) {
                if (put.get() > 5) {
                    put.clear();
                }
            }

            // Remove these preference keys
            SharedPreferences.Editor edit = AppPreferences2.getAppPreferences(context).edit();
            String[] prefs = {
                    "PromoUpgrade",
                    "AccountStatus",
                    "WebClipper",
                    "AddAccount",
                    "SearchedNotesListView",
                    "SearchedNotesListSortOrder",
                    "SearchedNotesListAscending",
                    "searchStorageScreen",
                    "reminderScreen",
                    "lastUpdateTime",
                    "InstallationCanceledForRevision",
                    "otherOptionsScreen",
                    "general",
                    "offline_nb",
                    "premium_settings",
                    "category_app_settings",
                    "video_category",
                    "subscription_reminder_shown_timestamp",
                    "OfflineNotebooks",
                    "navigation",
                    "business_library",
                    "UpsellDesktop",
                    "camera_settings",
                    "reminder_email_digest_setting",
                    "TutorialLoginState",
                    "TUTORIAL_STATE_MSG_OB_MAIN",
                    "TUTORIAL_STATE_MSG_OB_SEND",
                    "TUTORIAL_STATE_WC_OB_EXISTING",
                    "lastLinkedInContactSyncTime",
                    "multiTierEnabled",
                    "NEW_NOTE_BUTTON_CUSTOMIZATION"
            };
            for (String pref : prefs) {
                edit.remove(pref);
            }
            edit.apply();
        }

        if (oldVersion < 1079530) {
            log.info("Upgrading to Version 8.0, enable searchindex", null);
            List<String> aWorldList = com.evernote.util.OfflineSearchHelper.stopWords;
            SharedPreferences sp = AppPreferences2.getAppPreferences(Evernote.getAppContext());
            // The offline search flag is enabled even when no one is logged in. The index and
            // cache are cleared only for a logged-in account.
            sp.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            if (account.isLoggedIn()) {
                SearchIndexManager.INSTANCE.clearSearchIndex(account);
                OfflineSearchHelper.requestClearSearchCache(account);
            }
        }

        if (oldVersion < 1079600) {

            AppPreferences2.AccountLimits.resetLastRefreshed();
        }
        SharedPreferences sharedPreferences = AppPreferences2.getAppPreferences(Evernote.getAppContext());
        // The migration runs if either new sort key is missing. When it runs, both pairs are
        // rewritten, so an existing new key is overwritten too.
        if (oldVersion < 1079760 &&
                (!sharedPreferences.contains(NoteListCursor.SortCriteria.getPrefKeyForTag("NoteListFragment"))
                || !sharedPreferences.contains(NoteListCursor.SortCriteria.getPrefKeyForTag("NoteListFragmentREMINDER")))){
            ArrayList<Pair<String, String>> oldNewKeyList = new ArrayList<>(2);
            oldNewKeyList.add(new Pair<>("NoteListFragmentSORT_BY", NoteListCursor.SortCriteria.getPrefKeyForTag("NoteListFragment")));
            oldNewKeyList.add(new Pair<>("NoteListFragmentREMINDER_SORT_BY", NoteListCursor.SortCriteria.getPrefKeyForTag("NoteListFragmentREMINDER")));
            for(int i = 0; i < oldNewKeyList.size(); i++){
                Pair<String, String> pair = oldNewKeyList.get(i);
                // The old index defaults to -1 when absent. The old key is removed before the new
                // value is written, so it is never read again.
                int sortIndex = sharedPreferences.getInt(pair.first, -1);
                sharedPreferences.edit().remove(pair.first).apply();
                // Old indexes map to SortCriteria ordinals. For example, 3 becomes
                // BY_DATE_CREATED_19, and 1 or 2 becomes BY_TITLE_AZ. An unknown or missing index,
                // such as -1, falls to the default case.
                switch (sortIndex) {
                    case 1:
                    case 2:// sort by name
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_TITLE_AZ.ordinal()).apply();
                        break;
                    case 3: //sort by created
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_DATE_CREATED_19.ordinal()).apply();
                        break;
                    case 5: //sort by updated
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_DATE_UPDATED_19.ordinal()).apply();
                        break;
                    case 4:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_DATE_CREATED_91.ordinal()).apply();
                        break;
                    case 6:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_DATE_UPDATED_91.ordinal()).apply();
                        break;
                    case 7: // sort by notebook
                    case 8:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_NOTEBOOK_AZ.ordinal()).apply();
                        break;
                    case 13:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_TASK_DUE_DATE_19.ordinal()).apply();
                        break;
                    case 14:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_TASK_DATE_19.ordinal()).apply();
                        break;
                    case 15:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_REMINDER_DATE_SECTIONS.ordinal()).apply();
                        break;
                    case 16:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK.ordinal()).apply();
                        break;
                    case 22:
                        sharedPreferences.edit().putInt(pair.second, NoteListCursor.SortCriteria.BY_NOTE_SIZE.ordinal()).apply();
                        break;
                    default:
                        // In the default case, the first pair (i == 0, the note list) gets
                        // BY_DATE_UPDATED_91 and the second pair (the reminder list) gets
                        // BY_REMINDER_NOTEBOOK.
                        sharedPreferences.edit().putInt(pair.second, (i == 0 ? NoteListCursor.SortCriteria.BY_DATE_UPDATED_91 : NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK).ordinal()).apply();
                        break;
                }
                // Both auto-title flags take the general auto-title setting. This runs once for
                // each pair, writing the same values each time.
                AppPreferences.autoTitleLocationEnabled.set(AppPreferences.autoTitleEnabled.get());
                AppPreferences.autoTitleCalendarEnabled.set(AppPreferences.autoTitleEnabled.get());
            }
            if (accountInfo != null) {
                accountInfo.setBackoffTime(0);
            }
        }

        // Test preferences are cleared only on builds that are not internal.
        if( oldVersion < 1079900 && !AppComponents.features().isInternalBuild() ) {
            log.info("onAppUpgrade - removing test preferences on non-internal build", null);
            AppPreferences.clearTestPrefs();
        }

        if( oldVersion < 1079910 ) {
            log.info("onAppUpgrade - wiping all DrasaNex state", null);
            DrasaNexState.wipeState();
        }

        // This step moves global state into the logged-in account. Each one-time task is marked
        // done only if its global flag was true. The expiry time and the follow-up email count are
        // copied only when their keys exist. The last USN change defaults to 0 when absent.
        if (oldVersion < 1080000 && (accountInfo != null)) {
            SharedPreferences appPreferences = AppPreferences2.getDefaultPreferences();

            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.EMPTY_TRASH.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.EMPTY_TRASH);
            }
            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_LINKED_NOTEBOOKS);
            }
            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.MOVE_SNIPPET_TO_DB.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.MOVE_SNIPPET_TO_DB);
            }
            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
            }
            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.SYNC_SAVED_SEARCHES.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.SYNC_SAVED_SEARCHES);
            }
            if(appPreferences.getBoolean(AppAccountInfo.OneTimeTask.BIZ_SYNC_UPGRADE_V_583.getPrefString(), false)) {
                accountInfo.markOneTimeTaskDone(AppAccountInfo.OneTimeTask.BIZ_SYNC_UPGRADE_V_583);
            }

            // The -1 default is never used, because the key was checked just before.
            if(appPreferences.contains("PREMIUM_EXPIRED_TIME")) {
                accountInfo.setAccountExpiredTime(appPreferences.getLong("PREMIUM_EXPIRED_TIME", -1));
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup"));
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, Utils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE, true));
            // The old desktop-education alarm is replaced by a scheduled job only if the alarm was
            // still pending.
            if(cancelAlarm(am, alarmIntent)){
                UpsellUtil.DesktopFollowupJob.scheduleFollowupJob(account);
            }
            if(appPreferences.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                account.preferences().desktopEducationFollowupEmailSentCount.set(appPreferences.getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0));
            }
            accountInfo.setLastUsnChange(appPreferences.getLong("usn_change_time", 0));
            try {
                // The user object file is copied from the base directory's .usercache folder into
                // the account's own file. A failure is logged and the remaining moves below still
                // run.
                String userSp = AppComponents.file().getBaseDir() + File.separator + ".usercache" +
                        File.separator + "user.dat";
                File userSharedPreferences = new File(userSp);
                File eNewSP = EvernoteSession.getUserObjectFile(accountInfo.getAccountNumber());
                FileUtils2.copyFile(userSharedPreferences, eNewSP);

            } catch (Exception e) {
                log.error("upgradeToBoba error", e);
            }

            // Move other shared preferences in the same format
            accountInfo.getAccount().billing().getBillingPref().loadAll(context.getSharedPreferences("billing", Context.MODE_PRIVATE).getAll());
            SharedPreferences spPostIt = context.getSharedPreferences("postit", Context.MODE_PRIVATE);
            SharedPreferences spPostItBoba = PostItSettingsActivity.getPostItPreferences(account);
            putAllPreferences(spPostItBoba, spPostIt.getAll());
            account.settings().reload();
        }

        // This step has no version check, so it runs on every upgrade for a logged-in, active
        // account.
        if (accountInfo != null && account.isActive()) {
            AutoBackupManager.getInstance().refresh();
        }

        // The index and cache are cleared and then indexing is requested, so the search index is
        // rebuilt from scratch.
        if (oldVersion < 1080200 && account.isLoggedIn()) {
            SearchIndexManager.INSTANCE.clearSearchIndex(account);
            OfflineSearchHelper.requestClearSearchCache(account);
            OfflineSearchHelper.requestSearchIndexing(account);
        }

        if(oldVersion < 1080900){
            // Every account from the iterator is visited, not only the current one. A failure to
            // initialize one account's workspace tables is logged and the loop moves on to the
            // next account.
            for(Iterator i = android.support.v4.media.b_2.accountsIterator(); i.hasNext();){
                BaseAccount o = (BaseAccount) i.next();
                if(AppComponents.features().isEnabled(Feature.WORKSPACES, o)){
                    try{
                        SQLiteDatabase db = o.getDatabase().getWritableDatabase();
                        WorkspaceSync.Companion.initDatabase(o, db);
                        log.info("onAppUpgrade(): Backfill scheduled", null);
                    } catch (Exception ex){
                        log.error("onAppUpgrade(): Failed to schedule backfill.", ex);
                    }
                }
            }
        }
        // This step is skipped when ActivityIntents.isEnabled() is true. blockingAwait holds the
        // calling thread until the pruning completes for each valid account. An IOException is
        // logged and the next account is tried, while other exceptions leave onAppUpgrade.
        if (oldVersion <= 1081210 && !ActivityIntents.isEnabled()) {
            for (BaseAccount a : AppComponents.accountManager().getAccounts(true)) {
                if (a.isValid()) {
                    try {
                        new LinkedNotesPruner().cleanUpLinkedNotes(a.getDatabase().getWritableDatabase()).blockingAwait();
                    } catch (IOException e) {
                        log.error("Couldn't clean up database", e);
                    }
                }
            }
        }
    }

    /**
     * The background step of the upgrade from versions up to 1076070. Nothing in the tree says
     * what it did, so it only records that it ran.
     */
    private static final class AnimationEndListener implements Runnable {
        @Override
        public void run() {
            log.info("upgrade step for versions up to 1076070 ran", null);
        }
    }
}
